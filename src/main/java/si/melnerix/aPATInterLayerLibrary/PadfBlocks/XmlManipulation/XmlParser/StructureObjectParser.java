/*
 * Builds StructureObject records and project instruments from an XML export by streaming it
 * through a SAX parser with a stage-driven handler. ParseXML configures the reader, then
 * ItemXMLHandler reacts to each tag: startElement opens containers, switches the static
 * parsingStage and creates the target object; characters buffers text; endElement trims that text
 * and passes it to setElementValue. setElementValue stores leaf values according to the current
 * stage, then handles container end tags by attaching finished objects and stepping the stage back
 * to its parent. Static fields carry the stage and a progress marker across these callbacks and
 * into the error log.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.measurement.ResultDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import util.HexUtil;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.GenericObjectValueTypes;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;

/**
 * The parser state lives in static fields, so every parse in the process shares one stage and one
 * marker, and ParseXML resets only some of them before each run.
 */
public class StructureObjectParser {
    /**
     * Only reset to zero by ParseXML; nothing else in this class reads or changes it.
     */
    static int generalDataCnt;
    /**
     * Selects which branch of setElementValue interprets an end tag. startElement moves it down
     * into a container, and container end tags move it back up.
     */
    static ParsingStage parsingStage = ParsingStage.Init;
    /**
     * Incremented only when debugLogging is on, and never reset by ParseXML, so the count runs
     * across parses.
     */
    static int itemsAddedCount;
    /**
     * Progress marker set at many steps of the handler and printed by ParseXML when parsing
     * throws. The log then shows the last step reached. It is not reset between parses.
     */
    static int lastCalledExecutingStatement;
    private static String TAG = "APAT> SObjectParser";

    /**
     * Each value names the container whose children are being read. Init means no object or
     * instrument is open.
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
        Instrument
    }

    /**
     * Returns true only when the whole file parses without an exception. Objects are appended to
     * the caller's result list as each SO closes, so after a failure the list still holds the
     * objects completed before it.
     */
    public static boolean ParseXML(File xml, List<StructureObject> result, BaseStructureProject project) {
        // The stage is reset here because a previous failed parse may have left it inside a
        // container.
        generalDataCnt = 0;
        parsingStage = ParsingStage.Init;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Android's default SAX reader is namespace-aware (localName filled); the JDK's is not.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // -- Do not resolve external entities
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The handler writes finished objects into result and instruments into project while
            // parsing runs.
            ItemXMLHandler myXMLHandler = new ItemXMLHandler(result, project);
            xr.setContentHandler(myXMLHandler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            // The reader is closed in the finally block below, so it is released whether parse
            // returns or throws.
            FileReader fr = new FileReader(xml);
            inputSource.setCharacterStream(fr);
            try {
                xr.parse(inputSource);
            } finally {
                fr.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.format("XML parsing exception at line(%s): %s", lastCalledExecutingStatement, e.getMessage()));
            return false;
        }
    }

    /**
     * SAX callbacks run in document order, and this handler relies on that order: a container's
     * start tag must create its object before any child end tag writes into it.
     */
    public static class ItemXMLHandler extends DefaultHandler {
        /**
         * True only between a start tag and the next end tag. Text that follows a child's end tag
         * inside a parent is therefore not buffered.
         */
        Boolean currentElement = false;
        /**
         * Created in startDocument and cleared at every start tag. A container's end tag sees the
         * last child's text, which the container branches ignore.
         */
        StringBuilder chars;
        StructureObject structureObject = null;
        StructureParameter structureParameter = null;
        StructureMeasurementObject measurementObject = null;
        StructureMeasurementResult measurementResultObject = null;
        StructureMeasurementParameter measurementParameter = null;
        StructureMeasurementLimit measurementLimit = null;
        ResultDefinition _instrumentObject = null;
        private List<StructureObject> itemsList;
        private final BaseStructureProject project;
        private GenericObjectValueTypes genericObjectValueType;
        private AffiliationFromFile _affiliationFromFile;
        /**
         * Holds the AtId of the generic value currently open, so that its text can be paired with
         * that id when the V tag closes.
         */
        private Tuple<Integer, String> _tmpTuple;
        private boolean debugLogging = false;
        private String _instrumentGuId;

        /**
         * The list and project are used directly, not copied; results appear in the caller's
         * objects as parsing goes on.
         */
        public ItemXMLHandler(List<StructureObject> tmpList, BaseStructureProject project) {
            this.itemsList = tmpList;
            this.project = project;
        }

