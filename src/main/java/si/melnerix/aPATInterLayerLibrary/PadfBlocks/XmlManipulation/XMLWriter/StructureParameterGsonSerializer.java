/*
 * Serializes a StructureParameter for Gson as an object that holds its base object id under Id and
 * the first DataValue's parameter JSON string under V. A parameter without values gives an empty
 * object, and any values after the first are not written. WriteToJson registers
 * StructureParameterTypeAdapter for this type instead, which uses the same keys.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.PadfXmlElemtNames;

class StructureParameterGsonSerializer implements JsonSerializer<StructureParameter> {
    public StructureParameterGsonSerializer() {}

    public JsonElement serialize(StructureParameter src, Type typeOfSrc, JsonSerializationContext context) {
        boolean importThis=src.isSet;

        JsonObject result = new JsonObject();

        if (src.getValues().size() > 0){
            result.addProperty(PadfXmlElemtNames.GENERAL_ID, src.getBaseObjectId());
            // The first element of the values list is cast to DataValue, so the list is expected
            // to hold DataValue objects.
            result.addProperty(PadfXmlElemtNames.GENERAL_VALUE,((DataValue) src.getValues().get(0)).toParameterJsonString());
        }


        return result;
    }
}
