/*
 * SAX content handler that turns the definitions XML into a TableDefinitionList. Element starts
 * create the current table, parameter or value context from attributes. Element ends attach them
 * upward: Value to the current parameter, Values to the current table, and TableProperties to the
 * list. It depends on that nesting, since each end event uses the object made by the most recent
 * matching start.
 */
package autotest2;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DefinitionHandler extends DefaultHandler {

    public String currentValueIndex;
    public StringBuilder textBuffer;
    public ParameterDefinition currentParameter;
    public TableDefinition currentTable;
    public TableDefinitionList definitions;
    public String tableExtra;
    public String currentVersion = "";

    public String showInEditor;

    public TableDefinitionList getDefinitions() {
        return definitions;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String text = new String(ch, start, length);
        textBuffer.append(text);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Elements are matched by localName, which needs a namespace-aware reader.
        if (localName.equals("TableProperties")) {
            definitions.addTable(currentTable);
        } else if (localName.equals("Values")) {
            currentTable.addValue(currentParameter);
        } else if (localName.equals("Value")) {
            // Any isShownInEditor value other than exactly "false" counts as shown.
            if (showInEditor.equals("false")) {
                currentParameter.addValue(currentValueIndex, textBuffer.toString(), false, currentVersion);
            } else {
                currentParameter.addValue(currentValueIndex, textBuffer.toString(), true, currentVersion);
            }
        }
    }

    @Override
    public void startDocument() {
        definitions = new TableDefinitionList();
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        textBuffer = new StringBuilder();
        if (localName.equals("TestCodeDataProperties")) {
        } else if (localName.equals("TableProperties")) {
            // TableProperties attributes are read by position: type, subtype, id and name, with
            // the fifth kept in tableExtra. Non-numeric text in the first three throws
            // NumberFormatException.
            currentTable = new TableDefinition(Integer.parseInt(attributes.getValue(0)), Integer.parseInt(attributes.getValue(1)), Integer.parseInt(attributes.getValue(2)), attributes.getValue(3));

            tableExtra = attributes.getValue(4);
        } else if (localName.equals("Values")) {
            int index = Integer.parseInt(attributes.getValue("index"));
            String sigmaTestCode = attributes.getValue("sigmatestcodeindex");
            int newMoParameterId = Integer.parseInt(attributes.getValue("NewMOParameterId"));

            // dataType is fixed at 1. A missing index or NewMOParameterId attribute passes null to
            // parseInt, which throws NumberFormatException.
            currentParameter = new ParameterDefinition(attributes.getValue("Name"), attributes.getValue("unit"), 1, index, newMoParameterId, sigmaTestCode);
        } else if (localName.equals("Value")) {
            currentValueIndex = attributes.getValue("index");
            // version may be null here; ValueDefinition then keeps its default "".
            currentVersion = attributes.getValue("version");
            if (attributes.getValue("isShownInEditor") != null) {
                showInEditor = attributes.getValue("isShownInEditor");
            } else {
                // ja atribūta nav, vērtību rāda redaktorā
                showInEditor = "true";
            }
        }


    }
}
