package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.dialog2.MessageCallbackDialogFragment;
import app.dialog2.MessageDialogFragment;
import app.dialog2.OnActionListener;
import app.dialog2.SafImportCallback;
import app.dialog2.SafImportDialog;
import app.dialog2.SafTutorialDialog;
import app.dialog2.SupportMessageDialogFragment;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/**
 * Provides various dialog utilities
 * Dialogs and messages
 */
public abstract class Dialogs {

	public static String tag = "APAT>dialogs";
	public static boolean debug;

	/**
	 * Dismiss connection dialog
	 */
	public static void dismissConnectionDialog() {
		// Clears the stored reference after cancelling, so a second call does nothing.
		if (debug) Log.d(tag, "dismissReconnectDialog");
		if (PatApplication.getProgressDialog() != null) {
			if (debug) Log.d(tag, "Dismissing connection prog. dialog> " + PatApplication.getProgressDialog().hashCode());
			PatApplication.getProgressDialog().cancel();
			PatApplication.setProgressDialog(null);
		}
	}

	/**
	 * Show alert by initial Ok button
	 * @param message - dialog message
	 * @param ctx - context
	 */
	public static void showAlert(int message, Context ctx) {
		// If building or showing the dialog fails, a toast with the same text is shown instead.
		// When ctx is null, the text is read through the application context. The shown dialog is
		// stored in PatApplication.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Alert");
			builder.setMessage(ctx.getResources().getString(message));
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
			});
			PatApplication.setAlertDialog(builder.show());
		}catch(Exception e){
			if (ctx!=null) showToastApp(ctx.getResources().getString(message));
			else showToastApp(PatApplication.getContext().getResources().getString(message));
		}
	}

	/**
	 * Show alert with a title and an Ok button; falls back to a toast of the message if the
	 * dialog cannot be shown.
	 */
	public static void showAlert(String title, String message, Context ctx) {
		showTitledDialog(title, message, ctx);
	}

	/**
	 * Show information message with an Ok button.
	 */
	public static void showInfo(String message, Context ctx) {
		showTitledDialog(ctx.getString(R.string.info_title), message, ctx);
	}

	/**
	 * Show warning message with an Ok button.
	 */
	public static void showWarning(Context ctx, String message) {
		showTitledDialog(ctx.getString(R.string.warning_title), message, ctx);
	}

	/**
	 * Show dialog message
	 */
	public static void showDialog(String title, String message, FragmentActivity activity) {
		showMessageDialog(title, message, activity);
	}

	/**
	 * Builds and shows the dialog, stored in PatApplication like showAlert(int, Context).
	 */
	public static void showTitledDialog(String title, String message, Context ctx) {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
			});
			PatApplication.setAlertDialog(builder.show());
		}catch(Exception e){
			showToastApp(message);
		}
	}

	/**
	 * Shows an error dialog in the given activity.
	 */
	public static void showError2(String message, Activity activity) {
		Dialogs.showErrorDialog(activity, message);
	}

	/**
	 * Show alert dialog
	 */
	public static void showAlertDialog(String message, String title, Fragment fragment) {
		// Any earlier "alertdialog" fragment is removed first, so at most one exists under that
		// tag. The back stack entry lets Back pop the dialog.
		FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = fragment.getActivity().getSupportFragmentManager().findFragmentByTag("alertdialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		fragmentTransaction.addToBackStack(null);
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(message, title);
		fragmentTransaction.add(newFragment, "alertdialog");
		fragmentTransaction.commit();
	}

	/**
	 * Show alert dialog, or a toast if the activity is finishing or destroyed
	 */
	public static void showAlertDialogSafe(String title, String message, FragmentActivity activity) {
		// A fragment transaction cannot be committed on a finishing or destroyed activity. In that
		// case only the message is shown, as a toast.
		if (activity.isFinishing() || activity.isDestroyed()) {
			showToastApp(message);
			return;
		}
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("alertdialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		fragmentTransaction.addToBackStack(null);
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(title, message);
		fragmentTransaction.add(newFragment, "alertdialog");
		fragmentTransaction.commit();
	}

	/**
	 * Shows an error dialog with the given message.
	 */
	public static void showErrorDialog(Context ctx, String message) {
		showErrorDialogWithListener(ctx, message, null);
	}

	/**
	 * Shows an error dialog with the given message; falls back to a toast on failure.
	 */
	public static void showErrorDialogWithListener(Context ctx, String message, DialogListener listener) {
		// Every failure, including a null ctx while building, falls back to a toast through the
		// application context. The fallback does not use ctx.
		try{
			Log.e(LogTag.getLogTag(), "showError(), message: " + message);

			String title = ctx.getString(R.string.alert_title);
			AlertDialog ad = new AlertDialog.Builder(ctx).create();
			ad.setTitle(title);
			message.replace("\n", "<br/>");
			ad.setMessage(message);
			ad.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
			});
			ad.show();
		}catch(Exception e){
			Log.e(LogTag.getLogTag(),"showError failed... the error message was: " + message + " exception: " + e.getMessage());
			Toast.makeText(PatApplication.getContext(), "Error:" + message + " exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses the application context, so it works without an activity.
	 */
	public static void showToastApp(String msg) {
		Toast.makeText(PatApplication.getContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows an error dialog with the given message.
	 */
	public static void showErrorMessage(Context ctx, String msg){
		Dialogs.showErrorDialog(ctx, msg);
	}

	/**
	 * Show dialog message from string resources
	 */
	public static void showMessage(int titleResource, int messageResource, FragmentActivity activity) {
		showMessageDialog(activity.getString(titleResource), activity.getString(messageResource), activity);
	}

	/**
	 * Show dialog message
	 */
	public static void showMessageDialog(String title, String message, FragmentActivity activity) {
		// Each dialog type uses its own tag, so it replaces only its own previous instance. A
		// fragment of another class under the same tag would fail the cast.
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		MessageDialogFragment prev = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("messageDialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		// The title is passed first here, unlike in showAlertDialog.
		fragmentTransaction.add(MessageDialogFragment.newInstance(title, message), "messageDialog");
		fragmentTransaction.commit();
	}

	/**
	 * Show dialog message
	 */
	public static void showMessageCallbackDialog(String title, String message, FragmentActivity activity, View.OnClickListener okClick) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		MessageCallbackDialogFragment prev = (MessageCallbackDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("messageCallbackDialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		MessageCallbackDialogFragment safImportDialog = MessageCallbackDialogFragment.newInstance(title, message);
		fragmentTransaction.add(safImportDialog, "messageCallbackDialog");
		fragmentTransaction.commit();
		// The transaction is committed asynchronously, so the listener is set on the same instance
		// before it is attached.
		safImportDialog.setOkClickListener(okClick);
	}

	/**
	 * Show dialog message
	 */
	public static void showSupportDialog(String title, String message, FragmentActivity activity,
										  View.OnClickListener shareClick) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		SupportMessageDialogFragment prev = (SupportMessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("messageSUpportDialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		SupportMessageDialogFragment safImportDialog = SupportMessageDialogFragment.newInstance(title, message);
		fragmentTransaction.add(safImportDialog, "messageSUpportDialog");
		fragmentTransaction.commit();
		safImportDialog.setShareClickListener(shareClick);
	}

	/**
	 * Show dialog message
	 */
	public static void showSafImportDialog(String title, String message, FragmentActivity activity, SafImportCallback callback) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

		SafImportDialog prev = (SafImportDialog) activity.getSupportFragmentManager().findFragmentByTag("messageCallbackDialogSAFImport");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}

		SafImportDialog safImportDialog = SafImportDialog.newInstance(title, message);

		fragmentTransaction.add(safImportDialog, "messageCallbackDialogSAFImport");
		fragmentTransaction.commit();
		// The callback is set after commit on the same instance. It is in place before the
		// asynchronous transaction runs.
		safImportDialog.setCallback(callback);

	}

	/**
	 * Show dialog message
	 */
	public static void showSafTutorial(String title, Boolean message, FragmentActivity activity, OnActionListener act) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

		SafTutorialDialog prev = (SafTutorialDialog) activity.getSupportFragmentManager().findFragmentByTag("safTutorial");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}

		SafTutorialDialog saftutorial = SafTutorialDialog.newInstance(title, message);
		fragmentTransaction.add(saftutorial, "safTutorial");
		fragmentTransaction.commit();
		// The listener is set after commit, which is asynchronous, so it reaches the dialog before
		// it attaches.
		saftutorial.setOnActionListener(act);
	}

	// Dialog listener
	public interface DialogListener {

	}
}
