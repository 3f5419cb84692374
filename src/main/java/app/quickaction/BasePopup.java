/*
 * Base for popups that wrap a PopupWindow. Subclasses supply a content view, then call preShow
 * before showing to apply the background, size and touch settings.
 */
package app.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup 
{
	public Context context;
	public PopupWindow window;
	public View contentView;
	public WindowManager windowManager;
	public Drawable background = null;
	
	public BasePopup(Context context) 
	{
		this.context = context;		
		this.window = new PopupWindow(context);
		// Touches outside the popup dismiss it and are consumed; all other touches pass through
		// unhandled.
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
				{
					BasePopup.this.window.dismiss();
					return true;
				}
				return false;
			}
		});
		
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void onShow() {}
	
	/**
	 * Throws IllegalStateException when no content view is set. onShow runs before the background
	 * is chosen, so a subclass can set background there.
	 */
	public void preShow() 
	{
		if (this.contentView == null) 
		{
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		
		onShow();
		
		if (this.background == null) 
		{
			// With no background set, an empty BitmapDrawable is used, so the window never gets a
			// null background.
			this.window.setBackgroundDrawable(new BitmapDrawable());
		}
		else 
		{
			this.window.setBackgroundDrawable(this.background);	
		}
		
		this.window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.window.setTouchable(true);
		this.window.setFocusable(true);
		this.window.setOutsideTouchable(true);
		this.window.setContentView(this.contentView);
	}

	public void setContentView(View contentView)
	{
		this.contentView = contentView;
		this.window.setContentView(contentView);
	}
	
	public void dismiss() 
	{
		this.window.dismiss();
	}
}
