package autotest;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * One custom autotest: its row id and name in the autotest database, the autotest definition
 * (the code sent to the instrument), the standard it belongs to (the autotest table:
 * DELTA, SIGMA, SIGMA_WELDING or GAMMA) and the guid it is stored under. In a project the guid
 * is the guid of the structure object that uses the autotest; in an export file it only keeps
 * the entries apart. groupName is "groupId:groupName" in export files and empty otherwise.
 */
public class AutotestEntries implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String definition;
    public String standard;
    public String guid;
    public String groupName;
    public String inventoryNumber;
    /** Text shown after the element's short code in the tree when the element uses this autotest. */
    public String suffix = "";

    public AutotestEntries() {
        name = "";
        definition = "";
        standard = "";
        guid = "";
        groupName = "";
        inventoryNumber = "";
    }

    public AutotestEntries(long id, String name, String definition, String guid) {
        this();
        this.id = id;
        this.name = name;
        this.definition = definition;
        this.guid = guid;
    }

    /**
     * Reads the first autotest of an autotests file (the format AutotestWriter writes).
     *
     * @return the autotest, or null when the file holds none
     */
    public static AutotestEntries load(String path) throws XmlPullParserException, IOException {
        AutotestCollection collection = new AutotestCollection();
        AutotestParser.read(new File(path), collection);
        if (collection.getEntries().isEmpty()) {
            return null;
        }
        return collection.getEntries().values().iterator().next();
    }
}
