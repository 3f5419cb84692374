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

/**
 * Message dialog with OK and Share buttons. Share runs an optional callback and then closes the
 * dialog.
 */
public class SupportMessageDialogFragment extends DialogFragment {

    public static SupportMessageDialogFragment newInstance(String title, String message) {
        SupportMessageDialogFragment dialog_fragment = new SupportMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog_fragment.setArguments(args);

        return dialog_fragment;
    }

    /**
     * This is not saved in the arguments, so after recreation Share only closes the dialog.
     */
    public View.OnClickListener shareClickListener;
    public void setShareClickListener(View.OnClickListener shareClickListener) {this.shareClickListener = shareClickListener;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_support_fragment_dialog, container, false);
        String title_str = getArguments().getString("title");
        String message_str = getArguments().getString("message");

        TextView title = view.findViewById(R.id.title);
        title.setText(title_str);

        TextView message = view.findViewById(R.id.message);
        // Newlines become <br/> before HTML parsing so the line breaks are kept.
        message.setText(HtmlUtil.fromHtml(message_str.replace("\n", "<br/>")));

        Button okButton = view.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK closes the dialog without calling the share listener.
                getDialog().dismiss();
            }
        });

        Button shareButton = view.findViewById(R.id.dialog_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check lets Share work without a listener; the dialog closes either way.
                if (shareClickListener!=null)
                    shareClickListener.onClick(view);

                dismiss();
            }
        });

        return view;
    }
}
