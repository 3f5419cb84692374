/*
 * Streams an autotests XML file through a pull parser and turns each Autotest element into an
 * AutotestEntries added to a collection. The public parse wraps the package-private read and turns
 * parse, I/O and number errors into a false result, while read lets them reach its callers, such
 * as AutotestEntries.load. Attributes fill id, guid, standard and group when present. Name and
 * Definition text fills the rest, and an entry is added only when its closing tag is seen.
 */
package autotest;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the autotests XML that AutotestWriter writes (UsedAutotests.xml, .axml) into a collection.
 */
public class AutotestParser {
    private static final String TAG = "APAT>" + AutotestParser.class.getSimpleName();

    /**
     * Adds every autotest of file to collection.
     *
     * @return false when collection is null or the file can't be read or parsed; the entries read
     * before the error stay in the collection
     */
    public static boolean parse(File file, AutotestCollection collection) {
        if (collection == null) {
            return false;
        }
        try {
            read(file, collection);
            return true;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.e(TAG, "Error parsing autotests from " + file + ": " + e.getMessage());
            return false;
        }
    }

    static void read(File file, AutotestCollection collection) throws XmlPullParserException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            AutotestEntries entry = null;
            StringBuilder text = new StringBuilder();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Text is cleared at every start tag, so at an end tag the buffer holds only
                    // that element's text: for <Name>abc</Name> it holds "abc".
                    text.setLength(0);
                    if (AutotestWriter.TAG_AUTOTEST.equals(parser.getName())) {
                        entry = new AutotestEntries();
                        String id = parser.getAttributeValue(null, AutotestWriter.ATTR_ID);
                        if (id != null && !id.isEmpty()) {
                            // A non-numeric Id throws NumberFormatException; parse catches it,
                            // read lets it through.
                            entry.id = Long.parseLong(id);
                        }
                        String guid = parser.getAttributeValue(null, AutotestWriter.ATTR_GUID);
                        if (guid != null) {
                            entry.guid = guid;
                        }
                        String standard = parser.getAttributeValue(null, AutotestWriter.ATTR_STANDARD);
                        if (standard != null) {
                            entry.standard = standard;
                        }
                        String group = parser.getAttributeValue(null, AutotestWriter.ATTR_GROUP);
                        if (group != null) {
                            entry.groupName = group;
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // Text is appended rather than assigned, so none of an element's content is
                    // lost if it arrives in more than one event.
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && entry != null) {
                    String name = parser.getName();
                    if (AutotestWriter.TAG_NAME.equals(name)) {
                        entry.name = text.toString();
                    } else if (AutotestWriter.TAG_DEFINITION.equals(name)) {
                        entry.definition = text.toString();
                    } else if (AutotestWriter.TAG_AUTOTEST.equals(name)) {
                        // A file cut off inside an Autotest loses that entry, and a guid seen
                        // twice keeps only the later entry.
                        collection.add(entry);
                        // Clearing entry makes Name or Definition tags outside an Autotest be
                        // ignored.
                        entry = null;
                    }
                }
                event = parser.next();
            }
        } finally {
            // Closing in finally releases the file on parse errors as well.
            in.close();
        }
    }
}
