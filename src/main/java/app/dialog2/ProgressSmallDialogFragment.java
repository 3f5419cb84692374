/*
 * Shows a small progress dialog with only a message, which BtEvent posts on the default EventBus
 * can replace. It is retained, non-cancelable and subscribed from onCreate to onDestroy. It reacts
 * to UPDATE_PROGRESS_DOWNLOAD only, so nothing in this class closes it: the caller must dismiss it
 * directly.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BtEvent;
import si.melnerix.apat.R;

public class ProgressSmallDialogFragment extends DialogFragment {

    public static ProgressSmallDialogFragment newInstance(String message) {
        ProgressSmallDialogFragment dialog_fragment = new ProgressSmallDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog_fragment.setArguments(args);

        return dialog_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing in onCreate, which runs once for a retained fragment, avoids registering
        // twice across rotations; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
        // Back presses and outside touches do not close it, because setCancelable is false.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.progress_fragment_dialog_small, container, false);
        String title_str = getArguments().getString("title");
        String message_str = getArguments().getString("message");

        TextView message = view.findViewById(R.id.message);
        // Only the message is shown; the layout has no title or buttons that this code fills.
        message.setText(message_str);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message before super keeps view teardown from also dismissing the
        // retained fragment. This applies only when the instance is retained too.
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained fragment alive when its dialog is
            // destroyed along with the view.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BtEvent btEvent) {
        switch (btEvent.getType()) {
            case UPDATE_PROGRESS_DOWNLOAD:
                // The event data must be a String, or the cast fails.
                String message = (String) btEvent.getData();
                // The dialog can be null between view teardown and recreation, so the update is
                // skipped then.
                if (getDialog() != null) {
                    TextView message1 = getDialog().findViewById(R.id.message);
                    message1.setText(message);
                }
                break;

            default:
            // Do nothing..
        }
    }
}
