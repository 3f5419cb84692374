package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.measurement.ResultDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import util.HexUtil;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;

public class StructureMeasurementObjectParserPartial  {
    /**
     * Progress marker set to fixed numbers (3001, 4000, 9000 and so on) at points in the handler;
     * ParseXML's error log prints it, so it identifies a step in this file, not a source line.
     */
    static int lastCalledExecutingStatement;

    /**
     * Parameter that receives V values while the stage is MeasurementsParameter; chosen by the Id
     * of the last MP start tag.
     */
    StructureMeasurementParameter measurementParameter =  null;
    /**
     * Limit created by the last L start tag; the next V end tag adds its value here.
     */
    StructureMeasurementLimit measurementLimit= null ;
    /**
     * Result created by the last R start tag; V and S end tags inside that R fill it.
     */
    StructureMeasurementResult measurementResultObject =null;
    String _instrumentGuid;
    ResultDefinition _instrumentObject = null;
    /**
     * Static, as are parsingStage and lastCalledExecutingStatement, so every instance shares them;
     * the constructor and ParseXML clear this one, and ParseXML resets the stage before each parse.
     */
    static StructureMeasurementObject measurementObject ;
    /**
     * BaseObject has no branch in processEndTags, so while it is the stage every end tag is
     * ignored.
     */
    private static void setParsingStagetoSO() { parsingStage = ParsingStage.BaseObject ; }


    public StructureMeasurementObjectParserPartial(){

        measurementObject = null;
    }


    private static String DEBUG_TAG = "APAT> StructureObjectParser";
    private static String TAG = "APAT> StructureObjectParserPATRetestDate";
    /**
     * Only Measurements, MeasurementsResult, MeasurementsParameter, MeasurementsLimit and
     * Instrument have branches in processEndTags; under any other value, including Init, end tags
     * are ignored.
     */
    static ParsingStage parsingStage  = ParsingStage.Init ;
    public enum ParsingStage {
        Init ,
        BaseObject ,
        Parameters,
        ParametersGenericValues,
        Measurements,
        MeasurementsParameter,
        MeasurementsResult,
        MeasurementsLimit,
        Attachments,
        Autotest,
        AutotestHeader,
        MeasurementGraphs,
        MeasurementGraph,
        MeasurementGraphStream,
        MeasurementGraphStreamAx,
        Instrument,
        Inspection,
        InspectionTests,
        User,
        InspectionTest,
        CustomInspectionTest,
        MetaDataEntryEnd,
        MetaDataEnd,
        MetaDataEntryStart,
        MetaData,
    }


    /**
     * Inner class, so it reads and writes the enclosing parser's fields directly; start tags open
     * a stage and end tags are dispatched by the stage.
     */
    public class ItemXMLHandler extends DefaultHandler
    {

        /**
         * Text of the element being read; currentElement is true from a start tag until the next
         * end tag, and text is collected only in that window.
         */
        StringBuilder chars;
        Boolean currentElement = false;
        StructureParameter structureParameter = null;
        private int currentParameterId;

        /**
         * The StructureObject argument is not stored or used.
         */
        public ItemXMLHandler(StructureObject structureObject) {

        }
        private boolean debug = false;