        /**
         * Called once per end tag. The first chain stores leaf values for the current stage; the
         * second chain, checked afterwards, handles container end tags regardless of stage. For
         * example, <SO Id="a"><N>Pump</N></SO> sets the stage to BaseObject at SO, N's end calls
         * setName("Pump"), and SO's end adds the object and returns to Init.
         */
        private void setElementValue(String elementName, String content) {
            if (parsingStage == ParsingStage.BaseObject) {
                lastCalledExecutingStatement = 1001;
                // Tag names are compared ignoring case here, while startElement matches them
                // exactly.
                if (elementName.equalsIgnoreCase("N")) {
                    // -- Name
                    structureObject.setName(content);
                } else if (elementName.equalsIgnoreCase("OID")) {
                    // -- Id
                    structureObject.setBaseObjectId(Integer.parseInt(content));
                } else if (elementName.equalsIgnoreCase("PID")) {
                    // -- Parent Id
                    structureObject.setParentId(content);
                } else if (elementName.equalsIgnoreCase("C")) {
                    // -- Comment
                    structureObject.setComment(content);
                }
            } else if (parsingStage == ParsingStage.Parameters) {
                lastCalledExecutingStatement = 2001;
                if (elementName.equalsIgnoreCase("V")) {
                    // -- Value
                    DataValue value = new DataValue(content);
                    // Each V adds another value, so repeated V tags under one P accumulate in
                    // order.
                    structureParameter.addValue(value);
                }
            } else if (parsingStage == ParsingStage.ParametersGenericValues) {
                lastCalledExecutingStatement = 2501;
                if (elementName.equalsIgnoreCase("V")) {
                    // _affiliationFromFile is null when the generic value type was not
                    // AffiliationFromFile; its V texts are then only logged and dropped.
                    if (_affiliationFromFile != null) {
                        // _tmpTuple was filled from the AtId attribute at this V's start tag. For
                        // example, <V AtId="3">x</V> adds a value with id 3 and text "x".
                        AffiliationFromFileValue afv = new AffiliationFromFileValue(_tmpTuple.getX(), content);
                        _affiliationFromFile.addValue(afv);
                    } else
                        Log.d(TAG, String.format("Affiliation null during parsingStage == ParsingStage.ParametersGenericValues"));
                }
            } else if (parsingStage == ParsingStage.Measurements) {
                lastCalledExecutingStatement = 3001;
                if (elementName.equalsIgnoreCase("N")) {
                    // -- Name is not stored
                } else if (elementName.equalsIgnoreCase("MID")) {
                    // -- MID
                    measurementObject.setObjectId(Integer.parseInt(content));
                } else if (elementName.equalsIgnoreCase("C")) {
                    // -- Comment is not stored
                } else if (elementName.equalsIgnoreCase("IGuId")) {
                    // -- Instrument GUID
                    measurementObject.setStructureInstrumentGuId(content);
                } else if (elementName.equalsIgnoreCase("S")) {
                    // -- Status
                    try {
                        measurementObject.setStatus(Integer.parseInt(content));
                    } catch (NumberFormatException e) {
                        // -- Invalid status is ignored
                    }
                }
            } else if (parsingStage == ParsingStage.MeasurementsResult) {
                // Every V adds the raw text, but a unit-parsed value is added only for non-empty
                // text, so the two lists can differ in length.
                lastCalledExecutingStatement = 3010;
                if (elementName.equalsIgnoreCase("V")) {
                    // -- Value
                    measurementResultObject.addValue(content);
                    if (content == null || content.isEmpty()) {
                        // -- No value with unit for empty content
                    } else {
                        BaseStructureValueWithUnit value = BaseStructureValueWithUnit.getValueWithUnit(content);
                        measurementResultObject.addValueWithUnit(value);
                    }
                } else if (elementName.equalsIgnoreCase("S")) {
                    // -- Status
                    try {
                        measurementResultObject.setStatus(Integer.parseInt(content));
                    } catch (NumberFormatException e) {
                        // -- Invalid status is ignored
                    }
                }
            } else if (parsingStage == ParsingStage.MeasurementsParameter) {
                lastCalledExecutingStatement = 3020;
                if (elementName.equalsIgnoreCase("V")) {
                    // -- Value
                    if (measurementParameter != null) {
                        DataValue value = new DataValue(content);
                        measurementParameter.addValue(value);
                        if(content == null || content.isEmpty()){
                            // -- No value with unit for empty content
                        } else {
                            BaseStructureValueWithUnit value2 = BaseStructureValueWithUnit.getValueWithUnit(content);
                            value.setValueWithUnit(value2);
                        }
                        
                    }
                } else if (elementName.equalsIgnoreCase("C")) {
                    // -- Comment is not stored
                }
            } else if (parsingStage == ParsingStage.MeasurementsLimit) {
                lastCalledExecutingStatement = 3030;
                // Mirrors the parameter case: the unit-parsed value is attached to the same
                // DataValue rather than kept in a separate list.
                if (elementName.equalsIgnoreCase("V")) {
                    // -- Limit value
                    DataValue value = new DataValue(content);
                    measurementLimit.addLimitValue(value);
                    if(content == null || content.isEmpty()){
                        // -- No value with unit for empty content
                    } else {
                        BaseStructureValueWithUnit value2 = BaseStructureValueWithUnit.getValueWithUnit(content);
                        value.setValueWithUnit(value2);
                    }
                }
            } else if (parsingStage == ParsingStage.Attachments) {
                lastCalledExecutingStatement = 8001;
                if (elementName.equalsIgnoreCase("A")) {
                    // -- Attachment
                    String fileName = content;
                    if(content.startsWith("/")){
                        // Only a leading "/docs" is changed; later occurrences stay. For
                        // example, "/docs/a.pdf" becomes "docs/a.pdf". A leading "/" without
                        // "/docs" is kept as is.
                        fileName = content.replaceFirst("^/docs", "docs");
                    }

                    // Attachments are appended in document order to the object opened by the
                    // enclosing SO.
                    structureObject.getFileAttachments().add(fileName);
                }
            } else if (parsingStage == ParsingStage.Autotest) {
                lastCalledExecutingStatement = 10001;
                if (elementName.equalsIgnoreCase("AT")) {
                    structureObject.setStructureAutotest(content);
                }
            } else if (parsingStage == ParsingStage.Instrument) {
                // Each instrument child tag is stored through its own ResultDefinition setter.
                // Changing a pairing changes which field carries that value.
                if (elementName.equalsIgnoreCase("IGuId")) {
                    _instrumentGuId = content;
                } else if (elementName.equalsIgnoreCase("ICode")) {
                    // ICode: instrument code name
                    _instrumentObject.setLowLimit(content);
                } else if (elementName.equalsIgnoreCase("INm")) {
                    // INm: instrument name
                    _instrumentObject.setUnit(content);
                } else if (elementName.equalsIgnoreCase("IMiNm")) {
                    // IMiNm: minor name (mode) of instrument
                    _instrumentObject.setFormat(content);
                } else if (elementName.equalsIgnoreCase("ISwV")) {
                    // ISwV: software version
                    _instrumentObject.setNote(content);
                } else if (elementName.equalsIgnoreCase("IHwV")) {
                    // IHwV: hardware version
                    _instrumentObject.setDefaultValue(content);
                } else if (elementName.equalsIgnoreCase("ILang")) {
                    // ILang: language version
                    _instrumentObject.setHint(content);
                } else if (elementName.equalsIgnoreCase("ISer")) {
                    // ISer: serial number
                    _instrumentObject.setComment(content);
                } else if (elementName.equalsIgnoreCase("IFiD")) {
                    // IFiD: tag number
                    _instrumentObject.setTag(content);
                } else if (elementName.equalsIgnoreCase("IUsD")) {
                    // IUsD: user name
                    _instrumentObject.setDisplayName(content);
                } else if (elementName.equalsIgnoreCase("IDocV")) {
                    // IDocV: documentation revision
                    _instrumentObject.setLabel(content);
                } else if (elementName.equalsIgnoreCase("ICalD")) {
                    // ICalD: calibration date
                    _instrumentObject.setHighLimit(content);
                } else if (elementName.equalsIgnoreCase("IUs")) {
                    // IUs: user who last modified this data
                    _instrumentObject.setGroup(content);
                }
            }

            // The completed object goes into the caller's list at its end tag, so objects appear
            // in document order.
            if (elementName.equalsIgnoreCase("SO")) {
                lastCalledExecutingStatement = 1002;
                itemsList.add(structureObject);

                // -- Reset parsing stage
                parsingStage = ParsingStage.Init;
                lastCalledExecutingStatement = 1003;

                if (structureObject == null) {
                    Log.d(TAG, String.format("Item Null", structureObject.getGuId()));
                }
                if (debugLogging) Log.d(TAG, String.format("Last Object id: %s", structureObject.getGuId()));
                if (debugLogging) Log.d(TAG, String.format("Items Added: %s", itemsAddedCount++));
                if (itemsList.size() == 108) {
                    lastCalledExecutingStatement = 1004;
                }

            } else if (elementName.equalsIgnoreCase("P")) {
                // -- We finished with adding parameter
                parsingStage = ParsingStage.BaseObject;

            } else if (elementName.equalsIgnoreCase("GV")) {
                // Only honoured while inside a generic value. The affiliation is attached only
                // when one was built, and the stage returns to Parameters so that later V tags
                // count as plain parameter values.
                if (parsingStage == ParsingStage.ParametersGenericValues) {
                    if (_affiliationFromFile != null)
                        structureParameter.setGenericValue(_affiliationFromFile);
                    // -- We finished with adding generic value
                    parsingStage = ParsingStage.Parameters;
                }

            } else if (elementName.equalsIgnoreCase("RawIV")) {
                // The same tag is read differently by stage: stored as is on the base object, or
                // passed through HexUtil.decode when inside a measurement.
                if(parsingStage == ParsingStage.BaseObject){
                    structureObject.setOldRawString(content);
                }
                else if (parsingStage == ParsingStage.Measurements) {
                    String decodedAsString = HexUtil.decode(content);
                    measurementObject.setOldRawString(decodedAsString);
                }

            } else if (elementName.equalsIgnoreCase("M")) {
                // -- We finished with adding measurement
                lastCalledExecutingStatement = 3100;
                // The measurement is attached only when it closes, after its results, parameters
                // and limits have been added to it.
                structureObject.getStructureMeasurements().add(measurementObject);
                parsingStage = ParsingStage.BaseObject;
                lastCalledExecutingStatement = 3101;

            } else if (elementName.equalsIgnoreCase("R")) {
                // -- We finished with adding result
                parsingStage = ParsingStage.Measurements;

            } else if (elementName.equalsIgnoreCase("MP")) {
                // -- We finished with adding measurement parameter
                parsingStage = ParsingStage.Measurements;

            } else if (elementName.equalsIgnoreCase("L")) {
                // -- We finished with adding result limit
                parsingStage = ParsingStage.Measurements;

            } else if (elementName.equalsIgnoreCase("As")) {
                // -- End of attachments
                parsingStage = ParsingStage.BaseObject;

            } else if (elementName.equalsIgnoreCase("I")) {
                // -- We finished with instrument
                parsingStage = ParsingStage.Init;
                project.addInstrument(new StructureInstrument(_instrumentObject, _instrumentGuId));
            }
        }

