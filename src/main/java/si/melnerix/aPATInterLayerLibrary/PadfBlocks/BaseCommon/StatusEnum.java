/*
 * Result statuses, each carrying a fixed integer code from -1 for NotSet to 4 for PassConditional.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import java.util.Map;

public enum StatusEnum {
    NotSet (-1),
    Ok (0),
    No_Result (1),
    Fail (2),
    Cancel (3),
    PassConditional (4);

    private int value;


    StatusEnum(int i) {
        value = i;
    }
    public int getValue() {
        return value;
    }



    /*
    Translate string accordingly to language resources
     */




    public String getStatusString(Map<StatusEnum, String> mapSelect)
    {
        // Looks this status up in a caller-supplied text map and returns null when the map has no
        // entry.
        return mapSelect.get(this);
    }

    public String toIntString() {
        // Gives the integer code as text, for example "-1" for NotSet.
        return String.format("%s", value);
    }

}
