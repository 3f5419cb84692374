package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import events.BtEvent;
import events.BtEventType;
import si.melnerix.apat.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Each button posts exactly one BtEvent type and then closes, so whoever posted this dialog learns
 * the choice only from which type arrives.
 */
public class ApplianceMismatchDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Create a new instance.
     *
     * @param title                 dialog title
     * @param message               dialog message
     * @param appliancesDontMatch   true if appliance are not the same
     *
     * @return new instance of appliance mismatch dialog
     */
    public static ApplianceMismatchDialog newInstance(String title, String message, boolean appliancesDontMatch) {
        // Build through newInstance so that onCreateView finds all three keys in the Bundle.
        ApplianceMismatchDialog applianceMissmatchDialog = new ApplianceMismatchDialog();
        Bundle args = new Bundle();
        // These keys must match the strings onCreateView reads back; a mismatched key reads as null or
        // false.
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("appliancesDontMatch", appliancesDontMatch);
        applianceMissmatchDialog.setArguments(args);

        return applianceMissmatchDialog;
    }

    public ApplianceMismatchDialog() {
    }

    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Event bus
        EventBus.getDefault().register(this);

        // Style
        setStyle(1, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view ids used below all come from this layout; a missing id would make findViewById
        // return null and setOnClickListener throw.
        final View view = inflater.inflate(R.layout.appliance_missmatch_fragment_dialog, container, false);

        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean appliancesDontMatch = getArguments().getBoolean("appliancesDontMatch");

        // Title
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title);

        // Message
        TextView messageTextView = view.findViewById(R.id.message);
        messageTextView.setText(message);

        // Cancel button
        Button cancelButton = (Button) view.findViewById(R.id.missmatch_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is posted before dismiss, so a receiver sees the choice even though
                // the dialog is already closing.
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.MISSMATCH_CANCEL_ACTION);
                EventBus.getDefault().post(btEvent);
                getDialog().dismiss();
            }
        });

        // Create new appliance button
        Button createNewApplianceButton = (Button) view.findViewById(R.id.missmatch_button_new_appliance);
        createNewApplianceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtEvent btEvent = new BtEvent();
                // Each button sends a different type; receivers tell the three choices apart only
                // by this value.
                btEvent.setType(BtEventType.MISSMATCH_CREATE_NEW_APPLIANCE_FROM_DOWNLOAD);
                EventBus.getDefault().post(btEvent);
                getDialog().dismiss();
            }
        });

        // Update this appliance button.
        Button updateCurrentApplianceButton = (Button) view.findViewById(R.id.missmatch_button_update_appliance);
        updateCurrentApplianceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.MISSMATCH_UPDATE_CURRENT_APPLIANCE);
                EventBus.getDefault().post(btEvent);
                getDialog().dismiss();
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        // This passes the same object that onCreate registered, keeping the two calls paired.
        super.onDestroy();

        // Event bus
        EventBus.getDefault().unregister(this);
    }

    // ------------------------------ SUBSCRIPTIONS ---------------------------------------------------------
    /**
     * Receives bus events; nothing is done with them.
     *
     * @param event
     */
    @Subscribe
    public void onEvent(BtEvent event) {


    }
}