        @Override
        public void startDocument() {
            chars = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            currentElement = true;
            chars.setLength(0);  // We are looking at another container.

            // A tag name matches at most one of these checks, so each start tag takes one branch.
            if (qName.equals("M")) {
                lastCalledExecutingStatement = 4000;
                try {
                    // Each M start tag builds a new measurement object and replaces the previous
                    // one, so with several M elements ParseXML returns the last. The stage is set
                    // only after this succeeds; a rethrown exception reaches ParseXML's catch.
                    parseMeasurement(attributes, "", "", true);
                }catch (Exception e)
                {
                    Log.e(TAG,"Error parsing start  meas result:" + e.getMessage() );
                    throw e ;
                }
                parsingStage = ParsingStage.Measurements ;
            }
            if (qName.equals("R")) {
                lastCalledExecutingStatement = 5000;
                // Unlike M, the stage is set before the call, so it stays MeasurementsResult even
                // if creating the result throws.
                parsingStage = ParsingStage.MeasurementsResult ;
                try {
                    parseMeasuremntResult(qName, attributes.getValue("Id"), true);
                }catch (Exception e)
                {
                    Log.e(TAG,"Error parsing start  meas result:" + e.getMessage() );
                    throw e ;
                }
            }
            if (qName.equals("MP")) {
                // ah there is special case. This is attribute inside tag and not values...
                lastCalledExecutingStatement = 6000;
                // No try here: a missing or non-numeric Id makes Integer.parseInt throw, which
                // ends the parse in ParseXML. The helper itself sets the MeasurementsParameter
                // stage.
                parseMeasurementParameter(qName, attributes.getValue("Id"), true);
            }
            if (qName.equals("L")) {
                lastCalledExecutingStatement = 7000;
                parsingStage = ParsingStage.MeasurementsLimit;
                try {
                    parseMeasurementLimit(qName, attributes.getValue("Id"), true);
                }catch (Exception e)
                {
                    Log.e(TAG,"Error addidng limit: " +  attributes.getValue("Id") );
                    throw e ;
                }
            }
            if (qName.equals("I")) {
                lastCalledExecutingStatement = 9000;
                parsingStage = ParsingStage.Instrument;
                _instrumentGuid = null;
                _instrumentObject = new ResultDefinition();
            }

        }

