/*
 * Edit field that takes a font file path from the first attribute of its styleable and applies
 * that asset typeface. Loaded typefaces are kept in a static map keyed by path, so each file is
 * read from assets once per process.
 */
package mmo.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;

import si.melnerix.apat.R;

/*****************************************************
* EditText with a custom typeface loaded from assets
*
*/

public class EditTextEx extends EditText
    {
	/**
	 * Shared by every instance and separate from the TextViewEx cache, so a font used by both
	 * classes is loaded twice.
	 */
	public static HashMap typefaces=new HashMap();

    public EditTextEx(Context context, AttributeSet attrs)
    	{
    	super(context, attrs);
    	
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.EditTextEx);
		// Index 0 is the first attribute of the styleable; when it is not set in XML this is null
		// and the default typeface stays.
		String ttf=a.getString(0);
		a.recycle();
		
		if (ttf!=null) loadTypeface(context,ttf);
    	}

    public void loadTypeface(Context context,String ttf)
    	{
    	//check if already in hash
    	if (!typefaces.containsKey(ttf))
    		{
    		//load new typeface
    		Typeface typeface=Typeface.createFromAsset(context.getAssets(),ttf);
    		typefaces.put(ttf,typeface);
    		}
    	
    	setTypeface((Typeface)typefaces.get(ttf));
    	}
    }
