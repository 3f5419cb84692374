package app.util;

import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;

public abstract class HtmlUtil {

	/**
	 * Method that checks SDK version and builds proper method for HTML text
	 * @return Spanned - Representation of html text
	 */
	public static Spanned fromHtml(String html){
		Spanned result;
		// FROM_HTML_MODE_LEGACY matches what the one-argument call does on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

	/**
	 * Joins String array to string with given delimiter.
	 * @param strings - String array
	 * @param delimiter - String delimiter
	 * @return joined with delimiter String
	 */
	public static String join(String[] strings, String delimiter) {
		// An empty array gives "". A null element is appended as "null".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			builder.append(strings[i]);
			if (i < strings.length - 1) builder.append(delimiter);
		}
		return builder.toString();
	}

	/**
	 * Calculates text height and returns value for center it by Y
	 * @param paint Paint of text to be centered
	 * @param text Text to be centered
	 * @param y Y coordinate desired
	 * @return Y coordinate to center text
	 */
	public static int centerTextY(TextPaint paint, String text, int y) {
		// For null text the bounds stay empty, so y is returned unchanged.
		Rect tRect = new Rect();
		if(text!=null)paint.getTextBounds(text, 0, text.length(), tRect);
		// top is negative above the baseline. Example: top -20, bottom 4 gives height 24, so y=100
		// returns 100 - 12 + 20 = 108.
		return y - tRect.height()/2 - tRect.top;
	}
}
