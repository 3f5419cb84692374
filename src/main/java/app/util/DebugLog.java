package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import logging.AppLogger;

/**
 * Debug helpers: the keyboard input language (a barcode scanner acting as a keyboard needs an
 * English layout), debug log lines and sending this process's log.
 */
public abstract class DebugLog {
	public static String tag = LogTag.logPrefix + "debug";

	/**
	 * Locale of the current input method subtype, e.g. "en_US". Without one, the default locale.
	 */
	public static String getInputLanguage(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		InputMethodSubtype subtype = imm != null ? imm.getCurrentInputMethodSubtype() : null;
		if (subtype != null && subtype.getLocale() != null && subtype.getLocale().length() > 0) {
			return subtype.getLocale();
		}
		return Locale.getDefault().toString();
	}

	public static String getLanguage(Context context) {
		return getInputLanguage(context);
	}

	/**
	 * Writes a debug line; with toAppLog the app logger gets it as well.
	 */
	public static void log(String message, boolean toAppLog) {
		Log.d(tag, String.valueOf(message));
		if (toAppLog) {
			AppLogger.getInstance().log(message);
		}
	}

	/**
	 * Offers this process's log lines (logcat) to a sharing app, with the device model as subject.
	 */
	public static void sendLog(Activity activity) {
		StringBuilder text = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "--pid=" + android.os.Process.myPid()});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			Log.e(tag, "Reading the log failed: " + e.getMessage());
			text.append("Reading the log failed: ").append(e.getMessage());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Debug log " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, "Send debug log"));
	}
}
