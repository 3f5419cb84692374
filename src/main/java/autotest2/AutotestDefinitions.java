/*
 * Parses an XML stream of test-code table definitions with a SAX reader into a TableDefinitionList
 * and looks tables up by their numeric id. The constructor sets a DefinitionHandler as the content
 * handler, parses the whole stream, and then keeps the list the handler built. load also stores
 * the result in the static instance field, replacing any earlier one. findTable scans that list in
 * order.
 */
package autotest2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AutotestDefinitions {
    public final TableDefinitionList definitions;
    public static AutotestDefinitions instance;

    public AutotestDefinitions(InputStream xmlInputStream) throws IOException, ParserConfigurationException, SAXException {
        // InputStreamReader is built without a charset, so the bytes are decoded with the platform
        // default charset.
        InputSource xmlInputSource = new InputSource(new BufferedReader(new InputStreamReader(xmlInputStream)));
        DefinitionHandler definitionHandler = new DefinitionHandler();
        XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // ārējās entītijas netiek ielādētas
        // Android's default SAX reader processes namespaces (localName filled); the JDK's does not.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setContentHandler(definitionHandler);
        xmlReader.parse(xmlInputSource);

        // The handler creates this list in startDocument, so it is read only after parse has
        // returned.
        definitions = definitionHandler.getDefinitions();
    }

    /**
     * Synchronized so that concurrent loads assign instance one at a time. A parse that throws
     * does so before the assignment, so the previous instance stays in place.
     */
    public static synchronized AutotestDefinitions load(InputStream xmlInputStream) throws IOException, ParserConfigurationException, SAXException {
        return instance = new AutotestDefinitions(xmlInputStream);
    }


    public TableDefinitionList getDefinitions() {
        return definitions;
    }

    /**
     * Matches on the table's id field (the third TableProperties attribute), not on type or
     * subtype. The first match wins, so duplicate ids resolve to the earliest table in the XML. It
     * never returns null: a miss is logged and raises IllegalArgumentException.
     */
    public TableDefinition findTable(int objectType) {
        for (TableDefinition d : (LinkedList<TableDefinition>) definitions.getTables()) {
            if (objectType == d.id) {
                return d;
            }
        }

        Log.e("AutotestDefinitions", "Error (Autotest definition not found):  " + objectType);
        throw new IllegalArgumentException(String.format("Measurement object id %d not present in autotest definitions", objectType));
    }
}
