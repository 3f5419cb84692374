/*
 * Adapts a list of SimpleNode items to list and dropdown rows, each showing the node name or "---"
 * for a null entry. It also provides a case-insensitive prefix filter. The filter draws on copies
 * of the starting list taken in the constructor, then writes its matches back into the adapter's
 * own list, which getView reads.
 */
package app.measurements;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.apat.R;

public class SimpleNodeAdapter extends ArrayAdapter {
	public Context context;
	public ArrayList dataItems;
	public ArrayList filteredItems;
	/**
	 * Snapshots made at construction; later changes to the caller's list are not reflected in
	 * them, so filtering always starts from the initial items.
	 */
	public ArrayList originalItems;
	public ArrayList sourceItems;
	public int layoutResId;

	/**
	 * The passed list becomes ArrayArrayAdapter's backing storage, so the clear and addAll calls
	 * in publishResults rewrite this same dataItems list.
	 */
	public SimpleNodeAdapter(Context context, int layoutResID,
			ArrayList dataItems) {
		super(context, layoutResID, dataItems);

		layoutResId = layoutResID;
		this.context = context;
		this.filteredItems = new ArrayList();
		this.dataItems = dataItems;
		if (dataItems != null)
		{
			this.sourceItems = new ArrayList(dataItems);
			this.originalItems = new ArrayList(dataItems);
		}
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		// The base class inflates layoutResID here, so that layout must contain a TextView with id
		// msg.
		View rowView = super.getDropDownView(position, convertView, parent);

		TextView label = (TextView) rowView.findViewById(R.id.msg);
		RawBaseDataSetObject item = (SimpleNode) dataItems.get(position);

		if (item != null) {
			label.setText(item.getName());
		} else {
			label.setText("---");
		}

		return rowView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	public Filter filter = new Filter() {
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults;

			if (constraint != null) {
				// Each pass builds its own list, so results.values is a list that no later
				// pass will change.
				ArrayList filteredItems = new ArrayList();
				for (Object obj : sourceItems) {
					RawBaseDataSetObject simpleNode = (SimpleNode) obj;
					if (simpleNode.getName().toLowerCase()
							.startsWith(constraint.toString().toLowerCase())) {
						filteredItems.add(simpleNode);
					}
				}
				filterResults = new FilterResults();
				filterResults.values = filteredItems;
				filterResults.count = filteredItems.size();
				return filterResults;
			} else {
				filterResults = new FilterResults();
				filterResults.values = originalItems;
				filterResults.count = originalItems.size();
				return filterResults;
			}

		}

		@Override
		public void publishResults(CharSequence contraint,
				FilterResults results) {
			ArrayList filterResultsData = (ArrayList) results.values;

			// An empty result leaves the rows as they were, so a prefix with no matches keeps
			// showing the previous list.
			if (results.count > 0) {
				clear();
				addAll(filterResultsData);
				notifyDataSetChanged();
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View listItemView = convertView;
		ViewHolder holder = null;

		if (null == convertView) {
			// The context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			listItemView = inflater.inflate(layoutResId,
					parent, false);

			holder = new ViewHolder();
			holder.label = (TextView) listItemView.findViewById(R.id.msg);
			listItemView.setTag(holder);
		} else {
			holder = (ViewHolder) listItemView.getTag();
		}

		RawBaseDataSetObject item = (SimpleNode) dataItems.get(position);

		if (item != null) {
			holder.label.setText(item.getName());
			// getDimension already returns pixels, so the size is applied in PX units. Null items
			// skip this, so a recycled row keeps whatever size it had.
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.parameters_values_text_size));
		} else {
			holder.label.setText("---");
		}
		return listItemView;

	}

	/**
	 * Caches the label lookup on the row view, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView label;
	}

}
