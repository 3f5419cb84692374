/*
 * Shows a dialog with a title, a message and three buttons, each of which calls one listener
 * method and then dismisses the dialog. newInstance puts the listener in a static field and the
 * text in the argument bundle. onCreate snapshots that listener, and onDestroy clears the static
 * field only if it still holds that snapshot, so a newer dialog's listener is not wiped. Button
 * clicks read the static field when clicked, not the snapshot.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import si.melnerix.apat.R;

public class MessageDialog extends DialogFragment {
    /**
     * This field is static, so all instances share one listener and each newInstance call replaces
     * it. Because it is not kept in the bundle and is cleared when the dialog that took it is
     * destroyed, a recreated dialog uses whatever listener was set after that.
     */
    public static DialogListener listener;

    /**
     * Listener that was current when this dialog was created; it is used only to decide in
     * onDestroy whether the shared field still belongs to this dialog.
     */
    private DialogListener ownListener;

    public interface DialogListener {

        void onShare();
        void onView();
        void onCancel();
    }

    /**
     * Title and message go into the bundle so they survive fragment recreation, while the listener
     * is set on the static field before the fragment even exists.
     */
    public static MessageDialog newInstance(String title, String message, DialogListener dialogListener) {
        MessageDialog.listener = dialogListener;
        MessageDialog frag = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    public static DialogListener getListener(){
        return listener;
    }

    // applies the dialog style when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DefaultDialogStyle);
        ownListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Comparing to the snapshot keeps a listener set by a later newInstance call alive when an
        // older dialog is destroyed after it.
        if (listener == ownListener) {
            listener = null;
        }
        ownListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_message_fragment_dialog, container, false);
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        getDialog().setTitle(title);

        ((TextView)view.findViewById(R.id.message)).setText(message);

        Button dialog_share_button = (Button)view.findViewById(R.id.dialog_share_button);
        dialog_share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every click, because the shared listener may have been cleared by
                // onDestroy or never set.
                if (MessageDialog.getListener() != null) {
                    MessageDialog.getListener().onShare();
                }
                getDialog().dismiss();
            }
        });

        Button dialog_view_button = (Button)view.findViewById(R.id.dialog_view_button);
        dialog_view_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialog.getListener() != null) {
                    MessageDialog.getListener().onView();
                }
                getDialog().dismiss();
            }
        });

        Button dialog_cancel_button = (Button)view.findViewById(R.id.dialog_cancel_button);
        dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialog.getListener() != null) {
                    MessageDialog.getListener().onCancel();
                }
                getDialog().dismiss();
            }
        });

        return view;
    }
}
