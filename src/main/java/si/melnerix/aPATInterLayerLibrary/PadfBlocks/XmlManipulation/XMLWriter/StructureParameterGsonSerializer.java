package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import java.lang.reflect.Type;

import s8.i_2;
import s8.l_2;
import s8.o_2;
import s8.p_2;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.PadfXmlElemtNames;

class StructureParameterGsonSerializer implements p_2<StructureParameter> {
    public StructureParameterGsonSerializer() {}

    public i_2 serialize(StructureParameter src, Type typeOfSrc, o_2 context) {
        boolean importThis=src.isSet;

        l_2 result = new l_2();

        if (src.getValues().size() > 0){
            result.k(PadfXmlElemtNames.GENERAL_ID, src.getBaseObjectId());
            result.l(PadfXmlElemtNames.GENERAL_VALUE,((DataValue) src.getValues().get(0)).toParameterJsonString());
        }


        return result;
    }
}
