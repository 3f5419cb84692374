package customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * One line showing the path from the root to the current element: the root description, then
 * each item's title, separated by " > ". Tapping a title hands its item to the listener; tapping
 * the root hands null.
 */
public class BreadCrumbView extends HorizontalScrollView {

    public interface Item {
        String getGuid();

        String getTitle();
    }

    public interface Listener {
        void onItemSelected(Item item);
    }

    private final LinearLayout container;
    private final List<Item> path = new ArrayList<>();
    private String rootDescription = "";
    private Listener listener;

    public BreadCrumbView(Context context) {
        this(context, null);
    }

    public BreadCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The stack holds the root first and the current element on top.
     */
    public void setPath(Stack items) {
        path.clear();
        if (items != null) {
            for (Object item : items) {
                path.add((Item) item);
            }
        }
        rebuild();
    }

    public void setRootDescription(String rootDescription) {
        this.rootDescription = rootDescription == null ? "" : rootDescription;
        rebuild();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener and the shown path, so the view keeps no reference to its owner.
     */
    public void release() {
        listener = null;
        path.clear();
        container.removeAllViews();
    }

    private void rebuild() {
        container.removeAllViews();
        if (rootDescription.length() > 0) {
            addCrumb(rootDescription, null);
        }
        for (Item item : path) {
            if (container.getChildCount() > 0) {
                TextView separator = new TextView(getContext());
                separator.setText(" > ");
                container.addView(separator);
            }
            addCrumb(item.getTitle(), item);
        }
        // Keeps the current element, the last crumb, in sight.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void addCrumb(String title, final Item item) {
        TextView crumb = new TextView(getContext());
        crumb.setText(title);
        crumb.setPadding(8, 4, 8, 4);
        crumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
        container.addView(crumb);
    }
}
