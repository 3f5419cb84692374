/*
 * Lists a file's affiliation entries with one ListView row each, joining each entry's attribute
 * values into a caption. Each row has a delete button that asks for confirmation, and clicking the
 * row opens an editor. The adapter shares the AffiliationsFromFile list with its caller. On a
 * confirmed delete it removes the entry through the inter-layer, reloads the entries for fileId,
 * refills that same list object in place and calls notifyDataSetChanged so the ListView redraws
 * from it.
 */
package app.fileimport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import parameterlists.AffiliationFromFileListActivity;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationsFromFile;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;

public class AffiliationFromFileAdapter extends BaseAdapter {
    public AffiliationFromFileListActivity activity;
    /**
     * Passed again when reloading after a delete, so the refreshed list comes from the same file.
     */
    public int fileId;
    public AffiliationsFromFile affiliations;
    public LayoutInflater inflater = null;

    public AffiliationFromFileAdapter(AffiliationFromFileListActivity a, AffiliationsFromFile dataSource, int fileId) {
        activity = a;
        affiliations = dataSource;
        this.fileId = fileId;
        // Fetched once here and reused by getView for every newly created row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The count follows the shared list's size, so it changes as soon as that list is refilled
        // after a delete.
        return affiliations.size();
    }

    public Object getItem(int position) {
        // Returns the position index itself, not the entry; callers that need the entry read it
        // from affiliations.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A layout is inflated and a ViewHolder built only when no recycled row is passed in;
        // recycled rows reuse the holder stored in their tag, avoiding repeated findViewById
        // lookups.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.affiliation_from_file_listrow, null);
            ViewHolder newHolder = new ViewHolder();
            newHolder.caption = (TextView) vi.findViewById(R.id.affiliation_parameterCaption);
            newHolder.deleteButton = (ImageButton) vi.findViewById(R.id.affiliation_from_file_del_button);
            vi.setTag(newHolder);
        }

        ViewHolder holder = (ViewHolder) vi.getTag();

        // Every value is followed by a comma, so values "A" and "B" give the caption "A,B,", and
        // an empty value list gives an empty caption.
        ArrayList<AffiliationFromFileValue> attrs = affiliations.get(position).getValueList();
        String attrsLabel = "";
        for (AffiliationFromFileValue atrib : attrs) {
            attrsLabel += atrib.getAttributeValue() + ",";
        }
        holder.caption.setText(attrsLabel);
        // A new listener is set on every bind because a recycled row may have shown another
        // position before; it captures the current position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.delete_item);
                builder.setPositiveButton(activity.getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry to delete is read from the shared list only when the
                                // user confirms.
                                InterLayerBase.getInterLayer().deleteAffiliationFromFile(affiliations.get(position));
                                AffiliationsFromFile data = InterLayerBase.getInterLayer().getAffiliationsFromFile("1", fileId);
                                // The list is cleared and refilled rather than replaced, so the
                                // object the caller holds stays the one this adapter shows.
                                affiliations.clear();
                                affiliations.addAll(data);
                                notifyDataSetChanged();
                            }
                        });
                builder.setNegativeButton(activity.getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 and this row's position to the activity's editor.
                activity.openAffiliationEditor(0, position);
            }
        });
        return vi;
    }

    public static class ViewHolder {
        public TextView caption;
        public ImageButton deleteButton;
    }
}
