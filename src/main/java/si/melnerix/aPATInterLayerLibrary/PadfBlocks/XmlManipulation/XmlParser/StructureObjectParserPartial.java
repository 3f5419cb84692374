/*
 * Parses an XML string holding an SO element into a StructureObject, keeping its name, base id,
 * parent id, comment, every parameter value and its file attachments. ParseXML resets the stage
 * and runs a SAX parse, and the handler builds the result in the static structureObject field,
 * which ParseXML then returns. Start tags pick the stage: SO creates a fresh object, P selects or
 * adds a parameter, and As switches to attachments. End tags send the trimmed text through
 * processEndTags according to that stage. If parsing fails, a new StructureObject with an empty id
 * is returned instead.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;

public class StructureObjectParserPartial {

	/**
	 * Built by the handler and returned by ParseXML; being static, it is shared by every instance
	 * and every call.
	 */
	static StructureObject structureObject;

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

	static ParsingStage parsingStage = ParsingStage.Init;

	private static String DEBUG_TAG = "APAT> StructureObjectParser";

	private static String TAG = "APAT> StructureObjectParserPATRetestDate";

	static int lastCalledExecutingStatement;

	/**
	 * Clearing the field here also affects any other instance, since the field is static.
	 */
	public StructureObjectParserPartial() {
		structureObject = null;
	}

	private static void setParsingStagetoSO() {
		parsingStage = ParsingStage.BaseObject;
	}

	public StructureObject ParseXML(String xmlString) {

		parsingStage = ParsingStage.Init;

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Android's default SAX reader is namespace-aware (localName filled); the JDK's is not.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			StructureObject toParse = new StructureObject("");

			ItemXMLHandler itemsXMLHandler = new ItemXMLHandler(toParse);

			// parse the xml file
			xr.setContentHandler(itemsXMLHandler);

			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			inputSource.setCharacterStream(new StringReader(xmlString));

			xr.parse(inputSource);
			// Each SO start tag replaces the object, so with several SO elements only the last one
			// is returned.
			return structureObject;

		}
		catch (Exception e) {
			String error = String.format("XML parsing exception at line(%s): %s", lastCalledExecutingStatement, e.getMessage());
			Log.e(TAG,error);
		}
		return new StructureObject("");
	}

	public static class ItemXMLHandler extends DefaultHandler {

		Boolean currentElement = false;
		StringBuilder chars;
		StructureParameter structureParameter = null;
		private int currentParameterId;
		private boolean debugEnabled = false;

		public ItemXMLHandler(StructureObject structureObject) {
		}

		@Override
		public void startDocument() throws SAXException {
			this.chars = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			currentElement = true;
			chars.setLength(0);
			// Tags are matched by qualified name here, and the same qName is passed on to
			// processEndTags.
			if (qName.equals("SO")) {
				lastCalledExecutingStatement = 1000;
				setParsingStagetoSO();
				parseStructureObjectElements(qName, "", attributes, true);
			}

			if (qName.equals("P")) {

				lastCalledExecutingStatement = 2000;

				parsingStage = ParsingStage.Parameters;
				int parameterId = Integer.parseInt(attributes.getValue("Id"));

				// A parameter id not already on the object is created and added, so no P element's
				// value is dropped.
				if (structureObject.getStructureParameters().hasObjectById(parameterId)) {

					lastCalledExecutingStatement = 2100;

					structureParameter = structureObject.getStructureParameters().getById(parameterId);
					structureParameter.setIsSet(true);

				} else {
					lastCalledExecutingStatement = 2200;

					structureParameter = new StructureParameter(parameterId);
					structureObject.getStructureParameters().add(structureParameter);
					structureParameter.setIsSet(true);
					Log.e(TAG, "Parameter with id=" + parameterId + " NULL (not found in getStructureParameters())- it has been added");

				}
			}
			// Attachments stays the stage until the next SO or P start tag, because nothing resets
			// it when As ends.
			if (qName.equals("As")) {
				parsingStage = ParsingStage.Attachments;
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentElement = false;
			processEndTags(qName,chars.toString().trim());
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(currentElement) {
				chars.append(ch,start,length);
			}
		}

		private void processEndTags(String localName, String str) {

			if (parsingStage == ParsingStage.BaseObject) {

				lastCalledExecutingStatement = 1001;

				parseStructureObjectElements(localName, str, null, false);

			}
			else if (parsingStage == ParsingStage.Parameters) {

				lastCalledExecutingStatement = 2001;

				if (localName.equalsIgnoreCase("V")) {

					DataValue dataValue = new DataValue(str);

					if(debugEnabled) Log.i(TAG, String.format("Last Param value: %s", str));

					structureParameter.setValue(dataValue);

					// An empty V such as <V/> still gets a DataValue, but it gets no unit parse.
					if (str != null && !str.isEmpty()) {
						BaseStructureValueWithUnit vu = BaseStructureValueWithUnit.getValueWithUnit(str);
						dataValue.setValueWithUnit(vu);
					}
				}
				else if (localName.equalsIgnoreCase("Ps"))
				{
					// When Ps ends, the stage goes back to BaseObject, so later N, OID, PID or C
					// text is applied to the object again.
					setParsingStagetoSO();
				}
			}
			else if (parsingStage == ParsingStage.Attachments) {

				lastCalledExecutingStatement = 8001;

				if (localName.equalsIgnoreCase("A")) {
					// Each A inside the attachments block adds its text as one attachment entry.
					structureObject.getFileAttachments().add(str);
				}
			}
		}

		/**
		 * Works in two modes: called from startElement with setAttributes true, it only creates
		 * the object from the Id attribute; called from an end tag, it stores the text in the
		 * matching field.
		 */
		private void parseStructureObjectElements(String localName, String str, Attributes attributes, boolean setAttributes) {
			if (setAttributes) {
				structureObject = new StructureObject(attributes.getValue("Id"));
				return;
			}


			if (localName.equalsIgnoreCase("N")) {
				structureObject.setName(str);
				if(debugEnabled) Log.d(TAG, "Parsing: " + str);
			}
			else if (localName.equalsIgnoreCase("OID")) {
				// A non-numeric OID throws here, and ParseXML catches it and returns an empty
				// object instead of the partly built one.
				structureObject.setBaseObjectId(Integer.parseInt(str));
			}
			else if (localName.equalsIgnoreCase("PID")) {
				structureObject.setParentId(str);
			}
			else if (localName.equalsIgnoreCase("C")) {
				structureObject.setComment(str);
			}
			else if (localName.equalsIgnoreCase("A")) {
				structureObject.setComment(str);
			}
		}
	}
}
