package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import java.lang.reflect.Type;

import s8.i_2;
import s8.l_2;
import s8.o_2;
import s8.p_2;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.PadfXmlElemtNames;

class DataValueGsonSerializer implements p_2<DataValue>
{
    public DataValueGsonSerializer() {}

    /**
     * Only src.value goes out, under GENERAL_VALUE ("V"); other DataValue fields are left out.
     */
    public i_2 serialize(DataValue src, Type typeOfSrc, o_2 context) {
        l_2 result = new l_2();
        result.l(PadfXmlElemtNames.GENERAL_VALUE,src.value);
        return result;
    }
}
