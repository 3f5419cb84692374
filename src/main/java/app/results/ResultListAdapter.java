/*
 * Turns each result map into one list row: the map's "name" becomes the caption, and its "results"
 * string is parsed into HTML lines of names and matching values, with a status icon chosen from
 * text in that same string. getView rebuilds the shared StringBuilder fields on every call and
 * reuses a row's child views through a holder stored as the view tag. Inflation needs the context
 * to be an AppCompatActivity.
 */
package app.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.measure.AbstractMeasurement.MeasurementStatus;
import app.util.HtmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import si.melnerix.apat.R;

public class ResultListAdapter extends SimpleAdapter {

    public StringBuilder namesHtml;
    public StringBuilder detailsHtml;

    public StringBuilder extraHtml;

    public final int layoutId;
    public final String separator = "  ";

    public Context context = null;
    public MeasurementStatus status = MeasurementStatus.Ok;

    /**
     * The layout id is kept as well because getView inflates rows itself instead of using
     * SimpleAdapter's own binding.
     */
    public ResultListAdapter(Context context, ArrayList<HashMap<String, String>> resultList, int singleResHolder, String[] name, int[] title, MeasurementStatus status) {

        super(context, resultList, singleResHolder, name, title);

        this.context = context;
        this.layoutId = singleResHolder;

        this.status = status;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ResultRowHolder {
        public TextView messageView;
        public TextView summaryView;
        public TextView detailsView;

        public TextView unitView;
        public ImageView statusImage;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater layoutInflater = ((AppCompatActivity) context).getLayoutInflater();

        namesHtml = new StringBuilder();
        detailsHtml = new StringBuilder();
        extraHtml = new StringBuilder();

        ResultRowHolder holder;

        // A null view means no recycled row is offered, so a new one is inflated and its holder is
        // stored as the tag; otherwise the holder stored here earlier is read back.
        if (view == null) {
            view = layoutInflater.inflate(layoutId, parent, false);
            holder = new ResultRowHolder();
            holder.messageView = view.findViewById(R.id.msg);
            holder.summaryView = view.findViewById(R.id.text2);
            holder.detailsView = view.findViewById(R.id.text3);
            holder.unitView = view.findViewById(R.id.unitText);
            holder.statusImage = view.findViewById(R.id.single_result_status_image);
            view.setTag(holder);
        } else {
            holder = (ResultRowHolder) view.getTag();
        }

        HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
        String results = hm.get("results");
        // The part before the first $ holds the main lines, and the part after it holds the status
        // and extra items. That second part must be present and non-empty, because split drops
        // trailing empty strings and splitted[1] would then throw.
        String[] splitted = results.split("\\$");
        String caption = hm.get("name");

        String[] items = splitted[0].split("\n");

        for (String item : items) {
            String[] columns = item.split("\\|");
            // A line with three |-separated columns adds its name and "value  unit"; a line with
            // two adds the value and separator only. Either way both builders get one <br>, so
            // names and values stay aligned; other column counts are skipped.
            if (columns.length == 3) {
                String col1 = columns[0];
                String col2 = columns[1];
                String col3 = columns[2];

                namesHtml.append(col1.trim()).append("<br>");
                detailsHtml.append(col2.trim()).append(separator).append(col3.trim()).append("<br>");
            }
            if (columns.length == 2) {
                String col1 = columns[0];
                String col2 = columns[1];

                namesHtml.append(col1.trim()).append("<br>");
                detailsHtml.append(col2.trim()).append(separator).append("<br>");
            }
        }

        // For "ok###R;0.2;Ω\rX;1;V" the status is "ok" and two extra lines R and X follow; extras
        // are read only when exactly one ### splits the text.
        String[] extraItems = splitted[1].split("###"); // status first, then the extra items, separated by ###

        if (extraItems.length == 2) {
            String[] subItem2 = extraItems[1].split("\r");

            for (String item : subItem2) {
                String[] columns = item.split(";"); // extra columns are separated by ;

                if (columns.length == 3) {
                    String col1 = columns[0];
                    String col2 = columns[1];
                    String col3 = columns[2];

                    namesHtml.append(col1.trim()).append("<br>");
                    detailsHtml.append(col2.trim()).append(separator).append(col3.trim()).append("<br>");
                }
            }
        }
        String status = extraItems[0];

        holder.messageView.setText(caption);
        holder.summaryView.setText(HtmlUtil.fromHtml(namesHtml.toString()));
        holder.detailsView.setText(HtmlUtil.fromHtml(detailsHtml.toString()));

        // Status text is compared ignoring case, so "OK" also passes; "fail" and "cancel" share
        // the fail icon, and anything else, such as an empty status from "###...", gets the other
        // icon.
        if (status.equalsIgnoreCase("ok"))
            holder.statusImage.setImageResource(R.drawable.pass);
        else if (status.equalsIgnoreCase("fail"))
            holder.statusImage.setImageResource(R.drawable.fail);
        else if (status.equalsIgnoreCase("cancel"))
            holder.statusImage.setImageResource(R.drawable.fail);
        else
            holder.statusImage.setImageResource(R.drawable.other);

        return view;
    }
}
