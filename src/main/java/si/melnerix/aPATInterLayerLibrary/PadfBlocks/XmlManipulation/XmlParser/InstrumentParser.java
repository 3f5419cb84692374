package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.measurement.ResultDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;

public class InstrumentParser {
    static int lastCalledExecutingStatement = 0;
    private String TAG = "Instrument parser";
    private StructureInstrument structureInstrument;

    //Instrument
    ResultDefinition _instrumentObject = null;
    String _instrumentGuid ;


    /**
     * Parses instrument XML
     *
     * @param structureObject XML text to parse
     * @return filled class
     */
    public StructureInstrument ParseXML(String structureObject) {
        structureInstrument = null;
        try {
            SAXParserFactory parserFactoty = SAXParserFactory.newInstance();
            // Android's default SAX reader is namespace-aware (localName filled); the JDK's is not.
            parserFactoty.setNamespaceAware(true);
            SAXParser saxParser = parserFactoty.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            StructureObject object = new StructureObject("");
            ItemXMLHandler dataHandler = new ItemXMLHandler(object);
            xmlReader.setContentHandler(dataHandler);

            // Parse the xml string.
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            // A character stream is read as already decoded chars, so the encoding set above
            // applies only to byte input.
            inputSource.setCharacterStream(new StringReader(structureObject));
            xmlReader.parse(inputSource);
            // This is only assigned when an "I" end tag is seen. Without one it is null.
            return structureInstrument;
        } catch (Exception e) {
            Log.e(TAG, String.format("XML parsing exception at line(%s): %s", lastCalledExecutingStatement, e.getMessage()));
        }

        return new StructureInstrument();
    }


    /**
     * Stages of parsing
     */
    public enum ParsingStage {
        Init,
        BaseObject,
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
        MetaData
    }


    public class ItemXMLHandler extends DefaultHandler {

        // Find out if we are currently parsing an element
        Boolean currentElement = false;

        // Buffer of current element that we are parsing
        StringBuilder chars;

        StructureParameter structureParameter = null;

        private boolean parameterFlag = false;
        private int currentParameterId;

        private void processEndTags(String tagName, String tagValue) {
            processEndTagInstrument(tagName, tagValue);
        }


        private void processEndTagInstrument(String tagName, String tagValue) {
            if(tagName.equalsIgnoreCase("IGuId")){
                _instrumentGuid = tagValue;
            }else if(tagName.equalsIgnoreCase("ICode")){
                _instrumentObject.setLowLimit(tagValue);
            }else if(tagName.equalsIgnoreCase("INm")){
                _instrumentObject.setUnit(tagValue); //Name
            }else if(tagName.equalsIgnoreCase("IMiNm")){
                _instrumentObject.setFormat(tagValue); //ManifacturerName
            }else if(tagName.equalsIgnoreCase("ISwV")){
                _instrumentObject.setNote(tagValue); //SoftwareVersion
            }else if(tagName.equalsIgnoreCase("IHwV")){
                _instrumentObject.setDefaultValue(tagValue); //Hardware Version
            }else if(tagName.equalsIgnoreCase("ILang")){
                _instrumentObject.setHint(tagValue); //Language
            }else if(tagName.equalsIgnoreCase("ISer")){
                _instrumentObject.setComment(tagValue); //Serial
            }else if(tagName.equalsIgnoreCase("IFiD")){
                _instrumentObject.setTag(tagValue);
            }else if(tagName.equalsIgnoreCase("IUsD")){
                _instrumentObject.setDisplayName(tagValue);
            }else if(tagName.equalsIgnoreCase("IDocV")){
                _instrumentObject.setLabel(tagValue); //DocumentVersion
            }else if(tagName.equalsIgnoreCase("ICalD")){
                _instrumentObject.setHighLimit(tagValue);//Calibration Date
            }else if(tagName.equalsIgnoreCase("IUs")){
                _instrumentObject.setGroup(tagValue); //User
            }else if(tagName.equalsIgnoreCase("IPCode")){
                _instrumentObject.setDescription(tagValue);
            }else if(tagName.equalsIgnoreCase("I")){
                structureInstrument = new StructureInstrument(_instrumentObject, _instrumentGuid);
            }
        }

        public ItemXMLHandler(StructureObject amSmObject) {
            // Empty constructor
        }

        /**
         * SAX may split one text node over several calls, so the pieces are appended rather than
         * assigned.
         */
        public void characters(char[] buffer, int start, int length) {
            // If we are inside element we must store it
            if (currentElement) {
                chars.append(buffer, start, length);
            }
        }


        /**
         * Text after a child's end tag is not buffered, because currentElement stays false until
         * the next start tag.
         */
        public void endElement(String uri, String localName, String qName) {
            currentElement = false;
            // Text element is ready
            String currentElementValue = chars.toString().trim();
            // Process end of element for stage
            processEndTags(qName, currentElementValue);
        }


        /**
         * chars is created here, so characters and endElement rely on startDocument coming before
         * any element.
         */
        public void startDocument() {
            chars = new StringBuilder();
        }


        /**
         * Each start tag empties the buffer, so only text after the most recent start tag reaches
         * endElement.
         */
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) {
            currentElement = true;
            chars.setLength(0);

             // Matched exactly here, while end tags are matched ignoring case.
             if (qName.equals("I")) {
                    lastCalledExecutingStatement = 9000;
                 _instrumentGuid = null;
                 _instrumentObject =  new ResultDefinition();

            }
        }
    }
}
