package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import s8.s_2;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;

import y8.a_2;
import y8.c_2;

class StructureParameterTypeAdapter extends s_2<StructureParameter> {
    /**
     * Defaults to true; WriteToJson overrides it through setTimeDateFix.
     */
    private boolean fixDates=true;

    public StructureParameterTypeAdapter(){

     }

    public void setTimeDateFix(boolean fix){
      fixDates=fix;
    }

  @Override
  public StructureParameter read(a_2 in) {
    // reading is not supported
    return null;
  }

  @Override
  public void write(c_2 writer, StructureParameter sp) {

   // Only the first value is used. With neither values nor generic values, nothing is written for
   // the parameter.
   if(sp.getValues().size()>0) {
       writer.j();
       writer.v("Id");
       writer.L(sp.getBaseObjectId());

       DataValue dv=sp.getValues().get(0);
       writer.v("V");
       //with the date fix on, ids 261 and 257 get their time part zeroed
       if((sp.getBaseObjectId()==261 || sp.getBaseObjectId()==257) && fixDates){
           // Keeps the date digits and sets the time to 00:00:00 in every match. The unescaped
           // dots accept any separator character.
           writer.O(dv.toParameterJsonString().replaceAll("(\\d{2}.\\d{2}.\\d{4}) (\\d{2}:\\d{2}:\\d{2})","$1 00:00:00"));

       } else {
           writer.O(dv.toParameterJsonString());
       }
       writer.q();
   }
    if(sp.getGenericValues().size()>0){
        writer.j();
        writer.v("Id");
        writer.L(sp.getBaseObjectId());

        for (Object tgv:sp.getGenericValues()){
        // Only AffiliationFromFile entries are written, and each value is keyed by its attributeId
        // as text.
        if(tgv instanceof  AffiliationFromFile){
            AffiliationFromFile aff=(AffiliationFromFile)tgv;



            writer.v("Values");
            writer.f();



       for(AffiliationFromFileValue affv:aff.getValueList()){
       writer.j();
        writer.v(String.valueOf(affv.attributeId));
        writer.O(affv.attributeValue);
       writer.q();
       }
            writer.m();
        }
        }


        writer.q();



      }
   }
}
