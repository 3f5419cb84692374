/*
 * A toolbar fragment whose six icons post tree edit events on the default EventBus: delete, move
 * up, move down, copy, cut and paste. Each click builds a new BtEvent that carries only its type,
 * with no object id or payload. Subscribers therefore have to work out from their own state which
 * element to act on. The fragment registers for its whole lifetime but does nothing with the
 * events it receives.
 */
package mmo.treeview.toolbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import si.melnerix.apat.R;

import events.BtEvent;
import events.BtEventType;

public class TreeToolboxFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration needs the empty subscriber method below; without at least one @Subscribe
        // method, EventBus rejects the register call.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container is given for layout parameters with attachToRoot false, because the
        // fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.tree_toolbox_fragment_layout, container, false);
        // Icon slots 1 to 6 are tied to actions only by this code, which sets both the drawable
        // and the event type. Moving an action to another slot means changing both in the same
        // block.
        ImageView iconView = (ImageView) view.findViewById(R.id.eltBottomIcon1);
        iconView.setImageResource(R.drawable.delete);
        iconView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A new event object is built for every click, so posted events are never shared
                // between clicks.
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.TREE_ELEMENT_DELETE);
                EventBus.getDefault().post(btEvent);
            }
        });


        iconView = (ImageView) view.findViewById(R.id.eltBottomIcon2);
        iconView.setImageResource(R.drawable.move_up);
        iconView.setOnClickListener(new OnClickListener()
        {



            @Override
            public void onClick(View v)
            {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.TREE_ELEMENT_MOVE_UP);
                EventBus.getDefault().post(btEvent);
            }
        });

        iconView = (ImageView) view.findViewById(R.id.eltBottomIcon3);
        iconView.setImageResource(R.drawable.move_down);

        iconView.setOnClickListener(new OnClickListener()
        {



            @Override
            public void onClick(View v)
            {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.TREE_ELEMENT_MOVE_DOWN);
                EventBus.getDefault().post(btEvent);
            }
        });

        iconView = (ImageView) view.findViewById(R.id.eltBottomIcon4);
        // The copy, cut and paste icons all come from the same drawable set, like the three blocks
        // that follow.
        iconView.setImageResource(R.drawable.ic_menu_copy_holo_light);

        iconView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.TREE_ELEMENT_COPY);
                EventBus.getDefault().post(btEvent);
            }
        });

        iconView = (ImageView) view.findViewById(R.id.eltBottomIcon5);
        iconView.setImageResource(R.drawable.ic_menu_cut_holo_light);
        iconView.setOnClickListener(new OnClickListener()
        {



            @Override
            public void onClick(View v)
            {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.TREE_ELEMENT_CUT);
                EventBus.getDefault().post(btEvent);
            }
        });

        iconView = (ImageView) view.findViewById(R.id.eltBottomIcon6);
        iconView.setImageResource(R.drawable.ic_menu_paste_holo_light);
        iconView.setOnClickListener(new OnClickListener()
        {



            @Override
            public void onClick(View v)
            {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.TREE_ELEMENT_PASTE);
                EventBus.getDefault().post(btEvent);
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // This pairs with the register in onCreate; skipping it would leave the destroyed fragment
        // registered on the bus.
        EventBus.getDefault().unregister(this);

    }

    /**
     * This runs in the default posting mode on the poster's thread. It exists so that register
     * succeeds, and it ignores every event.
     */
    @Subscribe
    public void onEvent(BtEvent ev) {

    }
}
