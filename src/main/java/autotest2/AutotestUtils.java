/*
 * Converts between test-code rows, which are semicolon-separated strings starting
 * "F;type;subtype", and the TableDefinition and ParameterDefinition model built from the XML
 * definitions. parseDefinitions and parseDefinition match each row to an XML table and turn every
 * cell into a new ParameterDefinition whose selectedValue holds the looked-up index and the raw
 * cell. buildFunctionString and findValuePair go the other way, mapping the characters of a
 * compact code string through a table's value lists. The other helpers wrap name/value pairs into
 * MSA records or fixed-width padded records. Every method is static; the only shared state is the
 * letterValues map.
 */
package autotest2;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AutotestUtils {

    public static HashMap letterValues = new HashMap() {{
        put("A", 9);
        put("B", 10);
        put("C", 11);
        put("D", 12);
        put("E", 13);
        put("F", 14);
        put("G", 15);
        put("H", 16);
        put("I", 17);
        put("J", 18);
        put("K", 19);
    }};

    /**
     * Si paketē nonēmuma [name, value] pārveido par ieraksta msaEntry[]
     *
     * @param list Rezultājkopa
     * @return List<String> un katras vērtība ir puskolu atdalītu rakstzīmju rinda
     */
    public static ArrayList toMsaEntries(ArrayList<Pair<String, String>> list) {
        // Numbering starts at 1 and rises per pair, so the second pair ("N", "V") becomes
        // "MSA;2;N\r{\rV}\r". Lines are separated by bare carriage returns.
        ArrayList<String> result = new ArrayList<>();
        int counter = 1;
        for (Pair p : list) {
            String s = "MSA;" + counter++ + ";" + p.first + "\r{\r" + p.second + "}\r";
            result.add(s);
        }
        return result;
    }

    /**
     * Each record is the name, padded with spaces to 17 characters unless
     * generateFileWithoutSymbols is set, then a NUL char, then the value padded on the right with
     * '0' to 41 characters, then another NUL. For example, ("AB", "12") gives "AB", 15 spaces,
     * NUL, "12", 39 zeros, NUL. Names or values already at or over the width are left as they are,
     * not truncated.
     */
    public static ArrayList toFixedWidthEntries(ArrayList<Pair<String, String>> list, boolean generateFileWithoutSymbols) {
        ArrayList<String> result = new ArrayList<>();
        for (Pair p : list) {
            StringBuilder s = new StringBuilder();
            int nameLength = ((String) p.first).length();
            s.append(p.first);
            if (!generateFileWithoutSymbols) {
                while (nameLength < 17) {
                    s.append(" ");
                    nameLength++;
                }
            }
            s.append((char) 0);
            s.append(p.second);
            int valueLength = ((String) p.second).length();
            while (valueLength < 41) {
                s.append("0");
                valueLength++;
            }
            s.append((char) 0);
            result.add(s.toString());
        }
        return result;
    }


    /**
     * Konvertē parmetra vārdu ierakstu MSA ierakstā
     */
    public static String formatMsaEntry(String name, String sb) {
        // Always numbered 0, unlike the running counter in toMsaEntries.
        return "MSA;0;" + name + "\r{\r" + sb + "}\r";
    }

    /**
     * Atgriež vērtību rindu nemainītu; funkcijas rinda netiek izmantota.
     *
     * @param function Funkcijas rinda
     * @param values   Vērtību rinda no pēdējās šūnas
     * @return Vērtību rinda
     */
    public static String takeSecond(String function, String values) {
        return values;
    }


    /**
     * Atrod un atgriež vērtības rādītāju (indeksu) definētā objekta vērtību virknē
     *
     * @param value        Meklējamā vērtība
     * @param tableDefinition Objekta definējumu tabula
     * @param assocId      ID
     * @return Indeksu
     */
    public static int indexOfValue(String value, TableDefinition tableDefinition, int assocId) {
        // Returns the position of the first ValueDefinition whose index equals value, within the
        // formatted values of the parameter at list position assocId (not its index field). When
        // nothing matches, the loop ends with index equal to the list size, which is reset to 0.
        // So a miss and a match at the first position both return 0.
        List<ParameterDefinition.ValueDefinition> list = ((ParameterDefinition) tableDefinition.getValues().get(assocId)).getValues();
        int index = 0;
        boolean found = false;
        Iterator<ParameterDefinition.ValueDefinition> i = list.iterator();
        while (i.hasNext() && !found) {
            if (i.next().index.equals(value)) {
                found = true;
            } else {
                index++;
            }
        }
        if (index >= list.size()) {
            index = 0;
        }
        return index;
    }


    /**
     * Atgriež vērtības indeksu no parametra vērtību saraksta
     *
     * @param valueIndex       Vērtības indekss parametrā
     * @param tableDefinition Tabula
     * @param parameterIndex   Parametra indekss
     * @return Vērtības indekss
     */
    public static String valueNameAt(int valueIndex, TableDefinition tableDefinition, int parameterIndex) {
        // Both valueIndex and parameterIndex are list positions, so out-of-range numbers throw
        // IndexOutOfBoundsException.
        return ((ParameterDefinition.ValueDefinition) ((ParameterDefinition) tableDefinition.values.get(parameterIndex)).getValues().get(valueIndex)).index;
    }


    /**
     * Sastāda funkcijas rindu saglabāšanai
     *
     * @param chars    Testkoda vērtības rakstzīmes
     */
    public static String buildFunctionString(int dataType, String chars, AutotestDefinitions definitions,  boolean newGenerationMoFile) {
        // Output starts with "F;type;subtype;". Outside copy mode, each character is a coded value
        // for the next parameter and is replaced by that parameter's value text, followed by ';'.
        // A ';' or ':' switches to copy mode, where characters are gathered verbatim until the
        // next ';' or ':', which emits them as one field. Text after an unterminated separator is
        // not emitted. For example, chars "12" on table 5/3 gives "F;5;3;" plus the value for code
        // '1' in parameter 1, ';', and the value for code '2' in parameter 2. With null chars,
        // only "F;type;subtype" is returned.
        boolean copy = false;
        StringBuilder function = new StringBuilder();
        StringBuilder text = new StringBuilder();

        TableDefinition type = definitions.findTable(dataType);
        if (chars != null) {
            char[] value = chars.toCharArray();
            function.append("F;");
            function.append(type.type);
            function.append(";");
            function.append(type.subtype);
            function.append(";");

            int length = value.length;
            int count = 0;
            for (char c : value) {
                // Pirmais bits izšķir, kad sāck kopēt no function
                if (copy) {
                    // Funkcijas pirmais bits izšķir, kad beidz kopēt
                    if (c == ';' || c == ':') {
                        function.append(text.toString());
                        text = new StringBuilder();
                        function.append(";");
                        count++;
                        copy = false;
                    } else {
                        text.append(c);
                    }
                } else {
                    if (c == ';' || c == ':') {
                        copy = true;
                    } else {
                        String selected;
                        int value1 = c;
                        // For data type 73 in new-generation files, the code point is lowered by
                        // one before lookup, so 'B' is looked up as 'A'.
                        if (newGenerationMoFile && dataType == 73) {
                            value1--;
                            c = (char) value1;
                        }
                        String textValue = String.valueOf((char) value1);

                        // A table with no parameters still gets an empty field (";") for each
                        // character, keeping the count of fields.
                        if (type.getValues().size() > 0) {
                            // count+1 offsets the lookup, so the first coded character uses the
                            // second parameter in the list. Each copied field also advances count.
                            List<ParameterDefinition.ValueDefinition> values = ((ParameterDefinition) type.getValues().get(count + 1)).getValues();
                            // Type 73 appends the (shifted) character itself instead of a
                            // looked-up value.
                            if (dataType != 73) {
                                selected = "";
                                for (ParameterDefinition.ValueDefinition vd : values) {
                                    // For type 78, the field at count 2 keeps the raw character.
                                    // continue skips the index comparison, so a matching entry
                                    // cannot overwrite it.
                                    if (dataType == 78 && count == 2) {
                                        selected = textValue;
                                        continue;
                                    }
                                    // There is no break, so if several entries share an index the
                                    // last one wins. If none match, the field is empty.
                                    if (vd.index.equals(textValue)) {
                                        selected = vd.value;
                                    }
                                }
                                textValue = selected;
                            }

                            function.append(textValue);
                        }

                        count++;

                        function.append(";");
                    }
                }
            }
            String value1 = function.toString();
            // Drops the ';' after the last field. For an empty chars string, this removes the ';'
            // after subtype, giving "F;type;subtype".
            return value1.substring(0, value1.length() - 1);
        } else {
            function.append("F;");
            function.append(type.type);
            function.append(";");
            function.append(type.subtype);
            return function.toString();
        }
    }

    /**
     * Atrod vārdu pēc tā vērtībām
     *
     * @param p Parametrs
     * @param value          Meklējamā vērtība
     * @param unformatted    Svarīga nozīme, ja meklē konkrēto vērtību, nevis formatēto
     */
    public static String findValueName(ParameterDefinition p, String value, boolean unformatted) {
        // Returns the index of the first entry whose value text equals value exactly, or "" when
        // none does. unformatted switches to rawValues, where m and M have been stripped.
        List<ParameterDefinition.ValueDefinition> vList;

        if (!unformatted) vList = p.getValues(); else vList = p.getRawValues();

            for (ParameterDefinition.ValueDefinition e : vList) {
                if (e.value.equals(value)) return e.index;
            }

        return "";
    }


    public static String findValueNameWithSuffix(ParameterDefinition p, String value, boolean unformatted) {
        List<ParameterDefinition.ValueDefinition> vList;

        if (!unformatted) vList = p.getValues(); else vList = p.getRawValues();

        for (ParameterDefinition.ValueDefinition e : vList) {
            if (e.value.equals(value)) return e.index;
        }

        // mēģina vēlreiz ar pievienotu 0
        value += "0";
        for (ParameterDefinition.ValueDefinition e : vList) {
            if (e.value.equals(value)) return e.index;
        }

        return "";
    }

    /**
     * Atrod vērtību un mērvienību parametra nepieciešamajam indeksam.
     *
     * @param objecttype Testkoda objekts
     * @param i          Parametra indekss
     * @param c          Parametra vērtību indekss
     * @return Vērtības un mērvienības pāris
     */
    public static ValueInfo findValuePair(int objecttype, int i, char c, AutotestDefinitions definitions, boolean newGenerationMoFile ) {
        // Compares against raw values, so value text is stripped of m/M. It returns the value and
        // unit of the entry whose index equals the (possibly shifted) character. The pair is empty
        // when the table has no parameters or nothing matches.
        int value = c;
        TableDefinition testcode = definitions.findTable(objecttype);
        if (newGenerationMoFile && objecttype == 73) {
            value--;
            c = (char) value;
        }
        String valueStr = String.valueOf((char) value);

        if (testcode == null) {
            return new ValueInfo("", "");
        }

        if (testcode.getValues().size() > 0) {
            // Same count+1 offset as buildFunctionString: position i maps to parameter i+1.
            List<ParameterDefinition.ValueDefinition> values = ((ParameterDefinition) testcode.getValues().get(i + 1)).getRawValues();
            for (ParameterDefinition.ValueDefinition s : values) {
                if (s.index.equals(valueStr)) {
                    return new ValueInfo(s.value, s.unit);
                }
            }
        }

        return new ValueInfo("", "");
    }


    /**
     * Atgriež šūnas vērtību tieši, ja tabulā ir 4 parametri un parametra ID ir 225,
     * citādi meklē vērtības indeksu parametrā
     *
     * @param chars              Testkoda nepieciešamās vērtības rakstzīmes
     * @param table Testkoda,tabulas objekts sadaļas
     * @param i                  Parametra rādītājs
     * @return Šūnas vērtība vai vērtības indekss
     */
    public static String resolveValue(String[] chars, TableDefinition table, int i, ParameterDefinition tableElement) {
        // i indexes into chars (a cell position), while the decision depends on the table having
        // exactly four parameters.
        if (table.values.size() == 4 && tableElement.newMoParameterId == 225) {
            return chars[i];
        }
        return findValueName(tableElement, chars[i], false);
    }


    /**
     * Splits on each CR or LF separately, so "\r\n" yields an empty entry between them. That entry
     * has fewer than three cells, is logged, and is skipped through the catch.
     * NumberFormatException is an IllegalArgumentException, so non-numeric type cells are also
     * skipped rather than aborting. A row with no matching XML table stops parsing, returning
     * status -1 and the rows built so far; otherwise status is 0.
     */
    public static ParseResult parseDefinitions(String messageString, List<TableDefinition> definitions) {
        String[] entries = messageString.split("[\r\n]");
        List<TableDefinition> builtDefinitions = new ArrayList<>();
        int result = -1;

        for (String entry : entries) {
            TableDefinition tableDefinition = null;
            try {
                tableDefinition = parseDefinition(entry, definitions);
                if (tableDefinition == null) {
                    Log.e("APAT/:Autotest", "Error finding one of the functions in autotest definitions: " + entry + "xmlDefinition: " + tableDefinition);
                    result = -1;
                    return new ParseResult(builtDefinitions, result);
                } else {
                    builtDefinitions.add(tableDefinition);
                }
            } catch (IllegalArgumentException ex) {
                Log.e("APAT/:Autotest", ex.getMessage());
                Log.e("APAT/:Autotest", "Error finding one of the functions in autotest definitions: " + entry + "xmlDefinition: " + tableDefinition);
            }
        }
        result = 0;
        return new ParseResult(builtDefinitions, result);
    }


    /**
     * Pahapa testkodā norādīto objektu definējumus ar tabulā pieejamiem
     *
     * @param row         Viena no rindām vai data paketes elementiem
     * @param definitions xml faila informācija
     */
    public static TableDefinition parseDefinition(String row, List<TableDefinition> definitions) {
        // cells[0] is not read; cells[1] is the type and cells[2] the subtype. For type 8 the
        // subtype is ignored and the first table of type 8 wins. Returns null when no XML table
        // matches, and a parameterless table when the row has exactly three cells.
        String[] cells = row.split(";");
        if (cells.length < 3) {
            throw new IllegalArgumentException("Problem parsing entry: " + row);
        }
        int type = Integer.parseInt(cells[1]);
        int sub = Integer.parseInt(cells[2]);

        TableDefinition xmlDefinition = null;
        for (TableDefinition d : definitions) {
            if (type == 8) {
                if (d.type == type) {
                    xmlDefinition = d;
                    break;
                }
            } else if (d.type == type && d.subtype == sub) {
                xmlDefinition = d;
                break;
            }
        }
        if (xmlDefinition == null) return null;
        if (cells.length > 3) {
            // The result has id -1 and an empty name. XML parameters are walked by list position
            // i-1 alongside cell position k.
            TableDefinition definition = new TableDefinition(type, sub, -1, "");
            for (int i = 1, k = 3; k < cells.length; i++, k++) {
                ParameterDefinition parameterDefinition = (ParameterDefinition) xmlDefinition.values.get(i - 1);
                // parametrs 154 šūnu neaizņem: nākamais parametrs lasa to pašu šūnu
                if (parameterDefinition.newMoParameterId == 154) {
                    // Example: XML parameters [A, 154, B] with row "F;t;s;x;y". A takes x; then i
                    // advances past 154 while k stays, so B takes y.
                    k--;
                    continue;
                }
                String parameterName = parameterDefinition.name;
                String unit = parameterDefinition.unit;
                ParameterDefinition value;
                // The copy keeps the name, unit and position i. Its dataType is the static
                // idCounter, its newMoParameterId is -1, and its sigmaTestCode is empty.
                value = new ParameterDefinition(parameterName, unit, ParameterDefinition.idCounter, i, -1, "");
                String formattedValue;
                // Type 4 rows keep the cell text. Type 8 with subtype 4 or 0 goes through
                // resolveValue. All other types map the cell's value text to its index name, and a
                // type 10 parameter with id 66 is always given "1".
                if (xmlDefinition.type == 4) {
                    formattedValue = cells[k];
                } else if (xmlDefinition.type == 8 && (xmlDefinition.subtype == 4 || xmlDefinition.subtype == 0)) {
                    formattedValue = resolveValue(cells, xmlDefinition, k, parameterDefinition);
                } else {
                    formattedValue = findValueName(parameterDefinition, cells[k], false);


                    if (xmlDefinition.type == 10 && parameterDefinition.newMoParameterId == 66) {
                        formattedValue = "1";
                    }
                }

                // The parameter is added whether or not a name was found. An empty index in
                // selectedValue means the cell matched no entry, while value always holds the raw
                // cell.
                if (formattedValue.length() != 0) {
                    value.selectedValue = new ParameterDefinition.ValueDefinition(formattedValue, cells[k], unit, true, "");
                    definition.addValue(value);
                } else {
                    value.selectedValue = new ParameterDefinition.ValueDefinition(formattedValue, cells[k], unit, true, "");
                    definition.addValue(value);
                }
            }
            return definition;
        } else {
            return new TableDefinition(type, sub, -1, "");
        }

    }

    /**
     * status is 0 when every row was handled and -1 when a row had no matching XML table.
     * definitions holds the tables built up to that point.
     */
    public static class ParseResult {
        public List definitions;
        public int status = -1;

        public ParseResult(List definitions, Integer status) {
            this.definitions = definitions;
            this.status = status;
        }
    }


    /**
     * findValuePair fills code with the entry's value text and description with its unit.
     */
    public static class ValueInfo {
        public String code;
        public final String description;

        public ValueInfo(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }

}