        /**
         * SAX may deliver one text node in several chunks, so chunks are appended rather than
         * assigned.
         */
        @Override
        public void characters(char[] ch, int start, int length) {
            if (currentElement) {
                chars.append(ch, start, length);
            }
        }

        /**
         * Uses localName, which the namespace-aware factory fills. Whitespace around values is
         * trimmed, so whitespace-only text reaches setElementValue as an empty string.
         */
        @Override
        public void endElement(String uri, String localName, String qName) {
            currentElement = false;
            setElementValue(localName, chars.toString().trim());
        }

        /**
         * Must run before any other callback, because characters, endElement and startElement all
         * use chars.
         */
        @Override
        public void startDocument() {
            chars = new StringBuilder();
        }

        /**
         * Each check below is independent, and several read the stage set by an earlier check in
         * the same call. For example, GV is recognised only after a P start tag has set the
         * Parameters stage.
         */
        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            currentElement = true;
            chars.setLength(0);
            // A new object replaces the previous one; the previous one was already added to the
            // list at its SO end tag.
            if (localName.equals("SO")) {
                lastCalledExecutingStatement = 1000;
                parsingStage = ParsingStage.BaseObject;
                structureObject = new StructureObject(atts.getValue("Id"));
            }

            if (localName.equals("P")) {
                lastCalledExecutingStatement = 2000;
                parsingStage = ParsingStage.Parameters;
                // A missing or non-numeric Id attribute throws here and ends the parse through
                // ParseXML's catch.
                int id = Integer.parseInt(atts.getValue("Id"));
                if (structureObject.getStructureParameters().hasObjectById(id)) {
                    lastCalledExecutingStatement = 2100;
                    structureParameter = structureObject.getStructureParameters().getById(id);
                    structureParameter.setIsSet(true);
                } else {
                    lastCalledExecutingStatement = 2200;
                    // An unknown parameter id falls back to BaseObject, so its V and GV children
                    // match no parameter branch and are dropped.
                    parsingStage = ParsingStage.BaseObject;
                    Log.e(TAG, "Parameter with id=" + id + " NULL " + "(not found in getStructureParameters())");
                }
            }

