package app.dialog2;

import android.os.Bundle;

/**
 * Message dialog about importing through the storage access framework; OK runs the callback.
 */
public class SafImportDialog extends MessageCallbackDialogFragment {

    public static SafImportDialog newInstance(String title, String message) {
        SafImportDialog dialog = new SafImportDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(SafImportCallback callback) {
        setOkClickListener(view -> {
            if (callback != null) callback.onImport();
        });
    }
}
