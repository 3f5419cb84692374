package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import events.BtEvent;
import si.melnerix.apat.R;
import zf.m_2;

/**
 * Each button posts exactly one BtEvent type and then closes, so whoever posted this dialog learns
 * the choice only from which type arrives.
 */
public class ApplianceMismatchDialog extends androidx.fragment.app.c_2 {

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
        // Build through newInstance so that J0 finds all three keys in the Bundle.
        ApplianceMismatchDialog applianceMissmatchDialog = new ApplianceMismatchDialog();
        Bundle args = new Bundle();
        // These keys must match the strings J0 reads back; a mismatched key reads as null or
        // false.
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("appliancesDontMatch", appliancesDontMatch);
        applianceMissmatchDialog.P1(args);

        return applianceMissmatchDialog;
    }

    public ApplianceMismatchDialog() {
    }

    // -------------------------------------------------------------------------

    @Override
    public void F0(Bundle savedInstanceState) {
        super.F0(savedInstanceState);

        // Event bus
        zf.c_2.c().p(this);

        // Style
        v2(1, 0);
    }

    @Override
    public View J0(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view ids used below all come from this layout; a missing id would make findViewById
        // return null and setOnClickListener throw.
        final View view = inflater.inflate(R.layout.appliance_missmatch_fragment_dialog, container, false);

        String title = t().getString("title");
        String message = t().getString("message");
        boolean appliancesDontMatch = t().getBoolean("appliancesDontMatch");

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
                btEvent.setType(BtEvent.BtEventType.MISSMATCH_CANCEL_ACTION);
                zf.c_2.c().l(btEvent);
                n2().dismiss();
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
                btEvent.setType(BtEvent.BtEventType.MISSMATCH_CREATE_NEW_APPLIANCE_FROM_DOWNLOAD);
                zf.c_2.c().l(btEvent);
                n2().dismiss();
            }
        });

        // Update this appliance button.
        Button updateCurrentApplianceButton = (Button) view.findViewById(R.id.missmatch_button_update_appliance);
        updateCurrentApplianceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEvent.BtEventType.MISSMATCH_UPDATE_CURRENT_APPLIANCE);
                zf.c_2.c().l(btEvent);
                n2().dismiss();
            }
        });


        return view;
    }

    @Override
    public void K0() {
        // This passes the same object that F0 passed to p, keeping the two calls paired.
        super.K0();

        // Event bus
        zf.c_2.c().r(this);
    }

    // ------------------------------ SUBSCRIPTIONS ---------------------------------------------------------
    /**
     * Receives bus events; nothing is done with them.
     *
     * @param event
     */
    @m_2
    public void onEvent(BtEvent event) {


    }
}
