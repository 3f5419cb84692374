/*
 * Writes a StructureParameter into Gson's output stream for the JSON export and does not support
 * reading. A parameter with values becomes an object with Id and V, where V is the parameter JSON
 * string of the first DataValue. A parameter with generic values becomes a further object with Id
 * and, for each AffiliationFromFile among them, a Values array of single-key objects that map an
 * attribute id to its value. A parameter that has both kinds writes both objects one after the
 * other.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;

class StructureParameterTypeAdapter extends TypeAdapter<StructureParameter> {
    /**
     * The fix is on by default, and WriteToJson sets it from its timeDateFix argument before
     * serializing.
     */
    private boolean fixDates=true;

    public StructureParameterTypeAdapter(){

     }

    public void setTimeDateFix(boolean fix){
      fixDates=fix;
    }

  @Override
  public StructureParameter read(JsonReader in) {
    // reading is not supported
    return null;
  }

  @Override
  public void write(JsonWriter writer, StructureParameter sp) throws IOException {

   if(sp.getValues().size()>0) {
       writer.beginObject();
       writer.name("Id");
       writer.value(sp.getBaseObjectId());

       DataValue dv=sp.getValues().get(0);
       writer.name("V");
       //with the date fix on, ids 261 and 257 get their time part zeroed
       if((sp.getBaseObjectId()==261 || sp.getBaseObjectId()==257) && fixDates){
           // The regex keeps the date and replaces the time after it, turning a "dd.MM.yyyy
           // HH:mm:ss" value into "dd.MM.yyyy 00:00:00". Because the dots are not escaped, any
           // character matches in those positions.
           writer.value(dv.toParameterJsonString().replaceAll("(\\d{2}.\\d{2}.\\d{4}) (\\d{2}:\\d{2}:\\d{2})","$1 00:00:00"));

       } else {
           writer.value(dv.toParameterJsonString());
       }
       writer.endObject();
   }
    if(sp.getGenericValues().size()>0){
        writer.beginObject();
        writer.name("Id");
        writer.value(sp.getBaseObjectId());

        // Generic values that are not AffiliationFromFile write nothing. Each AffiliationFromFile
        // adds its own Values name inside the same object.
        for (Object tgv:sp.getGenericValues()){
        if(tgv instanceof  AffiliationFromFile){
            AffiliationFromFile aff=(AffiliationFromFile)tgv;



            writer.name("Values");
            writer.beginArray();



       for(AffiliationFromFileValue affv:aff.getValueList()){
       writer.beginObject();
        // The attribute id is written as a decimal string key, so id 12 produces an object keyed
        // "12" that holds that attribute's value.
        writer.name(String.valueOf(affv.attributeId));
        writer.value(affv.attributeValue);
       writer.endObject();
       }
            writer.endArray();
        }
        }


        writer.endObject();



      }
   }
}
