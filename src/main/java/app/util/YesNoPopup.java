/*
 * Shows a two-button confirmation popup built on PopupDialog with the popup_yes_no layout. show
 * wraps the title id in Options and delegates to showWithOptions. showWithOptions fills the text,
 * the button labels and an optional title, and hides the second button when its label id is 0. It
 * wires both buttons to dismiss the popup and then call the given listener, and shows the popup at
 * a width and height read from dimension resources.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import si.melnerix.apat.R;

/**
 * Popup dialog with two buttons - OK and Cancel.
 */
public abstract class YesNoPopup {
	/**
	 * getLogTag runs once, at class initialisation, so the tag keeps whatever debugEnabled
	 * produced at that moment.
	 */
	public final static String tag = LogTag.getLogTag() + YesNoPopup.class.getSimpleName();

	public static void show(Context context, String content, int yesTextId, int noTextId,
			int titleResId, View.OnClickListener onPositive, View.OnClickListener onNegative) {

		Options options = new Options();
		options.titleResId = titleResId;

		// The title id goes in both directly and in Options; showWithOptions reads the title only
		// from options.
		showWithOptions(context, content, yesTextId, noTextId, titleResId, onPositive,
			onNegative, options);
	}

	public static class Options {
		public Integer titleResId;
		public Integer heightResId;
	}

	public static void showWithOptions(Context context, String content, int okTextId, int noTextId,
			int titleResId, View.OnClickListener onPositive, View.OnClickListener onNegative,
			Options options) {

		final PopupDialog popup = PopupDialog.createWithLayout(context,
				R.drawable.popup_back, R.layout.popup_yes_no);

		TextView textView = (TextView) popup.findViewById(R.id.text);
		textView.setText(content);

		TextView okBtn = (TextView) popup.findViewById(R.id.okBtn);
		okBtn.setText(context.getString(okTextId));

		// A null title id leaves the layout's own title text in place.
		if (options.titleResId != null) {
			TextView titleView = (TextView) popup.findViewById(R.id.title);
			titleView.setText(context.getResources().getString(options.titleResId));
		}

		View cancelBtn = popup.findViewById(R.id.cancelBtn);

		// A label id of 0 means "no second button", as in an OK-only notice; the separator is
		// hidden along with it.
		if (noTextId == 0) {
			cancelBtn.setVisibility(View.GONE);
			popup.findViewById(R.id.buttonsSeparator).setVisibility(View.GONE);
		} else {
			((TextView) cancelBtn).setText(context.getString(noTextId));
		}

		popup.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup closes before the listener runs, and a null listener only closes it.
				popup.dismiss();
				if (onPositive != null) {
					onPositive.onClick(view);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
				if (onNegative != null) {
					onNegative.onClick(view);
				}
			}
		});

		int height;

		// heightResId holds a dimension resource id, not pixels; getDimensionPixelSize converts it
		// below, using popup_height_compact when it is unset.
		if (options.heightResId != null) {
			height = options.heightResId;
		} else {
			height = R.dimen.popup_height_compact;
		}

		popup.show(
				context.getResources().getDimensionPixelSize(R.dimen.popup_width),
				context.getResources().getDimensionPixelSize(height)
		);
	}
}
