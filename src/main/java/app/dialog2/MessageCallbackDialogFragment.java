/*
 * Builds a message dialog whose OK button runs an optional caller-supplied action before closing.
 * newInstance stores the title and message in the arguments, so a recreated instance still has
 * them, and onCreateView reads them back to fill the layout. The click listener is a plain field
 * rather than an argument, so an instance recreated by the system starts without one.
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

public class MessageCallbackDialogFragment extends DialogFragment {

    public static MessageCallbackDialogFragment newInstance(String title, String message) {
        MessageCallbackDialogFragment dialog_fragment = new MessageCallbackDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog_fragment.setArguments(args);

        return dialog_fragment;
    }

    public View.OnClickListener okClickListener;

    public void setOkClickListener(View.OnClickListener okClickListener) {this.okClickListener = okClickListener;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the platform title bar, because the layout carries its own title
        // view.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_callback_fragment_dialog, container, false);
        String title_str = getArguments().getString("title");
        // The message must be non-null, because replace is called on it below.
        String message_str = getArguments().getString("message");

        TextView title = view.findViewById(R.id.title);
        title.setText(title_str);

        TextView message = view.findViewById(R.id.message);
        // Newlines are converted to <br/> before HTML parsing so that line breaks survive;
        // "Done\nRestart" shows on two lines.
        message.setText(HtmlUtil.fromHtml(message_str.replace("\n", "<br/>")));

        Button okButton = view.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss. With no listener set, the button only closes
                // the dialog.
                if (okClickListener!=null) okClickListener.onClick(view);
                dismiss();
            }
        });

        return view;
    }
}
