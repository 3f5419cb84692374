package app.dialog2;

import android.os.Bundle;

/**
 * Dialog that explains choosing a folder through the storage access framework; OK runs the
 * listener. The flag is kept in the arguments for the caller.
 */
public class SafTutorialDialog extends MessageCallbackDialogFragment {

    public static SafTutorialDialog newInstance(String title, Boolean flag) {
        SafTutorialDialog dialog = new SafTutorialDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", title);
        args.putBoolean("flag", Boolean.TRUE.equals(flag));
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnActionListener(OnActionListener listener) {
        setOkClickListener(view -> {
            if (listener != null) listener.onAction();
        });
    }
}
