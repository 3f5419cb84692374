/*
 * Shows BaseStructureProject items as rows with the project name and the last-modified time of the
 * file returned by get_projectsPadfFile, highlighting the row at the stored selected position.
 * Rows are inflated from itemLayoutId and reused through a ProjectViewHolder held in each view's
 * tag.
 */
package prireria;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.R;

public class ProjectListAdapter extends ArrayAdapter implements Comparator{
    public int itemLayoutId;
    public List items;
    public Context context;
    /**
     * -1 equals no row position, so nothing is highlighted at first.
     */
    public long selectedPosition = -1;

    public ProjectListAdapter(Context _context, int itemRowId, List _items) {
        super(_context, itemRowId, _items);
        itemLayoutId = itemRowId;
        context = _context;
        items = _items;
    }

    /**
     * Takes effect when rows are next bound, since getView compares each position against it.
     */
    public void setSelectedPosition(long selectedPos) {
        this.selectedPosition = selectedPos;
    }

    public static class ProjectViewHolder {
        public TextView nameView;
        public TextView dateView;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder;
        View view = convertView;
        if (view == null) {
            // The stored context must be an Activity, because it is cast here to reach its
            // inflater.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            view = inflater.inflate(this.itemLayoutId, parent, false);
            holder = new ProjectViewHolder();
            holder.nameView = view.findViewById(R.id.textViewInstrumentFileListFileName);
            holder.dateView = view.findViewById(R.id.textViewInstrumentFileListFileDate);
            view.setTag(holder);
        } else {
            holder = (ProjectViewHolder) view.getTag();
        }
        // Each item must be a BaseStructureProject; any other type fails this cast.
        BaseStructureProject new_project = (BaseStructureProject) items.get(position);

        holder.nameView.setText(String.format("%s" , new_project.getProjectName()));
        // get_projectsPadfFile must return a non-null File; a time of 0 from lastModified shows as
        // the epoch.
        Date lastModDate = new Date(new_project.get_projectsPadfFile().lastModified());
        holder.dateView.setText(String.format("%s", lastModDate.toString()));

        // Both branches set a color so a recycled row does not keep an earlier highlight.
        if (position == selectedPosition) {
            view.setBackgroundColor(parent.getResources().getColor(R.color.darker_blue));
        }
        else {
            view.setBackgroundColor(parent.getResources().getColor(R.color.neutral_white));
        }
        return view;
    }
}
