/*
 * Binds a list of retest items to list rows, each showing the item's name, date text and an icon.
 * getView inflates a row layout only when the list view offers no recycled row. It caches that
 * row's three child views in a holder stored as the view's tag. A recycled row's holder is read
 * back from the same tag. The icon is picked from the item's objectId.
 */
package app.retest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import si.melnerix.apat.R;

/**
 * Adapter for displaying upcoming appliance retest items in a list view.
 */
public class ApplianceRetestAdapter extends BaseAdapter {

    public Activity activity;
    public List items;

    public LayoutInflater inflater = null;

    public ApplianceRetestAdapter(Activity a, List d) {
        activity = a;
        items = d;
        // Looked up once from the activity, so getView can inflate rows without fetching the
        // service for every row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class ApplianceViewHolder {
        public TextView nameText;
        public TextView dateText;
        public ImageView imageView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ApplianceViewHolder holder = null;

        // A null convertView means nothing can be recycled, so a row is built and its holder
        // attached; otherwise the tag set here earlier already holds the child views.
        if (convertView == null) {
            view = inflater.inflate(R.layout.upcoming_retest_module_listrow, null);
            holder = new ApplianceViewHolder();

            holder.nameText = (TextView) view.findViewById(R.id.retest_module_tree_element_name);
            holder.dateText = (TextView) view.findViewById(R.id.retest_date);
            holder.imageView = (ImageView) view.findViewById(R.id.appliance_image_retest_dialog);
            view.setTag(holder);
        } else {
            holder = (ApplianceViewHolder) view.getTag();
        }
        // Each element is cast to UpcomingRetestsFragment.RetestItem, so the list must hold only
        // that type or a ClassCastException is thrown here.
        String retestName = ((UpcomingRetestsFragment.RetestItem)items.get(position)).name;
        String retestDateText = ((UpcomingRetestsFragment.RetestItem)items.get(position)).dateText;
        int retestImageId = ((UpcomingRetestsFragment.RetestItem)items.get(position)).objectId;

        // An objectId of 54 gets ic_appliance54; every other value falls back to ic_appliance_42.
        // Both branches set an image because a recycled row still shows the icon of the item it
        // last displayed.
        if (retestImageId == 54) {
            holder.imageView.setImageResource(R.drawable.ic_appliance54);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_appliance_42);
        }

        // Set values to UI elements.
        holder.nameText.setText(retestName);
        holder.dateText.setText(retestDateText);
        return view;
    }
}
