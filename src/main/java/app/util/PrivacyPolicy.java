/*
 * Builds an alert dialog titled with the privacy policy title, whose message is the policy string
 * rendered from HTML, and shows it at once.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import si.melnerix.apat.R;

/**
 * Shows the privacy policy text.
 */
public abstract class PrivacyPolicy {

	public static void show(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.privacy_policy_title)
				.setMessage(HtmlUtil.fromHtml(activity.getString(R.string.privacy_policy_text)))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					// OK only closes the dialog; nothing is stored.
					public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
				})
				.show();
	}
}
