package autotest;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an autotest collection as XML (a project's UsedAutotests.xml, or an exported .axml file):
 * <pre>
 * &lt;Autotests&gt;
 *   &lt;Autotest Id="3" GuId="..." Standard="SIGMA" Group="5:Main"&gt;
 *     &lt;Name&gt;name&lt;/Name&gt;&lt;Definition&gt;code&lt;/Definition&gt;
 *   &lt;/Autotest&gt;
 * &lt;/Autotests&gt;
 * </pre>
 * Attributes whose value is null are left out; the parser then keeps the default.
 */
public class AutotestWriter {
    private static final String TAG = "APAT>" + AutotestWriter.class.getSimpleName();

    static final String TAG_AUTOTESTS = "Autotests";
    static final String TAG_AUTOTEST = "Autotest";
    static final String TAG_NAME = "Name";
    static final String TAG_DEFINITION = "Definition";
    static final String ATTR_ID = "Id";
    static final String ATTR_GUID = "GuId";
    static final String ATTR_STANDARD = "Standard";
    static final String ATTR_GROUP = "Group";

    /**
     * Overwrites file with all entries of the collection.
     *
     * @return false when the file could not be written
     */
    public static boolean write(File file, AutotestCollection collection) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_AUTOTESTS);
            for (AutotestEntries entry : collection.getEntries().values()) {
                serializer.startTag(null, TAG_AUTOTEST);
                serializer.attribute(null, ATTR_ID, String.valueOf(entry.id));
                addAttribute(serializer, ATTR_GUID, entry.guid);
                addAttribute(serializer, ATTR_STANDARD, entry.standard);
                addAttribute(serializer, ATTR_GROUP, entry.groupName);
                addText(serializer, TAG_NAME, entry.name);
                addText(serializer, TAG_DEFINITION, entry.definition);
                serializer.endTag(null, TAG_AUTOTEST);
            }
            serializer.endTag(null, TAG_AUTOTESTS);
            serializer.endDocument();
            serializer.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error writing autotests to " + file + ": " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing " + file + ": " + e.getMessage());
                }
            }
        }
    }

    private static void addAttribute(XmlSerializer serializer, String name, String value) throws IOException {
        if (value != null) {
            serializer.attribute(null, name, value);
        }
    }

    /**
     * Carriage returns (the record separator of instrument autotest codes) are written as
     * character references, since a parser turns a literal one into a line feed.
     */
    private static void addText(XmlSerializer serializer, String tag, String text) throws IOException {
        serializer.startTag(null, tag);
        if (text != null) {
            String[] parts = text.split("\r", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    serializer.entityRef("#13");
                }
                if (!parts[i].isEmpty()) {
                    serializer.text(parts[i]);
                }
            }
        }
        serializer.endTag(null, tag);
    }
}
