/*
 * Field holder for a structure object read from JSON. Parameters and measurements stay as raw Gson
 * maps. The string fields start empty.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class JsonData {
    String guid;
    String name;
    int baseObjectId;
    String parentId;

    ArrayList<LinkedTreeMap> structureParameters;
    ArrayList<LinkedTreeMap> structureMeasurements;
    ArrayList fileAttachments;

    public JsonData() {
        guid = "";
        name = "";
        parentId = "";
    }
}
