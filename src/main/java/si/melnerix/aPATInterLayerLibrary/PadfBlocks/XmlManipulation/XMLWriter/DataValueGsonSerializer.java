/*
 * Serializes a DataValue for Gson as a one-property JSON object, keyed by V and holding the
 * object's value field, and ignores the type and context arguments. StructureObjectWriter
 * registers it for DataValue in WriteToJson.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.PadfXmlElemtNames;

class DataValueGsonSerializer implements JsonSerializer<DataValue>
{
    public DataValueGsonSerializer() {}

    public JsonElement serialize(DataValue src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.addProperty(PadfXmlElemtNames.GENERAL_VALUE,src.value);
        return result;
    }
}
