/*
 * One table of parameters keyed by type and subtype. It serves both as an XML definition with id
 * and name and as a parsed test-code row with id -1. toRecordString renders an enabled table back
 * into a carriage-return-terminated "F;type;subtype;..." row, choosing by type whether fields
 * carry the selected index or value. Rendering, lookup and getValueList all go through
 * getSortedValues, which rebuilds the shared sortedValues list from values in index order on each
 * call.
 */
package autotest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Ieraksts vērtību definējumu tabulā
 * Izvēlne pēc testkoda apakštipa
 */
public class TableDefinition {
    public int type;
    public int subtype;
    public int id;
    public String name;
    public List values;
    public List sortedValues;

    public boolean enabled = false;

    public TableDefinition(int type, int subtype, int id, String name) {
        this.type = type;
        this.subtype = subtype;
        this.id = id;
        this.name = name;

        values = new LinkedList<ParameterDefinition>();
        sortedValues = new LinkedList<ParameterDefinition>();

    }


    /**
     * Parameters with id 154 are left out; id 225 writes the selected index and the rest write the
     * selected value. Every included parameter needs a non-null selectedValue. With no parameters,
     * the final deleteCharAt removes the ';' after subtype.
     */
    public final void appendCodesRecord(StringBuilder sb) {
        sb.append("F;");
        sb.append(type);
        sb.append(";");
        sb.append(subtype);
        sb.append(";");
        for (Object m: getSortedValues()) {
            ParameterDefinition p = (ParameterDefinition) m;
            if (p.newMoParameterId == 154){
                continue;
            }
            if (p.newMoParameterId == 225){
                sb.append(p.selectedValue.index);
                sb.append(";");
            } else {
                sb.append(p.selectedValue.value);
                sb.append(";");
            }
        }
        sb.deleteCharAt(sb.length()-1);
        sb.append("\r");
    }

    /**
     * Every field is the selected index, with 154 parameters skipped as in the codes record.
     */
    public final void appendNamesRecord(StringBuilder sb) {
        sb.append("F;");
        sb.append(type);
        sb.append(";");
        sb.append(subtype);
        sb.append(";");
        for (Object m: getSortedValues()) {
            ParameterDefinition p = (ParameterDefinition) m;
            if (p.newMoParameterId == 154) {
                continue;
            }
            sb.append(p.selectedValue.index);
            sb.append(";");
        }
        sb.deleteCharAt(sb.length()-1);
        sb.append("\r");
    }

    public void addValue(ParameterDefinition param) {
        values.add(param);
    }

    public List getValues() {
        return values;
    }

    /**
     * Returns the first parameter in index order with that id, or null.
     */
    public ParameterDefinition findValueByParameterId(int parameterId) {
        List<ParameterDefinition> p = getSortedValues();
        for (ParameterDefinition pd: p) {
            if (pd.newMoParameterId == parameterId) {
                return pd;
            }
        }
        return null;
    }

    public List getSortedValues() {
        // Clearing and refilling means a list returned earlier changes when this is called again;
        // values itself stays in insertion order.
        sortedValues.clear();
        sortedValues.addAll(values);
        Collections.sort(sortedValues);
        return sortedValues;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns "" when the table is disabled. Type 4 writes indexes, type 8 the codes format, and
     * the rest write values. For example, an enabled table 5/2 with parameters at index 2 (value
     * "B") and index 1 (value "A") gives "F;5;2;A;B\r".
     */
    public String toRecordString() {
        String result = "";
        if (enabled) {
            StringBuilder s = new StringBuilder();
            if (type == 4) {
                appendNamesRecord(s);
            } else if (type == 8) {
                appendCodesRecord(s);
            }
            else {
                s.append("F;");
                s.append(type);
                s.append(";");
                s.append(subtype);
                s.append(";");
                for(Object m: getSortedValues()) {
                    ParameterDefinition p = (ParameterDefinition)m;
                    if (p.newMoParameterId == 154) {
                        continue;
                    }
                    s.append(p.selectedValue.value);
                    s.append(";");
                }
                s.deleteCharAt(s.length()-1);

                s.append("\r");
            }
            result = s.toString();
        }
        return result;
    }

    /**
     * A fresh ArrayList, unaffected by later rebuilds of sortedValues.
     */
    public ArrayList getValueList() {
        ArrayList list = new ArrayList();
        for(Object m: getSortedValues()) {
            ParameterDefinition p = (ParameterDefinition)m;
            list.add(p);
        }
        return list;
    }

    /**
     * Each parameter is deep-copied into a new ArrayList. sortedValues is copied separately, so
     * its entries are distinct objects from those in the copied values.
     */
    public TableDefinition(TableDefinition parent) {
        super();

        this.type = parent.type;
        this.subtype = parent.subtype;
        this.id = parent.id;
        this.name = parent.name;
        this.enabled = parent.enabled;

        this.values = new ArrayList<>();
        this.sortedValues = new LinkedList();

        for (Object element: parent.values) {
            this.values.add(new ParameterDefinition((ParameterDefinition) element));
        }

        for (Object element: parent.sortedValues) {
            this.sortedValues.add(new ParameterDefinition((ParameterDefinition) element));
        }
    }
}
