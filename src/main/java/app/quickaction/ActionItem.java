/*
 * Data for one popup menu row: id, title, icon and a selected flag.
 */
package app.quickaction;

import android.graphics.drawable.Drawable;

public class ActionItem {
    public Drawable icon;
    public String title;
    public int actionId;
    /**
     * Stays false unless a caller sets it; QuickAction dismisses the popup after a click only when
     * this is false.
     */
    public boolean selected; 

    public ActionItem(int actionId, String title, Drawable icon) 
    {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    public int getActionId()
    {
    	return actionId;
    }
    
    public Drawable getIcon() 
    {
        return this.icon;
    }
 
    public String getTitle() 
    {
        return this.title;
    }

    public boolean isSelected()
    {
    	return this.selected;
    }
}
