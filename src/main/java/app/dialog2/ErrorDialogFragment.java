package app.dialog2;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import si.melnerix.apat.R;

public class ErrorDialogFragment extends DialogFragment {
    /**
     * Values are kept in static fields, not arguments, so every instance shows whatever the latest
     * newInstance call stored.
     */
    public static String title;
    public static String text;
    public static long durationMillis;

    public ErrorDialogFragment()
    {

    }

    public static ErrorDialogFragment newInstance(String text, String title, long duration)
    {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        // The style is set before the dialog is shown, which is when it takes effect.
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        ErrorDialogFragment.text = text;
        ErrorDialogFragment.title = title;
        durationMillis = duration;
        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //no cancel flag - dialog cannot be dismissed by clicking outside the dialog or
        // by pressing back button
        setCancelable(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //get the view for this dialog
        View rootView = inflater.inflate(R.layout.error_fragment_dialog, container, false);
        // get error textview from the view
        final TextView error_text = (TextView) rootView.findViewById(R.id.error_dialog_text);
        // get the dialog from the view and set its title
        getDialog().setTitle(title);
        //set error text in textview
        error_text.setText(text);

        // find the OK button from view
        final Button okButton = (Button) rootView.findViewById(R.id.dialog_ok_button);
        //disable the button
        okButton.setEnabled(false);

        //CountDown timer
        CountDownTimer cTimer = new CountDownTimer(durationMillis, 1000) {
            // The title shows whole seconds rounded down: 4500 ms remaining shows 4.
            public void onTick(long millisUntilFinished) {
                //change dialog title - disable dialog cancel and show
                //seconds left to enable the ok button
                if (getDialog() != null) {
                    getDialog().setTitle(title + "( " + millisUntilFinished / 1000 + " sec)");
                }
                // The remaining time is saved, so if the view is created again the countdown
                // resumes from there instead of the full duration.
                durationMillis = millisUntilFinished;
            }

            // Only at this point can the dialog be closed; until then OK is disabled and back or
            // outside taps do nothing.
            public void onFinish() {
                if (getDialog() != null) {
                    getDialog().setTitle(title);
                    okButton.setEnabled(true);
                    //set cancelable the dialog
                    getDialog().setCancelable(true);

                }
            }
        };
        cTimer.start();
        //Set up OK button
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Close dialog
                dismiss();
            }
        });
        return rootView;
    }

    public static String getTitle()
    {
        return title;
    }


}
