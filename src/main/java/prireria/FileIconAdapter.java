/*
 * Lists FileEntry items as rows with an icon, a display name and the file's last-modified time,
 * and highlights the row at selectedPosition. The entry's kind picks the icon and name: UP shows
 * '..', DIR shows the folder name and FILE shows the name up to the first dot. Views are reused
 * through an IconViewHolder kept in each row's tag.
 */
package prireria;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;

import si.melnerix.apat.R;

public class FileIconAdapter extends ArrayAdapter {
    public int itemLayoutId;
    public List items;
    public Context context;
    /**
     * Starts at -1, which no row position equals; it is a public field with no setter in this
     * class.
     */
    public long selectedPosition = -1;

    public FileIconAdapter(Context _context, int itemRowId, List _items) {
        super(_context, itemRowId, _items);
        itemLayoutId = itemRowId;
        context = _context;
        items = _items;
    }

    public static class IconViewHolder {
        public TextView nameView;
        public TextView dateView;
        public ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconViewHolder holder;
        View view = convertView;
        if (view == null) {
            // The context is cast to Activity for its inflater, so the adapter needs an Activity
            // context.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            view = inflater.inflate(this.itemLayoutId, parent, false);
            holder = new IconViewHolder();
            holder.nameView = view.findViewById(R.id.textViewInstrumentFileListFileName);
            holder.dateView = view.findViewById(R.id.textViewInstrumentFileListFileDate);
            holder.iconView = view.findViewById(R.id.imageViewInstrumentFileListFileImage);
            view.setTag(holder);
        } else {
            holder = (IconViewHolder) view.getTag();
        }
        // Each item must be a FileEntry with a non-null file, because lastModified is read for
        // every kind, UP included.
        File f = ((FileEntry) items.get(position)).getFile();
        FileKind kind = ((FileEntry) items.get(position)).getKind();

        // The switch sets the icon; any kind not listed keeps whatever icon the recycled view
        // already had.
        switch (kind) {
            case UP:
                holder.iconView.setImageResource(R.drawable.move_up);
                holder.nameView.setText("..");
                break;
            case DIR:
                holder.iconView.setImageResource(R.drawable.ic_folder);
                holder.nameView.setText(String.format("%s" , f.getName()));
                break;
            case FILE:
                holder.iconView.setImageResource(R.drawable.document_icon_padfx);

                if (f.getName().contains(".")){
                    // Splitting on a literal dot keeps the text before the first dot:
                    // 'report.v2.padfx' shows 'report', and '.hidden' shows an empty name.
                    holder.nameView.setText(String.format("%s" , f.getName().split("\\.")[0]));
                }
                else{
                    holder.nameView.setText(String.format("%s" , f.getName()));
                }
                break;
            default:
                break;
        }

        // Applies the FILE naming to every kind other than UP and DIR, so kinds the switch skips
        // still get a name by the same first-dot rule.
        if (kind != FileKind.UP && kind != FileKind.DIR && f.getName().contains(".")){
            holder.nameView.setText(String.format("%s" , f.getName().split("\\.")[0]));
        }
        else if (kind != FileKind.UP && kind != FileKind.DIR){
            holder.nameView.setText(String.format("%s" , f.getName()));
        }

        // File.lastModified returns 0 when the time cannot be read, which shows as the epoch in
        // the default time zone.
        Date lastModDate = new Date(f.lastModified());
        holder.dateView.setText(String.format("%s", lastModDate.toString()));

        // Both colors are set explicitly so a recycled row drops any earlier highlight.
        if (position == selectedPosition) {
            view.setBackgroundColor(parent.getResources().getColor(R.color.darker_blue));
        }
        else {
            view.setBackgroundColor(parent.getResources().getColor(R.color.neutral_white));
        }
        return view;
    }
}
