package autotest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Autotests by guid, in the order they were added. Adding an entry with a guid that is already
 * present replaces the old entry.
 */
public class AutotestCollection {
    private final Map<String, AutotestEntries> entries = new LinkedHashMap<>();

    public void add(AutotestEntries entry) {
        entries.put(entry.guid, entry);
    }

    /**
     * @return the entry stored under guid, or null
     */
    public AutotestEntries find(String guid) {
        return entries.get(guid);
    }

    /**
     * @return true when an entry was stored under guid
     */
    public boolean remove(String guid) {
        return entries.remove(guid) != null;
    }

    public void clear() {
        entries.clear();
    }

    public Map<String, AutotestEntries> getEntries() {
        return entries;
    }
}
