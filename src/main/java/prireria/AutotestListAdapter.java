/*
 * Shows one row per String in items: the name with every occurrence of the exported-autotests
 * extension removed, an empty date field, and a highlight when the row's position equals
 * selectedPosition. Rows are inflated from itemLayoutId and reused through a TextViewHolder kept
 * in the view's tag.
 */
package prireria;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.R;

public class AutotestListAdapter extends ArrayAdapter{
    public int itemLayoutId;
    public List items;
    public Context context;
    /**
     * Starts at -1, which no row position equals, so no row is highlighted until a position is
     * set.
     */
    public long selectedPosition = -1;

    public AutotestListAdapter(Context _context, int itemRowId, List _items) {
        super(_context, itemRowId, _items);
        itemLayoutId = itemRowId;
        context = _context;
        items = _items;
    }

    public void setSelectedPosition(long selectedPos) {
        this.selectedPosition = selectedPos;
    }

    public static class TextViewHolder {
        public TextView nameView;
        public TextView dateView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder;
        View view = convertView;
        if (view == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            view = inflater.inflate(this.itemLayoutId, parent, false);
            holder = new TextViewHolder();
            holder.nameView = view.findViewById(R.id.textViewInstrumentFileListFileName);
            holder.dateView = view.findViewById(R.id.textViewInstrumentFileListFileDate);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder stored in its tag when it was first
            // inflated.
            holder = (TextViewHolder) view.getTag();
        }
        // Each item must be a String; any other type fails this cast.
        String f_name = (String)items.get(position);

        // replace removes every occurrence of the extension, not only a trailing one.
        holder.nameView.setText(String.format("%s" , f_name.replace(BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION, "")));
        holder.dateView.setText("");
        // Both branches set a color because a recycled row may still carry the highlight from its
        // previous position.
        if (position == selectedPosition) {
            view.setBackgroundColor(parent.getResources().getColor(R.color.darker_blue));
        }
        else {
            view.setBackgroundColor(parent.getResources().getColor(R.color.neutral_white));
        }
        return view;
    }
}
