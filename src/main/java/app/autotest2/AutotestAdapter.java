/*
 * Backs an expandable list in which each group is a TableDefinition and its children are that
 * table's parameters, with parameter 154 left out of the children and shown instead as the group's
 * check box. Choices made in the rows are written straight into the shared TableDefinition and
 * ParameterDefinition objects: the box sets the table's enabled flag and parameter 154's selected
 * value, and each spinner sets its parameter's selectedValue. Without a listener the box and
 * spinners are disabled and expand or collapse events go nowhere else.
 */
package app.autotest2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import autotest2.ParameterDefinition;
import autotest2.ParameterDefinition.ValueDefinition;
import autotest2.TableDefinition;
import si.melnerix.apat.R;

/**
 * Autotest editor rows: a group per test with a box for its enabled state, a child per parameter
 * with the values the firmware offers. With no listener the rows are read-only.
 */
public class AutotestAdapter extends BaseExpandableListAdapter {
    /** The parameter holding a test's enabled state; it is shown as the group box. */
    private static final int ENABLED_PARAMETER_ID = 154;

    /**
     * Elements are cast to TableDefinition on use; the adapter edits these objects in place, so
     * the caller sees the changes without any save step.
     */
    private final List groups;
    /**
     * Passed to getValuesForVersion, so each spinner offers only the values for this firmware.
     */
    private final double firmwareVersion;
    private final Activity activity;
    private final DrateRexFragment2.GroupListener listener;
    private final LayoutInflater inflater;

    public AutotestAdapter(List groups, double firmwareVersion, Activity activity, DrateRexFragment2.GroupListener listener) {
        this.groups = groups;
        this.firmwareVersion = firmwareVersion;
        this.activity = activity;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
    }

    private boolean isEditable() {
        return listener != null;
    }

    /**
     * Rebuilt on every call so getChildrenCount and getChild index the same filtered order: values
     * A, 154, B give child 0 = A and child 1 = B.
     */
    private List<ParameterDefinition> getParameters(int groupPosition) {
        List<ParameterDefinition> parameters = new ArrayList<>();
        for (Object o : ((TableDefinition) groups.get(groupPosition)).getValueList()) {
            ParameterDefinition p = (ParameterDefinition) o;
            if (p.newMoParameterId != ENABLED_PARAMETER_ID) {
                parameters.add(p);
            }
        }
        return parameters;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getParameters(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getParameters(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are only positions, unique within a group, which is why hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.autotest_editor_group_row, parent, false);
        }
        final TableDefinition table = (TableDefinition) groups.get(groupPosition);
        ((TextView) v.findViewById(R.id.autotestEditorGroupName)).setText(DrateRexFragment2.resIdForName(table.name));

        CheckBox enabledBox = (CheckBox) v.findViewById(R.id.autotestEditorGroupEnabled);
        // The listener of a recycled row must not see the state of the row it is bound to now.
        enabledBox.setOnCheckedChangeListener(null);
        enabledBox.setChecked(table.isEnabled());
        // A read-only list still shows the enabled state; it just cannot be changed.
        enabledBox.setEnabled(isEditable());
        enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flag and parameter 154 are kept in step; a table without parameter 154 only gets
                // its flag changed.
                table.setEnabled(isChecked);
                ParameterDefinition enabledParameter = table.findValueByParameterId(ENABLED_PARAMETER_ID);
                if (enabledParameter != null) {
                    selectValue(enabledParameter, isChecked ? "1" : "0");
                }
            }
        });
        return v;
    }

    /** Selects the value of parameter whose index is index, when there is one. */
    private static void selectValue(ParameterDefinition parameter, String index) {
        for (Object o : parameter.getValues()) {
            ValueDefinition value = (ValueDefinition) o;
            if (value.index.equals(index)) {
                parameter.selectedValue = new ValueDefinition(value);
                return;
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.autotest_editor_child_row, parent, false);
        }
        final ParameterDefinition parameter = (ParameterDefinition) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.autotestEditorParameterName)).setText(parameter.name);

        // choices and labels are filled in the same loop, so a spinner position indexes both
        // lists.
        final List<ValueDefinition> choices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int selected = 0;
        for (Object o : parameter.getValuesForVersion(firmwareVersion)) {
            ValueDefinition value = (ValueDefinition) o;
            // selected ends as the position of the current value, e.g. indexes "0", "2", "5" with
            // "5" chosen give 2; no selection or no match leaves 0, the first choice.
            if (parameter.selectedValue != null && value.index.equals(parameter.selectedValue.index)) {
                selected = choices.size();
            }
            choices.add(value);
            labels.add(value.value + " " + value.unit);
        }

        Spinner spinner = (Spinner) v.findViewById(R.id.autotestEditorParameterValue);
        // Cleared before the adapter and selection change so a listener left from the recycled
        // row's earlier parameter cannot receive them.
        spinner.setOnItemSelectedListener(null);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, labels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // An empty spinner gets no selection call.
        if (!choices.isEmpty()) {
            spinner.setSelection(selected);
        }
        spinner.setEnabled(isEditable());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ValueDefinition value = choices.get(position);
                // The index check keeps a report of the already chosen value from replacing
                // selectedValue; a parameter with no selection takes whichever choice the spinner
                // reports.
                if (parameter.selectedValue == null || !value.index.equals(parameter.selectedValue.index)) {
                    parameter.selectedValue = new ValueDefinition(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return v;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Forwarded only when editable; a read-only list tells no one.
        if (listener != null) {
            listener.onGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        if (listener != null) {
            listener.onGroupCollapsed(groupPosition);
        }
    }
}
