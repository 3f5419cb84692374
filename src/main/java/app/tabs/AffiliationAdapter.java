/*
 * Adapts a list of AffiliationFromFile entries for an adapter view. The closed view joins all
 * attribute values of an entry into one comma-terminated line, while the dropdown view stacks each
 * value on its own line. Both views read by position from items, the same list handed to the
 * ArrayAdapter superclass. The constructor also keeps two separate copies of the starting list and
 * an empty filteredItems list.
 */
package app.tabs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.apat.R;

public class AffiliationAdapter extends ArrayAdapter {
    public int resourceId;
    public ArrayList<AffiliationFromFile> items, filteredItems;
    public ArrayList<AffiliationFromFile> backupItems;
    public ArrayList<AffiliationFromFile> originalItems;
    public Context context;

    public AffiliationAdapter(Context context, int resource, ArrayList<AffiliationFromFile> items) {
        super(context, resource, items);
        this.resourceId = resource;
        this.context = context;

        filteredItems = new ArrayList<AffiliationFromFile>();
        this.items = items;

        // With a null list, originalItems and backupItems stay null; otherwise they are new lists,
        // so later changes to items do not reach them.
        if(items!=null)
        {
            originalItems = new ArrayList<AffiliationFromFile>(items);
            backupItems = new ArrayList<AffiliationFromFile>(items);
        }
    }

    /**
     * Builds a new layout on every call rather than reusing convertView; an entry with an empty
     * value list yields an empty vertical layout.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // build the item shown in the dropdown, one line per value
        LinearLayout mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setId(R.id.AffiliationLinearlayout_id);
        // get all elements
        AffiliationFromFile affiliation = items.get(position);
        ArrayList<AffiliationFromFileValue> valueList = affiliation.getValueList();

        for(AffiliationFromFileValue v:valueList)
        {
            // populate the item with data from values list
            TextView mTextView = new TextView(context);
            mTextView.setId(R.id.Affiliation_text_id);
            mTextView.setText(v.getAttributeValue());
            mLinearLayout.addView(mTextView);
        }

        return mLinearLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cast means the adapter must be created with an Activity context; any other
            // context type throws ClassCastException here.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(resourceId, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.msg);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // all values of the entry are joined, each followed by a comma

        AffiliationFromFile affiliation = items.get(position);
        ArrayList<AffiliationFromFileValue> valueList = affiliation.getValueList();
        // Example: values A and B give "A,B,", and an entry with no values shows empty text.
        String ValueTo = "";
        for(AffiliationFromFileValue v:valueList)
        {
            ValueTo = ValueTo + v.getAttributeValue() + ",";
        }

        holder.text.setText(ValueTo);

        return convertView;
    }

    /**
     * Stored in the row's tag, so a recycled row reuses its TextView without another findViewById.
     */
    public class ViewHolder {
        public TextView text;
    }


}
