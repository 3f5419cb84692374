/*
 * Adapts a DBFlow cursor list for a spinner: the count and items come straight from the cursor
 * list, and the closed view and the dropdown rows go through one binder that differs only in the
 * platform layout it inflates.
 */
package gg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import company.CompanyData;

/**
 * Spinner rows of the stored companies, one per row of the list, showing the company name. The
 * row id is the company's id, so a picked row names its company.
 */
public final class CompanyListAdapter extends BaseAdapter {
    private final FlowCursorList<CompanyData> list;
    private final LayoutInflater inflater;

    public CompanyListAdapter(FlowCursorList<CompanyData> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The cursor list counts in a long, which is narrowed to int here.
        return (int) list.getCount();
    }

    @Override
    public CompanyData getItem(int position) {
        return list.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        CompanyData company = getItem(position);
        // A position whose row yields no company gets INVALID_ROW_ID.
        return company != null ? company.getId() : AdapterView.INVALID_ROW_ID;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are stable because each one is the stored company id, not the position.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindRow(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as is; the cast relies on both platform layouts having a
        // TextView as their root.
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        CompanyData company = getItem(position);
        // A missing company leaves the row blank.
        row.setText(company != null ? company.getCompanyName() : null);
        return row;
    }
}