            // valueOf throws for a GVTy attribute that names no enum constant, which aborts the
            // parse.
            if (parsingStage == ParsingStage.Parameters && localName.equals("GV")) {
                genericObjectValueType = GenericObjectValueTypes.valueOf(atts.getValue("GVTy"));
                if (genericObjectValueType == GenericObjectValueTypes.AffiliationFromFile) {
                    // Uses the parameter pointer's id when there is one, and otherwise the
                    // parameter's own base object id.
                    if (((DataBaseParameter) structureParameter.getBaseObject()).getParameterPointer() != null) {
                        _affiliationFromFile = new AffiliationFromFile("1",
                                ((DataBaseParameter) structureParameter.getBaseObject()).getParameterPointer().getId());
                    } else {
                        _affiliationFromFile = new AffiliationFromFile("1", structureParameter.getBaseObjectId());
                    }
                } else {
                    _affiliationFromFile = null;
                }
                parsingStage = ParsingStage.ParametersGenericValues;
            }

            // Runs in the same call as the GV check above only when GV itself is named V. Normally
            // it fires on each V child after GV has switched the stage.
            if (parsingStage == ParsingStage.ParametersGenericValues && localName.equals("V")) {
                if (genericObjectValueType == GenericObjectValueTypes.AffiliationFromFile) {
                    int atId = Integer.parseInt(atts.getValue("AtId"));
                    _tmpTuple = new Tuple<Integer, String>(atId);
                }
            }

