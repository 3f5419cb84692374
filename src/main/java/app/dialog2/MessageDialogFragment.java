/*
 * Shows a title and an HTML-formatted message with one OK button that closes the dialog. The text
 * travels through the arguments set in newInstance and is read back in onCreateView.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.HtmlUtil;
import si.melnerix.apat.R;

public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment dialog_fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog_fragment.setArguments(args);

        return dialog_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title, since the layout provides its own title view.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_fragment_dialog, container, false);
        String title_str = getArguments().getString("title");
        // The message must be non-null, because replace is called on it.
        String message_str = getArguments().getString("message");

        TextView title = view.findViewById(R.id.title);
        title.setText(title_str);

        TextView message = view.findViewById(R.id.message);
        // Converting newlines to <br/> keeps line breaks, which HTML parsing would otherwise fold
        // into spaces.
        message.setText(HtmlUtil.fromHtml(message_str.replace("\n", "<br/>")));

        Button okButton = view.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only closes the dialog; there is no callback.
                getDialog().dismiss();
            }
        });

        return view;
    }
}