         @Override
        public void characters(char ch[], int start, int length)
        {
            // Text after an end tag and before the next start tag is dropped, and the buffer is
            // not cleared at end tags, so a parent's end tag sees its last child's text: in
            // <M><S>3</S></M> both S and M end with value "3".
            if (currentElement)
            {
                chars.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        {
            currentElement = false;
            // trim removes surrounding whitespace, so a value made only of spaces or newlines
            // arrives as an empty string, never null.
            processEndTags(qName, chars.toString().trim());
        }

        private void processEndTagInstrument(String qName, String value){

            if(qName.equalsIgnoreCase("IGuId"))
            {
                _instrumentGuid = value ;
                return;
            }
            if(qName.equalsIgnoreCase("ICode"))
            {
                _instrumentObject.setLowLimit(value);
                return;
            }
            if(qName.equalsIgnoreCase("INm"))
            {
                _instrumentObject.setUnit(value);
                return;
            }
            if(qName.equalsIgnoreCase("IMiNm"))
            {
                _instrumentObject.setFormat(value);
                return;
            }
            if(qName.equalsIgnoreCase("ISwV"))
            {
                _instrumentObject.setNote(value);
                return;
            }
            if(qName.equalsIgnoreCase("IHwV"))
            {
                _instrumentObject.setDefaultValue(value);
                return;
            }
            if(qName.equalsIgnoreCase("ILang"))
            {
                _instrumentObject.setHint(value);
                return;
            }
            if(qName.equalsIgnoreCase("ISer"))
            {
                _instrumentObject.setComment(value);
                return;
            }
            if(qName.equalsIgnoreCase("IFiD"))
            {
                _instrumentObject.setTag(value);
                return;
            }
            if(qName.equalsIgnoreCase("IUsD"))
            {
                _instrumentObject.setDisplayName(value);
                return;
            }
            if(qName.equalsIgnoreCase("IDocV"))
            {
                _instrumentObject.setLabel(value);
                return;
            }
            if(qName.equalsIgnoreCase("ICalD"))
            {
                _instrumentObject.setHighLimit(value);
                return;
            }
            if(qName.equalsIgnoreCase("IUs"))
            {
                _instrumentObject.setGroup(value);
                return;
            }
            if(qName.equalsIgnoreCase("IPCode"))
            {
                _instrumentObject.setDescription(value);
                return;
            }



        }
        /**
         * Routes an end tag by the current stage; the parameter and limit stages fall back to
         * Measurements after one tag, the result stage after R closes.
         */
        private void processEndTags(String qName, String value) {
            if (parsingStage == ParsingStage.Measurements)
            {
                lastCalledExecutingStatement = 3001 ;
                parseMeasurement(null, qName, value, false);
                qName.equals("Ms");
                return ;
            }
            if (parsingStage == ParsingStage.MeasurementsResult)
            {
                try {
                    parseMeasuremntResult(qName, value, false);
                }catch (Exception e){
                    Log.e(TAG, "Error parsing meas result:" + e.getMessage());
                    throw e ;
                }
                // The result stage lasts until R closes; in the MP and L sub-stages any end tag
                // returns the stage to Measurements, so only the first element closed after MP
                // or L reaches its sub-parser.
                if (qName.equals("R")) parsingStage = ParsingStage.Measurements ;
                return ;
            }
            if (parsingStage == ParsingStage.MeasurementsParameter)
            {
               lastCalledExecutingStatement = 3020 ;

                parseMeasurementParameter(qName, value, false);
                // Example: <MP Id="3"><V>5 V</V></MP> stores "5 V" on parameter 3 at the V end tag
                // and returns to Measurements; the MP end tag then reaches parseMeasurement, where
                // no name matches.
                parsingStage = ParsingStage.Measurements;
                return ;

            }
            if (parsingStage == ParsingStage.MeasurementsLimit)
            {
                lastCalledExecutingStatement = 3030 ;
                parseMeasurementLimit(qName, value, false);
                parsingStage = ParsingStage.Measurements ;
                return ;
            }

            if (parsingStage == ParsingStage.Instrument)
            {
                processEndTagInstrument(qName, value);
                return ;
            }
        }

    /**
     * In start mode creates the measurement from the Id attribute; otherwise maps a child tag's
     * text onto the measurement, case-insensitively. Names that match nothing are ignored.
     */
    private void parseMeasurement( Attributes atts, String qName, String value, boolean startMode) {

        if (startMode == true) {
            String idValue= atts.getValue("Id");
            if (debug)  Log.d(TAG,"****** M: " + idValue);
            measurementObject =new StructureMeasurementObject(idValue);
            return ;
        }
        // End tags seen before any M start tag are skipped here.
        if (measurementObject == null) return ;
        if (qName.equalsIgnoreCase("N")) return ;

        if (qName.equalsIgnoreCase("MID"))
        {
            // A non-numeric MID is not caught, so it ends the whole parse; a bad S below is
            // ignored and leaves the status as it was.
            measurementObject.setObjectIdAndParametrs(Integer.parseInt(value));
            return ;
        }
        if (qName.equalsIgnoreCase("IGuId"))
        {
            measurementObject.setStructureInstrumentGuId(value);
            return ;
        }
        if (qName.equalsIgnoreCase("S"))
        {
            try {
                measurementObject.setStatus(Integer.parseInt(value));
            }catch (NumberFormatException noStatus)
            {

            }
            return ;
        }
        if (qName.equalsIgnoreCase("RawIV"))
        {
            // RawIV text is hex-decoded before storing, so the object gets the decoded string.
            value = HexUtil.decode(value);
            measurementObject.setOldRawString(value);
            return ;
        }
        if (qName.equalsIgnoreCase("M")) lastCalledExecutingStatement = 3100 ;

    }

    private void parseMeasurementParameter( String qName, String value, boolean startMode) {
        if (startMode)
        {
            parsesStageMasurementParameter(value);
            return ;
        }
        // Only V tags carry parameter values; every other end tag in this stage is dropped, though
        // it still ends the stage.
        if (qName.equalsIgnoreCase("V") == false) return  ;

        if (measurementParameter == null) return ;

        DataValue dv = new DataValue(value) ;
        measurementParameter.addValue(dv) ;
        // An empty V still adds a DataValue, but without a parsed value-with-unit.
        if (value !=null && !value.isEmpty()) {
            BaseStructureValueWithUnit vu = BaseStructureValueWithUnit.getValueWithUnit(value);
            dv.setValueWithUnit(vu);
        }


    }


    /**
     * Sets the stage first, so even without a measurement the next end tag is consumed by the
     * parameter stage. Reuses a parameter already in the measurement's list with the same id;
     * otherwise creates one.
     */
    private void parsesStageMasurementParameter(String value) {
        parsingStage = ParsingStage.MeasurementsParameter;

        if (measurementObject == null) {
            return;

        }
        // value is the MP tag's Id attribute; null or non-numeric input throws here.
        int id = Integer.parseInt(value);


        measurementParameter =  (StructureMeasurementParameter) measurementObject.getMeasurementParameters().getById(id);
        if (measurementParameter  != null)
        {
            measurementParameter.isSet();
            return;
        }
        measurementParameter = new StructureMeasurementParameter(id);
        // When the new parameter has no base object it is not added to the measurement's list and
        // only an error is logged.
        if (measurementParameter.getBaseObject() != null) {
            measurementObject.getMeasurementParameters().add(measurementParameter);
            measurementParameter.isSet();
            String msg = "Added referenced Parameter with id=" + id + " Measurement Id=" + measurementObject.getGuid();
            if (this.debug)Log.d(TAG, msg);
        } else {
            String measGuid = measurementObject.getGuid();
            String msg = "Trying to Add referenced Parameter with id=" + id + " Measurement Id=" + measGuid + "IT IS MISSING.Probably only in development regions";
            Log.e(TAG, msg);
        }
    }

    /**
     * In start mode value is the R tag's Id attribute; otherwise it is the trimmed text of a child
     * tag, of which V and S are used.
     */
    private void parseMeasuremntResult( String qName, String value, boolean startMode) {
        lastCalledExecutingStatement = 3010 ;
        if (startMode == true)
        {
            // Requires an earlier M start tag; with no measurement, addResult fails with a
            // NullPointerException and ParseXML returns an empty object.
            measurementResultObject = new StructureMeasurementResult(Integer.parseInt(value));
            measurementObject.addResult(measurementResultObject);
            return ;
        }
        if (qName.equalsIgnoreCase("V")) {
            // Every V, even empty, is added as a raw value; only non-empty ones also get a
            // value-with-unit entry, so the two lists can differ in length.
            measurementResultObject.addValue(value);
            if (value !=null && !value.isEmpty()) {
                BaseStructureValueWithUnit valueObject = BaseStructureValueWithUnit.getValueWithUnit(value);
                measurementResultObject.addValueWithUnit(valueObject);
            }
            return;
        }
        if (qName.equalsIgnoreCase("S"))
        {
            try {
                measurementResultObject.setStatus(Integer.parseInt(value));

            }catch (NumberFormatException ex )
            {

            }

            return ;
        }
    }

    /**
     * Creates a limit from the L tag's Id and attaches it to the current measurement, which must
     * exist; a later V tag adds one value with its parsed unit.
     */
    private void parseMeasurementLimit( String qName, String value, boolean startMode) {

        if (startMode)
        {
            measurementLimit = new StructureMeasurementLimit(Integer.parseInt(value)) ;
            measurementObject.addLimit(measurementLimit);
            return ;
        }
        if (qName.equalsIgnoreCase("V"))
        {
            DataValue dv = new DataValue(value) ;
            measurementLimit.addLimitValue(dv);
            if (value !=null && !value.isEmpty()) {
                BaseStructureValueWithUnit vu = BaseStructureValueWithUnit.getValueWithUnit(value);
                dv.setValueWithUnit(vu);
            }
            return ;
        }

    }

   }



    /**
     * Returns the measurement built from the last M element, null when the document has no M
     * element, or a new empty object when any exception occurs.
     */
    public StructureMeasurementObject ParseXML(String xmlMeasurementSource) {
        // Both fields are static, so they are reset here to keep a previous parse's stage or
        // result from leaking into this one.
        parsingStage = ParsingStage.Init;
        measurementObject = null;
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Android's default SAX reader is namespace-aware (localName filled); the JDK's is not.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            XMLReader reader = parser.getXMLReader();
            try {
                // Turns off loading of external entities; a parser that does not support these
                // features still parses, with its defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException unsupported) {
                // the parser does not support switching these features
            }

            StructureObject structureObject = new StructureObject("");
            ItemXMLHandler itemXMLHandler = new ItemXMLHandler(structureObject);
            reader.setContentHandler(itemXMLHandler);
            InputSource inputSource = new InputSource();
            // The XML comes from a character stream, so this encoding setting does not affect how
            // it is read.
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(xmlMeasurementSource));
            reader.parse(inputSource);

            return measurementObject;
        }
        catch (Exception ex)
        {
            // The number printed as the line is the last progress marker set by the handler, for
            // example 7000 after an L start tag.
            String smsg = String.format("XML parsing exception at line(%s): %s",lastCalledExecutingStatement, ex.getMessage() );
            Log.e(TAG, smsg);
            // On failure a new empty object is returned instead of null, so callers cannot tell a
            // failed parse by a null check.
            StructureMeasurementObject ret = new StructureMeasurementObject("");
            return ret ;
        }
    }
}
