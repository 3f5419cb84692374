/*
 * Shows the visible values of one database parameter as rows, each with a caption, a checkbox and
 * a delete button, and tracks which rows are checked. The parameter is looked up by id once at
 * construction. Every removal calls removeVirtualValue and then saveManipulatedValues, after which
 * items can be refilled from getVisibleValues by reloadItems or by the row delete dialog. Checked
 * nodes are kept in a lazily created selection list, which getView reads to restore checkbox state
 * on recycled rows and which deleteSelected consumes.
 */
package app.fileimport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.BaseSimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;

public class SelectionFromFileAdapter extends BaseAdapter {


    public String logTag = "SLFFAdapter";
    public Activity activity;
    public final DataBaseParameter parameter;
    public List items;
    /**
     * Null until getSelected first runs; deleteSelected iterates this field directly, so it relies
     * on getSelected having been called before.
     */
    public ArrayList selectedItems;
    public int parameterId;
    public LayoutInflater inflater = null;

    /**
     * Holder keeping references to the caption, delete button and checkbox views of a list row.
     */
    public class SelectionRowHolder {
        public TextView caption;
        public Button deleteButton;
        public CheckBox checkBox;
    }

    public SelectionFromFileAdapter(Activity a, List dataSource, int parameterId) {
        activity = a;
        items = dataSource;
        this.parameterId = parameterId;
        // Fetched once; every delete and reload in this adapter goes through this same parameter
        // object.
        parameter = InterLayerBase.getInterLayer().getDataBaseParametersForPAT().getById(parameterId);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes every node currently in items from the parameter and then saves once; any exception
     * is logged and reported as false. items itself is not refreshed here, so reloadItems is
     * needed afterwards.
     */
    public boolean deleteItems() {
        try {
            for (Object ob : items) {
                // Each element is cast to SimpleNode; an element of another type throws
                // ClassCastException, which the catch below logs.
                RawBaseDataSetObject rbo = (SimpleNode) ob;
                parameter.removeVirtualValue(rbo.getId());
            }
            parameter.saveManipulatedValues();
            return true;
        } catch (Exception error) {
            Log.e(logTag, "Error deleting elements:" + error.getMessage());
            return false;
        }
    }

    /**
     * Works like deleteItems but only on the checked nodes, and clears the selection only after
     * the save succeeds; if an exception occurs the selection is kept.
     */
    public boolean deleteSelected() {
        try {
            for (Object ob : selectedItems) {
                RawBaseDataSetObject rbo = (SimpleNode) ob;
                parameter.removeVirtualValue(rbo.getId());
            }
            parameter.saveManipulatedValues();
            selectedItems.clear();
            return true;
        } catch (Exception error) {
            Log.e(logTag, "Error deleting elements:" + error.getMessage());
            return false;
        }
    }

    public ArrayList getSelected() {
        if (selectedItems == null) {
            selectedItems = new ArrayList();
        }
        return selectedItems;
    }

    public void reloadItems() {
        items.clear();
        // Refills the same list object the caller passed in rather than replacing it.
        items.addAll(parameter.getVisibleValues());
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        SelectionRowHolder tag;
        // Listeners are attached only when a row is first created, so instead of capturing
        // position they read the bound position from the view tags set below on every bind.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.selection_from_file_listrow, null);
            tag = new SelectionRowHolder();
            tag.caption = (TextView) vi.findViewById(R.id.parameterCaption);
            tag.deleteButton = (Button) vi.findViewById(R.id.selection_from_file_del_button);
            tag.deleteButton.setOnClickListener(new View.OnClickListener() { //Delete button
                public void onClick(View v) {
                    // The tag holds an Integer set from position at bind time; the cast unboxes
                    // it.
                    final int mPosition = (int) v.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.delete_item);
                    builder.setPositiveButton(activity.getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The node removed is taken from a fresh getVisibleValues call
                                    // at the tapped index; after saving, items is rebuilt from the
                                    // visible values and the list redrawn.
                                    RawBaseDataSetObject rbo = (SimpleNode) parameter.getVisibleValues().get(mPosition);
                                    parameter.removeVirtualValue(rbo.getId());
                                    parameter.saveManipulatedValues();
                                    items.clear();
                                    items.addAll(parameter.getVisibleValues());
                                    notifyDataSetChanged();
                                }
                            });
                    builder.setNegativeButton(activity.getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            tag.checkBox = (CheckBox) vi.findViewById(R.id.selectedParams_checkBox);
            tag.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int mPosition = (int) buttonView.getTag();
                    SimpleNode node = (SimpleNode) items.get(mPosition);
                    if (isChecked) {
                        // The contains check keeps a node from being added twice when the same box
                        // is checked again.
                        if (!getSelected().contains(node)) {
                            getSelected().add(node);
                        }
                    } else {
                        getSelected().remove(node);
                    }
                }
            });
            // Besides the holder, each view is also stored under its own id key so it can be
            // fetched from the row by key.
            vi.setTag(tag);
            vi.setTag(R.id.parameterCaption, tag.caption);
            vi.setTag(R.id.selection_from_file_del_button, tag.deleteButton);
            vi.setTag(R.id.selectedParams_checkBox, tag.checkBox);
        } else {
            tag = (SelectionRowHolder) vi.getTag();
        }
        // Tags are updated before setChecked, because setChecked on a recycled row can fire the
        // listener. The listener then reads the new position, and since the checked state is taken
        // from the selection, it only re-adds or removes the same node, which changes nothing.
        tag.checkBox.setTag(position);
        tag.deleteButton.setTag(position);
        if (getSelected().contains(items.get(position))) {
            tag.checkBox.setChecked(true);
        } else {
            tag.checkBox.setChecked(false);
        }
        // The caption comes from the node at this position in items, which must hold SimpleNode
        // instances.
        BaseSimpleNode value = (SimpleNode) items.get(position);
        tag.caption.setText(value.getCaption());
        return vi;
    }
}
