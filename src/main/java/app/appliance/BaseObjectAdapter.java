/*
 * Binds a list of BaseObject items to rows inflated from baseobjec_listrow, each showing an icon,
 * a caption and a check box. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag. It picks the icon by matching the item's id against the BaseObjectType values, and hides
 * the check box for the id held in ElementListDialog.qrBaseObjectId.
 */
package app.appliance;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.ElementListDialog;

import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.apat.R;

import app.tree.BaseObjectType;

public class BaseObjectAdapter extends ArrayAdapter {

    public Activity activity;
    /**
     * getView reads each row's BaseObject from this reference by position rather than through
     * getItem.
     */
    public List items;
    /**
     * Inflater of this adapter's own activity.
     */
    public LayoutInflater inflater = null;

    public BaseObjectAdapter(Activity a, List i) {

        super(a, R.layout.baseobjec_listrow, i);
        activity = a;
        items = i;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    public static class ViewHolder {
        public ImageView elementImage;
        public TextView caption;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // Only a fresh row is inflated and searched with findViewById; a recycled row already
        // carries its ViewHolder as its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.baseobjec_listrow, null);

            ImageView elementImage = (ImageView) vi.findViewById(R.id.element_image);
            TextView caption = (TextView) vi.findViewById(R.id.objectCaption);
            CheckBox checkBox = (CheckBox)vi.findViewById(R.id.addMultipleCheckbox);

            holder = new ViewHolder();
            holder.caption = caption;
            holder.elementImage = elementImage;
            holder.checkBox = checkBox;
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Reset on every bind because a recycled row may still have its check box hidden from an
        // earlier item.
        holder.checkBox.setVisibility(View.VISIBLE);
        
        
        // Setting all values in listview
        BaseObject o =(BaseObject)items.get(position);
        
        int objectId = o.getId();

        if(objectId == ElementListDialog.qrBaseObjectId){
            holder.checkBox.setVisibility(View.GONE);
        }

        // Linear search over all BaseObjectType values; eType stays null when no type has this id.
        BaseObjectType eType = null;
        for(BaseObjectType type : BaseObjectType.values()){
            if(type.getId() == objectId){
                eType = type;
                break;
            }
        }

        int iconId = 0;

        if (!(eType == null))
            iconId = eType.getIconResId();

        // A missing type and a type whose icon id is 0 both fall back to element_unknown.
        if (iconId == 0) {
            holder.elementImage.setImageResource(R.drawable.element_unknown);
        } else {
            holder.elementImage.setImageResource(iconId);
        }
        holder.caption.setText(o.getCaption());

        return vi;
    }
}
