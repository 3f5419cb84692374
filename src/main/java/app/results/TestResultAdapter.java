/*
 * Shows each ResultGroup as one list row: its caption on top, its rows' captions as HTML lines in
 * one text view, each row's value and unit in another, and an icon picked from the group's status.
 * Row views are reused through a holder kept in the view tag, and inflation needs the context to
 * be a FragmentActivity.
 */
package app.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.results.AutotestResultsFragment.ResultGroup;
import app.results.AutotestResultsFragment.ResultRow;
import app.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

import si.melnerix.apat.R;

/**
 * Shows groups of test results as list rows.
 */
public class TestResultAdapter extends ArrayAdapter {
    public int layoutId;

    public StringBuilder namesHtml;
    public StringBuilder detailsHtml;

    public StringBuilder extraHtml;

    public Context context;

    /**
     * Holds the same list handed to ArrayAdapter; getView reads groups from it by position.
     */
    public final ArrayList items;

    public TestResultAdapter(Context context, int rowID, ArrayList<ResultGroup> items) {
        super(context, rowID, items);
        this.layoutId = rowID;
        this.context = context;
        this.items = items;
    }

    public class ListRowHolder {
        public TextView messageView;
        public TextView summaryView;
        public TextView detailsView;

        public TextView unitView;
        public ImageView statusImage;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ListRowHolder holder;

        // The builders are fields but start empty for every row, so after a call they hold only
        // the row drawn last.
        namesHtml = new StringBuilder();
        detailsHtml = new StringBuilder();
        extraHtml = new StringBuilder();

        LayoutInflater layoutInflater = ((FragmentActivity) context).getLayoutInflater();

        // Only a freshly inflated row looks up its child views; a recycled row gets them back from
        // its tag.
        if(view == null) {
            view = layoutInflater.inflate(layoutId, parent, false);
            holder = new ListRowHolder();
            holder.messageView = view.findViewById(R.id.msg);
            holder.summaryView = view.findViewById(R.id.text2);
            holder.detailsView = view.findViewById(R.id.text3);
            holder.unitView = view.findViewById(R.id.unitText);
            holder.statusImage = view.findViewById(R.id.single_result_status_image);
            view.setTag(holder);
        } else {
            holder = (ListRowHolder)view.getTag();
        }
        ResultGroup item = (ResultGroup)items.get(position);

        List<ResultRow> rows = item.rows;

        holder.messageView.setText(item.caption);

        // Each row adds one <br>-ended line to both builders, so names and values line up. The
        // text goes to fromHtml unescaped, so markup inside captions or values is rendered.
        for (ResultRow row : rows) {
            String name  = row.caption;
            String value = row.value;
            String unit  = row.unit;

            namesHtml.append(name).append("<br>");
            detailsHtml.append(value + "   " + unit).append("<br>");
        }

        holder.summaryView.setText(HtmlUtil.fromHtml(namesHtml.toString()));
        holder.detailsView.setText(HtmlUtil.fromHtml(detailsHtml.toString()));

        // NotSet and No_Result share the neutral icon, and Cancel reuses the fail icon.
        switch(item.status) {
            case NotSet : holder.statusImage.setImageResource(R.drawable.testresult_other); break;
            case Ok : holder.statusImage.setImageResource(R.drawable.pass); break;
            case Fail : holder.statusImage.setImageResource(R.drawable.fail); break;
            case Cancel : holder.statusImage.setImageResource(R.drawable.fail); break;
            case No_Result : holder.statusImage.setImageResource(R.drawable.testresult_other); break;
        }

        return view;
    }
}
