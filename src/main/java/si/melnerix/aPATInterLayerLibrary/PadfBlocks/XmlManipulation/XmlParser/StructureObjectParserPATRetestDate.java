/*
 * Reads an XML file with SAX and appends one StructureObject per SO element to the caller's list,
 * keeping only the name, base object id and the values of the one parameter whose id is passed in.
 * ParseXML resets the shared static state, then the handler's callbacks drive a small stage
 * machine. An SO start tag sets BaseObject and a P start tag sets Parameters, and the text
 * gathered for each element is applied on its end tag according to the current stage. The stage,
 * target id and checkpoint code are static fields that every call shares, so parses must not
 * overlap.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;

public class StructureObjectParserPATRetestDate {


	/**
	 * Current stage, read by setCharacterValue to decide what an end tag's text means; only Init,
	 * BaseObject and Parameters are ever assigned.
	 */
	static ParsingStage parsingStage = ParsingStage.Init;
	private static int parameterIdToLookFor;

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

	private static String DEBUG_TAG = "APAT> StructureObjectParser";

	private static String TAG = "APAT> StructureObjectParserPATRetestDate";
	static int itemsAddedCount;
	static int generalDataCnt;
	/**
	 * Checkpoint code set before risky steps so the error log shows how far parsing got, e.g. 2000
	 * when a P Id fails to parse.
	 */
	static int lastCalledExecutingStatement;

	public static boolean ParseXML(File file, List<StructureObject> structureObjectList, int paramId) {
		generalDataCnt = 0;
		parameterIdToLookFor = paramId;
		parsingStage = ParsingStage.Init;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Android's default SAX reader is namespace-aware (localName filled); the JDK's is not.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Turns off fetching of external entities; a parser that rejects these feature
				// names is left as it is.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}

			ItemXMLHandler itemsXMLHandler = new ItemXMLHandler(structureObjectList);

			// parse the xml file
			xr.setContentHandler(itemsXMLHandler);

			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			// The reader is closed in the finally block even when parse throws.
			FileReader fileReader = new FileReader(file);
			inputSource.setCharacterStream(fileReader);

			try {
				xr.parse(inputSource);
			} finally {
				fileReader.close();
			}
			// Returns true only if the whole document parsed; objects added before an exception
			// stay in the list even though false is returned.
			return true;

		}
		catch (Exception e) {
			String error = String.format("XML parsing exception at line(%s): %s",lastCalledExecutingStatement, e.getMessage());
			Log.e(TAG,error);
		}
		return false;
	}



	public static class ItemXMLHandler extends DefaultHandler {

		/**
		 * True only between an element's start and end tags, so text that follows a child's end
		 * tag is not added to the parent's buffer.
		 */
		Boolean currentElement = false;
		StringBuilder chars;
		StructureObject structureObject = null;
		StructureParameter structureParameter = null;
		private List<StructureObject> structureObjectList;
		private int currentParameterId;
		private boolean debugEnabled = false;

		public ItemXMLHandler(List<StructureObject> structureObjectList) {
			this.structureObjectList = structureObjectList;

		}

		@Override
		public void startDocument() throws SAXException {
			this.chars = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			currentElement = true;
			// The buffer is cleared at each start tag, so at an end tag it holds only the text of
			// the innermost element opened last.
			chars.setLength(0);
			if (localName.equals("SO")) {
				lastCalledExecutingStatement = 1000;

				parsingStage = ParsingStage.BaseObject;
				structureObject =  new StructureObject(attributes.getValue("Id"), true);
			}

			if (localName.equals("P")) {

				lastCalledExecutingStatement = 2000;

				parsingStage = ParsingStage.Parameters;
				// A missing or non-numeric Id throws NumberFormatException, which ParseXML catches
				// and logs with checkpoint 2000.
				int parameterId = Integer.parseInt(attributes.getValue("Id"));
				currentParameterId = parameterId;

				// Only the target parameter is looked up, and it must already exist on the object;
				// other P elements leave the stage at Parameters, and their values are skipped in
				// setCharacterValue.
				if(currentParameterId == parameterIdToLookFor) {
					if (structureObject.getStructureParameters().hasObjectById(parameterId)) {

						lastCalledExecutingStatement = 2100;

						structureParameter = structureObject.getStructureParameters().getById(parameterId);
						structureParameter.setIsSet(true);
					} else {
						lastCalledExecutingStatement = 2200;

						// Dropping back to BaseObject means V text inside an unknown target
						// parameter matches neither N nor OID and is discarded.
						parsingStage = ParsingStage.BaseObject;

						Log.e(TAG, "Parameter with id=" + parameterId + " NULL (not found in getStructureParameters())");

					}
				}

			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentElement = false;
			setCharacterValue(localName,chars.toString().trim());
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(currentElement) {
				chars.append(ch,start,length);
			}
		}

		private void setCharacterValue(String localName, String str) {

			if (parsingStage == ParsingStage.BaseObject) {

				lastCalledExecutingStatement = 1001;

				if (localName.equalsIgnoreCase("N")) {
					structureObject.setName(str);
				}
				else if (localName.equalsIgnoreCase("OID")) {
					structureObject.setBaseObjectId(Integer.parseInt(str));
				}
			}
			else if (parsingStage == ParsingStage.Parameters) {

				lastCalledExecutingStatement = 2001;
				// The id check is repeated because any P element switches the stage to Parameters,
				// not just the target one.
				if(currentParameterId == parameterIdToLookFor) {
					if (localName.equalsIgnoreCase("V")) {
						DataValue dataValue = new DataValue(str);

						// Each V of the target parameter is appended, so several V elements yield
						// several values.
						structureParameter.addValue(dataValue);
					}
				}
			}
			if (localName.equalsIgnoreCase("SO")) {

				lastCalledExecutingStatement = 1002;

				// The object is added when its SO end tag arrives, and resetting to Init stops
				// later text outside an SO from being applied to it.
				structureObjectList.add(structureObject);
				parsingStage = ParsingStage.Init;

				lastCalledExecutingStatement = 1003;
				if(structureObject ==null){
					Log.d(DEBUG_TAG, String.format("Item Null", structureObject.getGuId()));
				}
				if (debugEnabled) Log.d(DEBUG_TAG, String.format("Last Object id: %s", structureObject.getGuId()));

				if (debugEnabled) Log.d(DEBUG_TAG, String.format("Items Added: %s", itemsAddedCount++));
			} else if (localName.equalsIgnoreCase("P")) {
				// Not necesary because we only care about one parameter specified by parameterIdToLookFor
			}
		}

	}
}
