/*
 * Describes one parameter of a table: its name, unit, position, ids and allowed values, each a
 * ValueDefinition. addValue fills two parallel lists, values with the text as given and rawValues
 * with every m and M removed, so lookups can match either form. selectedValue starts as the first
 * value added and callers may replace it. Parameters order by their index field through compareTo,
 * which TableDefinition's sorting relies on. The copy constructor duplicates both lists element by
 * element.
 */
package autotest2;

import java.util.LinkedList;
import java.util.List;

/**
 * Vērtību deklarācijas vienam parametram
 */
public class ParameterDefinition implements Comparable {
    /**
     * Static and not changed in this class; AutotestUtils.parseDefinition passes it as dataType.
     */
    public static int idCounter = 1;

    public int dataType;       //DataType
    public String unit;       //Unit
    public String name;       //Tekst
    public int index;         //Rādītājs
    public String sigmaTestCode; //SigmaTestCodeIndex
    public int newMoParameterId;

    public List values;
    public ValueDefinition selectedValue;
    public List rawValues; //Neformateetas vērtības, lai nekask kļūdā (100 vs 100m).


    public ParameterDefinition(String name, String unit, int dataType, int index, int newMoParameterId, String sigmaTestCode) {
        this.dataType = dataType;
        // A null unit becomes a single space, because the ValueDefinition constructor calls
        // unit.replace and would fail on null.
        if (unit == null) this.unit = " ";
        else  this.unit = unit;
        this.name = name;
        this.index = index;
        this.sigmaTestCode = sigmaTestCode;
        this.newMoParameterId = newMoParameterId;

        values = new LinkedList<ValueDefinition>();
        rawValues = new LinkedList<ValueDefinition>();
    }

    public void addValue(String index, String value, boolean showInEditor, String version) {
        values.add(new ValueDefinition(index, value, unit, showInEditor, version));
        // Only the first added value becomes the default selection, held as a separate object from
        // the list entry.
        if (values.size() == 1) {
            selectedValue = new ValueDefinition(index, value, unit, showInEditor, version);
        }

        //Tāpat saglabā neformatētās vērtības, lai nekļūdītu, piem (100 vs 100m)
        rawValues.add(new ValueDefinition(index, stripUnitLetters(value), unit, showInEditor, version));
    }

    /**
     * Orders by the index field; equal indexes compare as 0, so Collections.sort, being stable,
     * keeps their insertion order.
     */
    public int compareByIndex(ParameterDefinition o) {
        int result = 0;
        if (this.index > o.index) {
            result = 1;
        } else if (this.index == o.index) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public int compareTo(Object o) {
        return compareByIndex((ParameterDefinition) o);
    }


    public List getValues() {
        return values;
    }

    /**
     * Both branches drop entries hidden from the editor. Below 1.227, entries carrying any version
     * tag are also dropped. So at 1.2 a value tagged with a version is excluded, while at 1.3 it
     * is included.
     */
    public List getValuesForVersion(double version) {
        LinkedList<ValueDefinition> result = new LinkedList<>();
        if (version < 1.227) {
            for (ValueDefinition vd : (List<ValueDefinition>) values) {
                if (vd.shownInEditor) {
                    if (vd.version.isEmpty())
                        result.add(vd);

                }
            }
        } else {
            for (ValueDefinition vd : (List<ValueDefinition>) values) {
                if (vd.shownInEditor) {
                    result.add(vd);
                }
            }
        }
        return result;
    }

    public List getRawValues() {
        return rawValues;
    }


    /**
     * Removes m and M anywhere in the text, not only at the end. For example, "100m" becomes
     * "100".
     */
    public final String stripUnitLetters(String value) {
        String result = value.replace("m","");
        result = result.replace("M", "");

        return result;
    }


    @Override
    public String toString() {
        return "Parameter{" +
                "type=" + dataType +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", index=" + index +
                ", NewMOParameterId=" + newMoParameterId +
                ", selectedValue=" + selectedValue +
                ", valuesList=" + values +
                ", rawValuesList=" + rawValues +
                '}';
    }


    /**
     * The parent's selectedValue must be non-null, since the ValueDefinition copy constructor
     * reads its fields.
     */
    public ParameterDefinition(ParameterDefinition parent) {
        super();
        this.dataType = parent.dataType;
        this.unit = parent.unit;
        this.name = parent.name;
        this.index = parent.index;
        this.sigmaTestCode = parent.sigmaTestCode;
        this.newMoParameterId = parent.newMoParameterId;
        this.selectedValue = new ValueDefinition(parent.selectedValue);

        this.values = new LinkedList<ValueDefinition>();
        this.rawValues = new LinkedList<ValueDefinition>();

        for (ValueDefinition element: (List<ValueDefinition>)parent.values) {
            this.values.add(new ValueDefinition(element));
        }

        for (ValueDefinition element: (List<ValueDefinition>)parent.rawValues) {
            this.rawValues.add(new ValueDefinition(element));
        }
    }

    /**
     * Parametra vērtība no values kolekcijas
     * No xml definējuma
     */
    public static class ValueDefinition {
        /**
         * An allowed value: index is the code used in test-code rows, value the display text.
         * baseUnit is unit with k, M and m removed.
         */
        public String index;        //vērtības rādītājs
        public String value;        //vērtība
        public String unit;         //mērvienība
        public String baseUnit;                //Bāzes mērvienība
        public boolean shownInEditor = true;
        public String version = "";        //Vērtības versija

        public ValueDefinition(String index, String value, String unit, boolean showInEditor, String version) {
            this.index = index;
            if (version != null) {
                this.version = version;
            }
            this.value = value;
            this.unit = unit;
            this.shownInEditor = showInEditor;
            // Letters are removed anywhere in the unit, so "kV" gives "V" and "mA" gives "A". unit
            // must not be null.
            this.baseUnit = unit.replace("k","");
            this.baseUnit = this.baseUnit.replace("M", "");
            this.baseUnit = this.baseUnit.replace("m","");
        }

        @Override
        public String toString() {
            return "{" +
                    index +
                    '\'' + value + '\'' +
                    unit + '\'' +
                    shownInEditor +
                    '}';
        }
        /**
         * If the parent's version is null, the default "" is kept.
         */
        public ValueDefinition(ValueDefinition parent) {
            super();
            this.index = parent.index;
            this.value = parent.value;
            this.unit = parent.unit;
            this.baseUnit = parent.baseUnit;
            this.shownInEditor = parent.shownInEditor;

            if (parent.version != null)
                this.version = parent.version;
        }
    }



}
