/*
 * Popup menu of action rows anchored to a view. The constructor inflates the layout and loads the
 * track animation; addActionItem then inflates one row per item into the tracks group and wires
 * its click. showAtAnchor runs preShow, centres the popup on the screen, places it above the
 * anchor or, when allowed and needed, below it, points an arrow at the anchor's centre and picks
 * an animation style. Clicking a row notifies the listener and dismisses the popup unless the item
 * is marked selected.
 */
package app.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.melnerix.apat.R;

public class QuickAction extends BasePopup implements PopupWindow.OnDismissListener
{
	public LayoutInflater inflater;
	public ViewGroup tracks;
	public ImageView arrowDown;
	public ImageView arrowUp;
	public Animation trackAnimation;
	public OnActionItemClickListener listener;
	/**
	 * Kept in insertion order, so an index here matches the position handed to the listener.
	 */
	public List <ActionItem> actions = new ArrayList <ActionItem> ();

	/**
	 * Number of rows added so far; it also serves as the next row's position.
	 */
	public int itemCount;
	public boolean animateTrack;
	public boolean actionSelected;
	// 1 = grow from left, 2 = grow from right, 3 = grow from center, 4 = chosen by anchor position
	public int animationMode;

	public QuickAction(Context context) 
	{
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// setup the animation
		trackAnimation = AnimationUtils.loadAnimation(context, R.anim.rail);
		// The curve is 1.2 - (1.55t - 1.1)^2: about -0.01 at t=0, a peak of 1.2 near t=0.71 and
		// about 1.0 at t=1, so the track overshoots before it settles.
		trackAnimation.setInterpolator(
				new Interpolator()
				{
			        @Override
			        public float getInterpolation(float t) 
			        {
		                float x = t * 1.55f - 1.1f;
		                x = 1.2f - x*x;
		                return x;
			        }
			    });
		
		// set contents
		inflateLayout(R.layout.quickaction);		

		this.animationMode = 4;			
		this.itemCount = 0;
		this.animateTrack = true;
	}

	public void addActionItem(ActionItem action) 
	{
		actions.add (action);
		
		String title = action.getTitle();
		Drawable icon = action.getIcon();
		
		// Captured before itemCount grows, so it equals this item's index in actions.
		final int position = itemCount;
		final int actionId = action.getActionId();
		
		View container = inflater.inflate(R.layout.action_item, null);
		ImageView img = (ImageView)container.findViewById(R.id.iv_icon);
		TextView text = (TextView)container.findViewById(R.id.tv_title);
		
		if (icon != null) 
		{
			img.setImageDrawable(icon);
		} else 
		{
			img.setVisibility(View.GONE);
		}
		
		if (title != null) 
		{
			text.setText(title);
		} else 
		{
			text.setVisibility(View.GONE);
		}
		
		container.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (listener != null) 
				{
					listener.onItemClick(QuickAction.this, position, actionId);
				}
				
				// A selected item keeps the popup open. Otherwise the dismissal is posted to the
				// view's queue, so it runs after this click handler returns.
				if (!getActionItem(position).isSelected()) 
				{
					actionSelected = true;
					
        			v.post(new Runnable() 
        			{
						@Override
						public void run() 
						{
							dismiss();
						}
					});
        		}
				
			}
		});
		
		container.setFocusable(true);
		container.setClickable(true);
		
		// Rows are inserted at itemCount + 1, so the first lands at index 1; tracks must already
		// hold a child at index 0, or addView throws.
		tracks.addView(container, itemCount + 1);
		itemCount ++;
	}
	
	public void setAnimateTrack(boolean animateTrack) 
	{
		this.animateTrack = animateTrack;
	}
	
	public void setAnimationMode(int animationMode) 
	{
		this.animationMode = animationMode;
	}
					
	/**
	 * arrowPos is the left edge of an arrow centred on requestedX. Mode 4 splits the screen into
	 * quarters: with a width of 1080, an arrowPos up to 270 grows from the left, 271 to 809 from
	 * the centre, and 810 and up from the right. onTop picks the pop-up variant over the pop-down
	 * one; modes other than 1 to 4 leave the style unchanged.
	 */
	public final void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) 
	{
		int arrowPos = requestedX - arrowUp.getMeasuredWidth()/2;
		
		switch (animationMode) 
		{
		case 1:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
					
		case 2:	
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
					
		case 3:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
					
		case 4:
			if (arrowPos <= screenWidth / 4) 
			{
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) 
			{
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else 
			{
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
					
			break;
		}
	}
	
	public void setListener(OnActionItemClickListener listener) 
	{
		this.listener = listener;
	}

	/**
	 * Replaces the content view and rebinds tracks and both arrows from it; all later lookups use
	 * these fields.
	 */
	public void inflateLayout(int id)
	{
		this.contentView = (ViewGroup)inflater.inflate(id, null);
		this.tracks = (ViewGroup) contentView.findViewById(R.id.tracks);
		this.arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		this.arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);

		this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setContentView(contentView);
	}
	
	public void showAtAnchor(View anchor, boolean onTop) 
	{
		preShow();
		
		this.actionSelected = false;

		int xPos, yPos, requestedX = 0;
		boolean showOnTop = true;
		
		// anchor information
		int[] anchorLoc = new int[2];
		anchor.getLocationOnScreen(anchorLoc);
		final Rect anchorRect = new Rect(
				anchorLoc[0], anchorLoc[1], anchorLoc[0] + anchor.getWidth(), 
				anchorLoc[1] + anchor.getHeight());

		// content information
		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();
				
		// screen information
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();

		// The popup is centred on the screen whatever the anchor's position: a width of 1080 and
		// content of 600 give xPos 240.
		xPos = (screenWidth - rootWidth) / 2;

		requestedX = anchorRect.centerX();
		
		int dyTop = anchorRect.top;
		yPos = dyTop - rootHeight;
		
		// With onTop the popup stays above the anchor even where it does not fit.
		if (!onTop && rootHeight > dyTop)
		{
			// not enough room above the anchor, show below it
			yPos = anchorRect.bottom;
			showOnTop = false;
		}
		
		// The arrow offset is relative to the popup's left edge: an anchor centre of 500 with xPos
		// 240 gives 260. arrow_down is used when the popup sits above the anchor.
		showArrow(((showOnTop) ? R.id.arrow_down : R.id.arrow_up), requestedX - xPos);
		applyAnimationStyle(screenWidth, requestedX, showOnTop);
		
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		if (animateTrack) tracks.startAnimation(trackAnimation);
	}
	
	/**
	 * The width comes from arrowUp for either arrow. The hidden arrow is INVISIBLE, not GONE, so
	 * it still takes its layout space.
	 */
	public final void showArrow(int whichArrow, int requestedX) 
	{
		final View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;
		final int arrowWidth = arrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centres the arrow on requestedX: 260 with a 40 px arrow gives a margin of 240.
		param.leftMargin = requestedX - arrowWidth / 2;
		hideArrow.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onDismiss() 
	{
	}
	
	/**
	 * Listener for item click
	 */
	public interface OnActionItemClickListener 
	{
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}
	
	public ActionItem getActionItem(int index) 
	{
		return actions.get(index);
	}
}
