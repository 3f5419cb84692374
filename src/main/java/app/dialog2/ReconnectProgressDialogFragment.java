/*
 * Shows a platform spinner ProgressDialog while reconnecting, with a message counting attempts
 * against a maximum. The maximum comes from the arguments set in newInstance and is read in
 * onCreateDialog. updateMessage and setMaxProgress use progressDialog, so they only work after the
 * dialog has been created. The Cancel button casts the host to MainPagerActivity, so this dialog
 * must be shown from that activity.
 */
package app.dialog2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;

public class ReconnectProgressDialogFragment extends DialogFragment {

    public ProgressDialog progressDialog;
    /**
     * Read in onCreateDialog and used only as the denominator of the count text.
     */
    public int maxReconnects;

    public static ReconnectProgressDialogFragment newInstance(int maxReconnects) {
        ReconnectProgressDialogFragment dialog_fragment = new ReconnectProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("maxReconnects", maxReconnects);
        dialog_fragment.setArguments(args);

        return dialog_fragment;
    }

    @Override
    public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.reconnecting_status_AB_sign);
        progressDialog.setMessage(getString(R.string.loading_text));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        maxReconnects = getArguments().getInt("maxReconnects");
        progressDialog.setMax(maxReconnects);
        // Not cancelable, so the dialog ends only through the Cancel button or an external
        // dismiss.
        progressDialog.setCancelable(false);

        // Cancel asks the host activity to stop reconnecting; the dialog button also closes the
        // dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainPagerActivity)getActivity()).stopReconnect();
            }
        });

        return progressDialog;
    }

    public void updateMessage(int reconnectCount){
        // For example, reconnectCount 2 and maxReconnects 5 give the loading text, a newline, then
        // "2/5".
        progressDialog.setMessage(getString(R.string.loading_text) + "\n" + reconnectCount + "/" + maxReconnects);
    }

    public void setMaxProgress(int maxProgress){
        // Changes only the ProgressDialog's max; maxReconnects, which the message text uses, stays
        // as it was.
        progressDialog.setMax(maxProgress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
