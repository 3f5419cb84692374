/*
 * Shows an error message either as a long toast, when no listener is passed, or as an alert titled
 * with the application's name and carrying an OK button that closes it. Any exception while
 * showing is logged and swallowed.
 */
package app.bluetooth3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public abstract class DialogUtils    {

    /**
     * Has no methods; passing any instance only selects the alert dialog over the toast.
     */
    public interface  ErrorListener{

    }

    public static void showError3(final Context context, String message) {
        showErrorWithListener(context,message,null);
    }

    public static void showErrorWithListener(final Context context, String message, final ErrorListener el) {
        try {
            Log.e("apat","showError(), message: "+message);
            if (el==null) {
                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(context).create();
                alert.setTitle(context.getApplicationContext().getApplicationInfo().name);
                alert.setMessage(message);
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            // The message is logged even when showing fails, so it is not lost.
            Log.e("apat","showError failed... the error message was: "+message+" exception: "+e.getMessage());
        }

    }
}
