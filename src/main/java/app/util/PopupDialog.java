/*
 * Wraps an Android Dialog around a RelativeLayout that carries a background drawable and holds one
 * content view. create or createWithLayout fills the fields, and callers may then set position and
 * look up child views through findViewById. show adds the content to the container, sizes the
 * window from the background or from the given width and height, sets its gravity and displays it.
 * Because show adds contentView to the container, a second show on the same instance would add a
 * view that already has a parent, which Android rejects.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import si.melnerix.apat.R;

public class PopupDialog {
	public enum Position {
		Center,
		Top,
		Left,
		Right,
		Bottom;

		/**
		 * Returns a new array on each call, in declaration order.
		 */
		public static Position[] allValues() {
			return new Position[] {
				Center,
				Top,
				Left,
				Right,
				Bottom
			};
		}
	}

	public Context context;
	public View contentView;
	public Dialog dialog;
	public int backgroundResId;
	public RelativeLayout container;
	public Position position = Position.Center;

	public static PopupDialog createWithLayout(Context context,
											   int backgroundResId,
											   int layoutResId) {

		// Inflating with a null parent ignores the layout root's own layout params; show supplies
		// MATCH_PARENT params instead.
		View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
		return create(context, backgroundResId, contentView);
	}

	public static PopupDialog create(Context context, int backgroundResId, View contentView) {
		PopupDialog popupDialog = new PopupDialog();

		popupDialog.context = context;
		popupDialog.contentView = contentView;

		popupDialog.container = new RelativeLayout(context);
		popupDialog.container.setBackgroundResource(backgroundResId);
		popupDialog.backgroundResId = backgroundResId;
		popupDialog.dialog = new Dialog(context, R.style.doNotDim);

		return popupDialog;
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public void show(Integer width, Integer height) {
		contentView.requestFocus();
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		container.addView(contentView, params);
		dialog.setContentView(container);

		// The background's own size is the default window size: a bitmap's pixel size, or
		// otherwise the minimum size of a nine-patch. Any other drawable type fails the cast below
		// with a ClassCastException.
		Drawable background = context.getResources().getDrawable(backgroundResId);
		if (background instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
			dialog.getWindow().getAttributes().width = bitmap.getWidth();
			dialog.getWindow().getAttributes().height = bitmap.getHeight();
		} else {
			NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) background;
			dialog.getWindow().getAttributes().width = ninePatchDrawable.getMinimumWidth();
			dialog.getWindow().getAttributes().height = ninePatchDrawable.getMinimumHeight();
		}

		// Width and height override the drawable's size independently, so passing only one keeps
		// the other from the background.
		if (width != null) {
			dialog.getWindow().getAttributes().width = width;
		}

		if (height != null) {
			dialog.getWindow().getAttributes().height = height;
		}

		// Top has no case of its own and falls to default, which leaves the window gravity
		// unchanged.
		switch (position) {
			case Center:
				dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				break;
			case Left:
				dialog.getWindow().getAttributes().gravity = Gravity.LEFT;
				break;
			case Right:
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				break;
			case Bottom:
				dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
				break;
			default:
				break;
		}

		dialog.show();
	}
}
