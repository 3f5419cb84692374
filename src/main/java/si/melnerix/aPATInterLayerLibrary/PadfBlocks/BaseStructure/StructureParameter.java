/*
 * Holds the values of one structure parameter, tied to a database parameter id. The parameter
 * catalogue comes from the global interlayer. cloneRaw makes a copy of the plain values. toXml
 * writes a set parameter as a PADF P element: one V per value, and a GV block for each supported
 * generic value.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameters;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;

public class StructureParameter extends StructureParameterBase<DataBaseParameter, DataBaseParameters> {
    private final static String TAG = "SMParameter";

    /**
     * InterLayerBase must be set up before this is called, because the base constructor gets its
     * catalogue from there.
     */
    public StructureParameter(int baseObjId ){
        super(InterLayerBase.getInterLayer().getDataBaseParametersForPAT());
        this.setBaseObjectId(baseObjId);
    }

    /**
     * The copy keeps the base object id, raw clones of each value and the set flag. Generic values
     * are not carried over.
     */
    public StructureParameter cloneRaw() {
        StructureParameter ret = null;
        try {
            ret = new StructureParameter(getBaseObjectId());
            for (DataValue dv : getValues())
                ret.addValue(dv.cloneRaw());
            ret.setIsSet(isSet);
        } catch (Exception ex) {
            Log.e(TAG, "Cloning of StructureMeasurementParameter Failed!");
            ret = null;
        }
        return ret;
    }


    /**
     * Generate XML in PADF format: <br/>
     * &lt;P Id=""&gt; <br/>
     * 		&lt;V&gt;VR E&lt;/V&gt; (for multiple values)<br/>
     * 		&lt;GV GVTy="Type"&gt; (Attributes: Generic Value Type)<br/>
     * 			&lt;V AtId=""&gt;Value&lt;/V&gt; (Attributes: Attribute Id, Value of the attribute)<br/>
     * 			<br/>&lt;/GV&gt;<br/>
     * <br/>&lt;/P&gt;<br/>
     *
     * @param serializer serializer the tags are written to
     * @throws IOException
     */
    public void toXml(XmlSerializer serializer) throws IOException {
        // An unset parameter writes nothing at all.
        if (isSet()) {
            serializer.startTag("", "P");
            serializer.attribute("", "Id", String.valueOf(baseObjectId));

            for (DataValue dv : getValues()) {
                // Without a value-with-unit, the trimmed raw value is used. Otherwise the combined
                // raw value and data string is used. Either result is trimmed again when written.
                String val = (dv.getValueWithUnit() == null) ? dv.value.trim() : dv.getValueWithUnit().getRawCombinedValueAndData();
                StructureObjectWriter.AddXmlTag(serializer, "V", val.trim());
            }

            if (getGenericValues().size() > 0) {
                for (Object genVal : getGenericValues()) {
                    // Only AffiliationFromFile generic values are written, as a GV tag with
                    // GVTy="AffiliationFromFile" and one V per entry that carries its AtId.
                    if (genVal instanceof AffiliationFromFile) {
                        AffiliationFromFile afFile = (AffiliationFromFile) genVal;
                        serializer.startTag("", "GV");
                        serializer.attribute("", "GVTy", "AffiliationFromFile");
                        for (AffiliationFromFileValue afVal : afFile.getValueList()) {
                            StructureObjectWriter.AddXmlTag(serializer, "V", afVal.attributeValue, "AtId",
                                    String.format("%s", afVal.attributeId));
                        }
                        serializer.endTag("", "GV");
                    } else {
                        // Unsupported generic values are logged and skipped, so the P element
                        // still closes.
                        Log.e(TAG, String.format("Generic value not supported: %s!", genVal.getClass().toString()));
                    }
                }
            }

            serializer.endTag("", "P");
        }
    }
}