            if (localName.equals("As")) {
                lastCalledExecutingStatement = 3000;
                parsingStage = ParsingStage.Attachments;
            }

            // Measurements are created fresh from the Id attribute, unlike parameters, which must
            // already exist on the object.
            if (localName.equals("M")) {
                lastCalledExecutingStatement = 4000;
                parsingStage = ParsingStage.Measurements;
                measurementObject = new StructureMeasurementObject(atts.getValue("Id"));
            }

            if (localName.equals("R")) {
                lastCalledExecutingStatement = 5000;
                parsingStage = ParsingStage.MeasurementsResult;
                measurementResultObject = new StructureMeasurementResult(Integer.parseInt(atts.getValue("Id")));
                // The result is linked to its measurement at the start tag, so its values are
                // filled in after it is already attached.
                measurementObject.addResult(measurementResultObject);
            }

            if (localName.equals("MP")) {
                lastCalledExecutingStatement = 6000;
                parsingStage = ParsingStage.MeasurementsParameter;
                // Without an open measurement the stage still changes, but no parameter is looked
                // up.
                if (measurementObject != null) {
                    int id = Integer.parseInt(atts.getValue("Id"));
                    measurementParameter = measurementObject.getMeasurementParameters().getById(id);
                    if (measurementParameter != null) {
                        measurementParameter.setIsSet(true);
                    } else {
                        String mid = measurementObject.getGuid();
                        Log.e(TAG, "Parameter with id=" + id + " NULL " + "(not found in getStructureParameters())" +
                                "Measurement Id=" + mid);
                    }
                }
            }

            // Limits, like results, are attached to the open measurement as soon as they start.
            if (localName.equals("L")) {
                lastCalledExecutingStatement = 7000;
                parsingStage = ParsingStage.MeasurementsLimit;
                measurementLimit = new StructureMeasurementLimit(Integer.parseInt(atts.getValue("Id")));
                measurementObject.addLimit(measurementLimit);
            }

            if (localName.equals("AT")) {
                lastCalledExecutingStatement = 10000;
                parsingStage = ParsingStage.Autotest;
            }

            // The previous guid is cleared so that one instrument's id cannot carry over to the
            // next.
            if (localName.equals("I")) {
                lastCalledExecutingStatement = 9000;
                parsingStage = ParsingStage.Instrument;
                _instrumentGuId = null;
                _instrumentObject = new ResultDefinition();
            }
        }
    }
}
