/*
 * Shows a non-cancelable progress dialog with a title, a message and an optional cancel button.
 * The message can change while it is shown, either through setMessage or through BtEvent posts on
 * the default EventBus, and one event type closes it. The instance is retained, so it subscribes
 * in onCreate and unsubscribes in onDestroy, and both run once across configuration changes.
 * onDestroyView keeps the recreated dialog tied to the same fragment.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BtEvent;
import si.melnerix.apat.R;

public class ProgressDialogFragment extends DialogFragment {

    public interface CancelListener{void onCancel();}
    /**
     * Called by the cancel button after the dialog closes. The click handler calls it without a
     * null check, so it must be set before the button is shown and pressed.
     */
    public CancelListener cancelListener = null;

    /**
     * If cancelButton is false, the button is hidden.
     */
    public static ProgressDialogFragment newInstance(String title, String message, boolean cancelButton) {
        ProgressDialogFragment dialog_fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        // When false, onCreateView hides the cancel button.
        args.putBoolean("cancel_button", cancelButton);
        dialog_fragment.setArguments(args);

        return dialog_fragment;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setMessage(String message){
        // isAdded guards against calls made before attachment or after removal, when no dialog
        // view can be looked up.
        if(isAdded()) {
            TextView message1 = getDialog().findViewById(R.id.message);
            message1.setText(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy. Because the instance is
        // retained, this happens once for the fragment's whole life.
        EventBus.getDefault().register(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
        // With cancelable off, back presses and outside touches do not close it; only the cancel
        // button or a dismiss event can.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.progress_fragment_dialog, container, false);
        String title_str = getArguments().getString("title");
        String message_str = getArguments().getString("message");
        // getBoolean yields false when the key is absent, which hides the button.
        boolean cancel_button = getArguments().getBoolean("cancel_button");

        TextView title = view.findViewById(R.id.title);
        title.setText(title_str);

        TextView message = view.findViewById(R.id.message);
        message.setText(message_str);

        Button button = view.findViewById(R.id.cancel_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is checked for null because it may not exist while the view is being
                // torn down.
                if (getDialog() != null) getDialog().dismiss();
                cancelListener.onCancel();
            }
        });
        // GONE removes the button from the layout, so it takes no space.
        if(!cancel_button)
            button.setVisibility(View.GONE);
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message before super keeps view teardown of the retained dialog
        // from also dismissing the fragment. This applies only when the instance is retained as well.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BtEvent btEvent) {
        // ThreadMode.MAIN delivers events on the main thread, so views can be updated here
        // directly.
        switch (btEvent.getType()) {
            case UPDATE_PROGRESS_DOWNLOAD:
                // The data of this event type must be a String; any other type fails the cast.
                String message = (String) btEvent.getData();
                if (getDialog() != null) {
                    TextView message1 = getDialog().findViewById(R.id.message);
                    message1.setText(message);
                }
                break;
            case DISMISS_PROGRESS_PRINTING_DIALOG:
                // This event type closes the dialog from outside, which is how a caller ends it
                // without the button.
                if (getDialog() != null) getDialog().dismiss();
                break;

            default:
                // Do nothing..
        }
    }
}
