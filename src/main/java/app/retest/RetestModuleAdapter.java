/*
 * Displays the search results built by UpcomingRetestDialog, with project entries as section
 * header rows and appliance entries as larger rows below them. Two view types let the list view
 * recycle rows only within the same layout. A reused convertView therefore always matches the
 * item's type, and its tag holds a fitting holder. Project rows show no date. The placeholder item
 * whose guid is "-1" also shows no name, giving an empty row.
 */
package app.retest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import si.melnerix.apat.R;

/**
 * Adapter listing upcoming retests, with project rows shown as sections.
 */
public class RetestModuleAdapter extends BaseAdapter {

    public Activity activity;
    public List items;

    public LayoutInflater inflater = null;

    public RetestModuleAdapter(Activity a, List list) {
        activity = a;
        items = list;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the element itself, which the dialog's click listener casts to RetestItem to
        // read its guid and projectGuid.
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1); the list
        // view keeps one recycling pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Project items map to 1, the section layout; appliances map to 0, the big row layout.
        return ((UpcomingRetestDialog.RetestItem)items.get(position)).isProject ? 1 : 0;
    }

    public class ModuleViewHolder {
        public TextView nameText;
        public TextView dateText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        View view = convertView;
        ModuleViewHolder holder = null;

        // The layout is chosen only when inflating, because any recycled convertView already comes
        // from the pool of this position's view type.
        if (convertView == null) {

            // Inflate different views based on viewType
            switch (viewType) {
                case 1:
                    view = inflater.inflate(R.layout.upcoming_retest_module_listrow_section, null);
                    holder = new ModuleViewHolder();

                    holder.nameText = (TextView) view.findViewById(R.id.retest_module_tree_element_name);
                    holder.dateText = (TextView) view.findViewById(R.id.retest_date);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.upcoming_big_retest_module_listrow, null);
                    holder = new ModuleViewHolder();

                    holder.nameText = (TextView) view.findViewById(R.id.retest_module_tree_element_name);
                    holder.dateText = (TextView) view.findViewById(R.id.retest_date);
                    break;
            }
            // Both layouts expose the same two view ids, so one holder class serves both row
            // types.
            view.setTag(holder);
        } else {
            holder = (ModuleViewHolder) view.getTag();
        }

        // Project items carry today's date only to fill the constructor, so their date text is
        // blanked below. The "-1" placeholder, which is also a project item, ends up with both
        // texts empty.
        String retestName = ((UpcomingRetestDialog.RetestItem)items.get(position)).name;
        String retestDateText = ((UpcomingRetestDialog.RetestItem)items.get(position)).isProject ?
                "" :
                ((UpcomingRetestDialog.RetestItem)items.get(position)).retestDateText;
        // Set values to UI elements.
        retestName =  ((UpcomingRetestDialog.RetestItem)items.get(position)).guid.equals("-1")
                ? ""
                : retestName;

        holder.nameText.setText(retestName);
        holder.dateText.setText(retestDateText);
        return view;
    }
}
