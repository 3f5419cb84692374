/*
 * Text view that applies a cached asset typeface named by the first styleable attribute. It can
 * also take its initial text from a second attribute as an HTML string, which it converts with
 * HtmlUtil before display.
 */
package mmo.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import app.util.HtmlUtil;

import si.melnerix.apat.R;

/*****************************************************
 * TextView with a custom typeface loaded from assets
 * 
 */

public class TextViewEx extends TextView
    {
    /**
     * Kept per class, so it does not share entries with the EditTextEx cache.
     */
    public static HashMap typefaces = new HashMap();

    public TextViewEx(Context context, AttributeSet attrs)
	{
	super(context, attrs);

	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewEx);
	String ttf = a.getString(0);
	if (ttf != null) loadTypeface(context, ttf);
	
	// Read before recycle, because a TypedArray must not be used after it is recycled.
	String html= a.getString(1);
	a.recycle();
	if (html!=null)
	    {
	    // This runs after the super constructor, so it replaces any plain text set in XML with the
	    // converted HTML.
	    setText(HtmlUtil.fromHtml(html));
	    }
	}

    public void loadTypeface(Context context, String ttf)
	{
	// check if already in hash
	if (!typefaces.containsKey(ttf))
	    {
	    // load new typeface
	    Typeface typeface = Typeface.createFromAsset(context.getAssets(), ttf);
	    typefaces.put(ttf, typeface);
	    }
	setTypeface((Typeface) typefaces.get(ttf));
	}
    }
