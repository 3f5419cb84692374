/*
 * A search toolbar fragment with two arrow icons, each of which posts a filter move-up or
 * move-down BtEvent on the default EventBus. It also shows the number of matches from each
 * TREE_FILTER_RESULTS event in a text view. The fragment stays registered from onCreate to
 * onDestroy. A count that arrives before onCreateView has run is dropped and is not shown later.
 */
package mmo.treeview.toolbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import si.melnerix.apat.R;

import events.BtEvent;
import events.BtEventType;

public class TreeSearchToolboxFragment extends Fragment {

    /**
     * This is null until onCreateView sets it, and onEvent checks for that before writing.
     */
    public TextView resultsNumberTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tree_search_toolbox_fragment_layout,container,false);
        resultsNumberTextView = (TextView) view.findViewById(R.id.results_number_textview);

         // Both icons get their drawable here in code, so the layout's own image for these views
         // is replaced.
         ImageView iconView = (ImageView) view.findViewById(R.id.filterMoveUp);
         iconView.setImageResource(R.drawable.move_up);
         iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The events carry only a type; any cursor position over the results lives with
                // whoever handles them.
                BtEvent event = new BtEvent();
                event.setType(BtEventType.TREE_FILTER_MOVE_UP);
                EventBus.getDefault().post(event);

            }
        });

         iconView = (ImageView) view.findViewById(R.id.filterMoveDown);
         iconView.setImageResource(R.drawable.move_down);

         iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                BtEvent event = new BtEvent();
                event.setType(BtEventType.TREE_FILTER_MOVE_DOWN);
                EventBus.getDefault().post(event);
            }
        });


        return view;


    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * MAIN mode keeps the setText call on the UI thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BtEvent event){
        switch (event.getType()){
            case TREE_FILTER_RESULTS:{
                // The payload must be an Integer. A null count prints as "null", and 3 shows as "3
                // " followed by the found string.
                Integer count = (Integer) event.getPayload();

                if(resultsNumberTextView!=null) {
                    resultsNumberTextView.setText(count + " "+getString(R.string.found));
                }
            }
        }
    }

}
