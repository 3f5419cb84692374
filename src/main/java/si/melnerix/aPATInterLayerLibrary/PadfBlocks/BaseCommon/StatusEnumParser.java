/*
 * Maps integer codes back to StatusEnum through a table filled once from each constant's getValue.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import android.util.SparseArray;

public class StatusEnumParser {
    private static final SparseArray<StatusEnum> intToTypeMap = new SparseArray<>();
    static
    {
        for(StatusEnum type : StatusEnum.values())
        {
            intToTypeMap.put(type.getValue(), type);
        }
    }

    public static StatusEnum statusEnumFromInt(int i)
    {
        StatusEnum type = intToTypeMap.get(i);
        // Unknown codes fall back to NotSet, so 9 and -1 both give NotSet.
        if(type == null)
            return StatusEnum.NotSet;
        return type;
    }
}
