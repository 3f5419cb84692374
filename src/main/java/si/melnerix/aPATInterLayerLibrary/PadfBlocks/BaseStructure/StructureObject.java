/*
 * Models one node of a tree of inspected objects: its base-object type, typed parameter values,
 * measurement results, file attachments, comment and autotest key, with links to its parent and
 * children. The node is written out in several forms: XML elements through an XmlSerializer (read
 * back through a partial parser), a compact QR text, a NUL-separated upload record for one base
 * object type, and rows of a PDF report. The QR text holds the node's parameters in registry
 * order, followed by one segment per measurement. In this class the parameter list is built by
 * setBaseObjectId or replaced by overrideStructureParameters, so one of these must run before
 * parameter values are read or written. Both QR converters also store the date they parse in the
 * shared dt field.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import app.measurement.QrObject;
import app.measurement.QrObjectRegistry;
import app.measurement.QrTranslatorObject;
import app.measurement.QrType;

import app.report.PdfReportWriter;
import app.report.WrappedTextItem;

import autotest2.AutotestDefinitions;

import autotest.AutotestEntries;

import com.pdfjet.Cell;
import com.pdfjet.Font;

import icons.IconSets;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import parser.RecordParser;

import app.util2.IdGenerator;

import sigma.SigmaCodec;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObjectParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObjects;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureBaseCommon;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.TranslateTranslatorStatus;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser.StructureObjectParserPartial;

import com.google.gson.annotations.Expose;

import logging.AppLogger;

public class StructureObject extends StructureBaseCommon<BaseObject, BaseObjects> implements IStructureObjectHelper{


	private static final String TAG = "APAT>StructureObject";
	/**
	 * Characters outside this class are hex-escaped by encodeQrBuffer. The class keeps ASCII
	 * letters, digits, ':', '/', space, '$', '+', and the range '*' through '.', which also admits
	 * ',' and '-'. So '%', '_', '#', CR and LF are escaped.
	 */
	private static final String pattern = "[^a-zA-Z0-9:/ \\$+*-\\.]";
	@Expose
	private String Comment;
	@Expose
	private String guid;
	@Expose
	private String name;
	@Expose
	private String parentId;
	@Expose
	private StructureParameters structureParameters;
	@Expose
	private StructureMeasurementObjects structureMeasurements;
	@Expose
	private String structureAutotest;




	@Expose
	private List<String> fileAttachments;

	/**
	 * Loads the base objects that match the PAT filter from the inter-layer and hands them to the
	 * common base. The child list is created at once.
	 */
	public StructureObject(String guid) {
		super(InterLayerBase.getInterLayer().getBaseObjects(InterLayerBase.whereConditionForPatBaseObjects));
		this.guid = guid;
		childList = new StructureObjects();
	}

	/**
	 * Skips the inter-layer lookup, because the implicit no-argument super constructor runs
	 * instead; strTemp is not used.
	 */
	public StructureObject(String guid, String strTemp) {
		this.guid = guid;
		childList = new StructureObjects();
	}

	/**
	 * With deferChildList true, the child list stays null until getChildList first creates it.
	 */
	public StructureObject(String guid, boolean deferChildList) {
		super(InterLayerBase.getInterLayer().getBaseObjects(InterLayerBase.whereConditionForPatBaseObjects));
		this.guid = guid;
		if (deferChildList == false) {
			childList = new StructureObjects();
		}
	}

	/**
	 * Moves the old raw string and the measurements collection itself from source to target, so
	 * both objects then share one measurement list. Returns target, or null after logging if
	 * anything throws, such as a null argument.
	 */
	public static StructureObject UpdateStructureObjectMeasurements(StructureObject source, StructureObject target){
		try{
			target.setOldRawString(source.getOldRawString());
			target.setStructureMeasurements(source.getStructureMeasurements());
			return target;
		}catch(Exception ex){
			Log.e(TAG,String.format("Updating of %s Failed!",TAG));
			return null;
		}
	}



	/**
	 * Default truncation length for QR field values when IconSets gives no positive limit for the
	 * parameter.
	 */
	static final int fieldLenghtLimit =14;

	/**
	 * Builds a standalone SO element into a string and flushes it. Unlike the streaming overload,
	 * it writes no Ms measurements and no AT autotest tag.
	 */
	public String ToXml() throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startTag("", "SO");
		serializer.attribute("", "Id", String.valueOf(this.getGuId()));
		StructureObjectWriter.AddXmlTag(serializer, "OID", String.valueOf(this.getBaseObject()._id));
		StructureObjectWriter.AddXmlTag(serializer, "N",this.name);
		StructureObjectWriter.AddXmlTag(serializer, "PID", this.parentId);
		// RawIV is left out when the raw string is null or empty, so a reader must treat a missing
		// tag as no raw data.
		if (this.getOldRawString() !=null && this.getOldRawString().isEmpty() == false )
		{
			StructureObjectWriter.AddXmlTag(serializer, "RawIV",this.oldRawString);
		}

		// Only parameters whose isSet flag is true are written. A write failure is logged with the
		// parameter id and rethrown, which aborts the whole element.
		serializer.startTag("", "Ps");
		ArrayList<StructureParameter> list =  this.getStructureParameters();

		for (int i = 0; i < list.size(); i++) {
			StructureParameter item = list.get(i);
			if (item.isSet()) {
				try {
					item.toXml(serializer);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,String.format("Error writing structure parameters for param ID:%s ", Integer.valueOf(item.getBaseObjectId())));
					throw	 e;
				}
			}
		}
		serializer.endTag("", "Ps");

		// The As element is always written, empty when there are no attachments, because
		// getFileAttachments never returns null.
		serializer.startTag("", "As");
		for (String attachment : this.getFileAttachments()){
			StructureObjectWriter.AddXmlTag(serializer, "A", attachment);
		}
		serializer.endTag("", "As");

		if (this.getComment() != null && this.getComment().isEmpty() == false )
		{
			StructureObjectWriter.AddXmlTag(serializer, "C",this.getComment());
		}
		serializer.endTag("", "SO");
		serializer.flush();
		return writer.toString();
	}

	/**
	 * Streaming form for embedding in a larger document; it writes Id, OID, N, PID, RawIV, Ps, Ms,
	 * As, C and AT in that order and leaves flushing to the caller. getBaseObject() must not be
	 * null, since its _id is read directly.
	 */
	public void ToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag("", "SO");
		serializer.attribute("", "Id", String.valueOf(this.getGuId()));
		StructureObjectWriter.AddXmlTag(serializer, "OID", String.valueOf(this.getBaseObject()._id));
		StructureObjectWriter.AddXmlTag(serializer, "N",this.name);
		StructureObjectWriter.AddXmlTag(serializer, "PID", this.parentId);
		if (this.getOldRawString() !=null && this.getOldRawString().isEmpty() == false )
		{
			StructureObjectWriter.AddXmlTag(serializer, "RawIV",this.oldRawString);
		}

		serializer.startTag("", "Ps");
		int i = 0;
		ArrayList<StructureParameter> list =  this.getStructureParameters();

		for (i = 0; i < list.size(); i++) {
			StructureParameter item = list.get(i);
			if (item.isSet()) {
				try {
					item.toXml(serializer);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,String.format("Error writing structure parameters for param ID:%s ", Integer.valueOf(item.getBaseObjectId())));
					throw	 e;
				}
			}
		}
		serializer.endTag("", "Ps");
		// Reads the field rather than the getter, so no empty list is created here. A null field
		// means no Ms element at all, while an empty collection still gives an empty Ms element.
		if (this.structureMeasurements != null) {
			serializer.startTag("", "Ms");
			i = 0;
			int size = this.structureMeasurements.size();

			// i advances only after a successful write, so in the catch block get(i) names the
			// measurement that failed before the exception is rethrown.
			while (i < size) {
				try{
					structureMeasurements.get(i).ToXml(serializer);
					i++;
				}catch (Exception e){
					e.printStackTrace();
					Log.e(TAG,String.format("Error writing structure parameters for Meas:%s ", structureMeasurements.get(i).getBaseObject().getName()));
					throw e;
				}
			}
			serializer.endTag("", "Ms");
		}

		serializer.startTag("", "As");
		for (String attachment : this.getFileAttachments()){
			StructureObjectWriter.AddXmlTag(serializer, "A", attachment);
		}
		serializer.endTag("", "As");

		if (this.getComment() != null && this.getComment().isEmpty() == false )
		{
			StructureObjectWriter.AddXmlTag(serializer, "C",this.getComment());
		}
		if (this.structureAutotest != null  && this.structureAutotest.isEmpty() == false)
		{
			StructureObjectWriter.AddXmlTag(serializer, "AT", this.structureAutotest);
		}
		serializer.endTag("", "SO");

	}

	@Expose
	private DateTime dt;

	/**
	 * Each lowercase letter becomes '%' plus its uppercase form, and each character matched by
	 * pattern becomes '$' plus its uppercase hex code. Example: "x_1" becomes "%X$5F1".
	 * Each character of the input is handled once; all other characters are copied as they are.
	 */
	private	String encodeQrBuffer(String buffer) {
		StringBuilder enCodedBuffer = new StringBuilder();
		for (int i=0; i<buffer.length(); i++) {
			if (Character.isLetter(buffer.charAt(i))&&Character.isLowerCase(buffer.charAt(i))) {
				enCodedBuffer.append(("%"+buffer.charAt(i)).toUpperCase());
			} 
			else if (String.valueOf(buffer.charAt(i)).matches(pattern)) {
				// toHexString does not pad, so characters below 0x10 give a single digit: CR
				// becomes "$D" and LF becomes "$A".
				String enCode = "$"+Integer.toHexString((int)buffer.charAt(i)).toUpperCase();
				enCodedBuffer.append(enCode);
			}
			else {
				enCodedBuffer.append(buffer.charAt(i));
			}
		}
		return enCodedBuffer.toString();
	}
	/**
	 * Used for the V32 code. CR and LF are first swapped for two-digit escapes, because
	 * encodeQrBuffer would give them one-digit codes that decodeQrBuffer cannot restore; it reads
	 * exactly two characters after '$'. The inserted '$', digits and uppercase letters pass
	 * through encodeQrBuffer unchanged.
	 */
	private String encodeQrBufferAutotest(String raw){
		raw = raw.replace("\r","$0D");
		raw = raw.replace("\n", "$0A");
		String enCodedBuffer = encodeQrBuffer(raw);

		return enCodedBuffer;
	}
	/**
	 * Reverses encodeQrBuffer in two passes. First each '%' plus word character is lowercased and
	 * every '%' is then removed; next each '$' plus two word characters is read as a hex code.
	 * Example: "%X$5F1" becomes "%x$5F1", then "x$5F1", then "x_1". Percent signs are stripped
	 * before hex decoding so that an escaped "$25" becomes a literal '%' that survives. A '$'
	 * followed by two non-hex word characters makes parseInt throw, which fromQrString catches.
	 */
	public static String decodeQrBuffer(String buffer) {
		String decodedBuffer = buffer;
		Pattern p = Pattern.compile("\\%\\w");
		StringBuilder strBuf = new StringBuilder();
		Matcher m = p.matcher(buffer);
		int cursor = 0;
		while (m.find()) {
			strBuf.append(buffer.substring(cursor, m.start()));
			strBuf.append(m.group(0).toLowerCase());
			cursor = m.end();
		}
		buffer = strBuf.append(buffer.substring(cursor)).toString().replace("%","");
		cursor = 0;
		strBuf = new StringBuilder();
		p = Pattern.compile("\\$\\w\\w");
		m = p.matcher(buffer);

		while (m.find()) {
			strBuf.append(buffer.substring(cursor, m.start()));
			int intHex = Integer.parseInt(m.group(0).replace("$",""),16);
			strBuf.append((char)intHex);
			cursor = m.end();
		}
		buffer = strBuf.append(buffer.substring(cursor)).toString();

		decodedBuffer = buffer;
		return decodedBuffer;
	}
	@Override
	public  String toString(){ return guid + "\\" + name;	}

	/**
	 * Deep copy under a new random id, detached from the tree: no parent, no parentId and an empty
	 * child list. It copies the base id, name, raw string, autotest key and comment, clones of
	 * measurements and of set parameter values, and attachment names. Returns null after logging
	 * if any step throws.
	 */
	public StructureObject CloneRaw(){
		try {
			StructureObject newSo = new StructureObject(IdGenerator.randomId(24));
			// Must come first, because setBaseObjectId builds the new object's parameter list,
			// which the value-copy loop below looks up by id.
			newSo.setBaseObjectId(this.getBaseObjectId());
			newSo.setName(this.getName());
			newSo.setOldRawString(this.getOldRawString());
			newSo.structureAutotest = structureAutotest;

			newSo.parentId = null;
			newSo.parent=null;
			newSo.setComment(this.getComment());
			if (newSo.childList != null) {
				newSo.childList.clear();
			}

			//clone measurements
			if (this.getStructureMeasurements() != null) {
				for (StructureMeasurementObject item : this.getStructureMeasurements()) {
					newSo.getStructureMeasurements().add(item.CloneRaw());
				}
			}
			// Only parameters marked as set are copied, each value cloned into the parameter with
			// the same id. getById must find that id in the list that setBaseObjectId built from
			// the base object's parameters.
			if (this.getStructureParameters() != null) {
				StructureParameters smlist = this.getStructureParameters();
				for (StructureParameter spb : smlist) {
					if (spb.isSet()){
						for (DataValue item : spb.getValues() ){
							newSo.getStructureParameters().getById(spb.getBaseObjectId()).addValue(item.cloneRaw());
						}
					}
				}
			}
			for (String fileNameItem : this.getFileAttachments()) {
				newSo.getFileAttachments().add(fileNameItem);
			}
			return newSo;
		}catch (Exception e){
			Log.e(TAG,String.format("Cloning of %s Failed!",TAG));
			return null;
		}
	}


	/**
	 * Replaces the list as it is, without the rebuild that setBaseObjectId performs; nothing here
	 * checks it against the base object id.
	 */
	public void overrideStructureParameters(StructureParameters structureParameters) {
		this.structureParameters = structureParameters;
	}

	/**
	 * Template copy with the same base id and name, but no raw string, comment, measurements,
	 * attachments or autotest key. Each source parameter is cloned with its values cleared and
	 * isSet false. Like CloneRaw, it is detached from the tree and returns null on any exception.
	 */
	public StructureObject CloneRawEmpty(){
		try {
			StructureObject newSo = new StructureObject(IdGenerator.randomId(24));
			newSo.setBaseObjectId(this.getBaseObjectId());
			newSo.setName(this.getName());
			newSo.parentId = null;
			newSo.parent = null;
			newSo.structureAutotest = null; //to be set
			if (newSo.childList != null) {
				newSo.childList.clear();
			}
			for (StructureParameter spb : this.getStructureParameters()) {
				StructureParameter sp = spb.cloneRaw();
				sp.setIsSet(false);
				sp.getValues().clear();
				newSo.getStructureParameters().add(sp);
			}
			return newSo;
		}catch (Exception e){
			Log.e(TAG,String.format("Cloning of %s Failed!",TAG));
			return null;
		}
	}

	public void setFileAttachments(List<String> fileAttachments){
		this.fileAttachments = fileAttachments;
	}
	public List<String> getFileAttachments() {
		if (this.fileAttachments == null) {
			this.fileAttachments = new ArrayList<String>(0);
		}
		return this.fileAttachments;
	}
	public String getStructureAutotest() {
		return structureAutotest;
	}

	public static StructureObject fromXml(String xmlString)
	{
		StructureObjectParserPartial parser = new StructureObjectParserPartial();
		return parser.ParseXML(xmlString);
	}
	public void setStructureAutotest(String structureAutotest) {this.structureAutotest = structureAutotest;}

	/**
	 * Builds the upload record only for base object 54; any other type logs an error and returns
	 * "". The layout is one status byte, the parameter pair encoded by SigmaCodec, a fixed series
	 * of parameter values each ended by a NUL character, then every measurement's own upload
	 * string. isV2 only affects the parameter-pair encoding. Fields are positional, so adding or
	 * reordering an append changes the record layout.
	 */
	public String GetUploadStringSigma(boolean isV2) throws Exception {


		if (this.getBaseObjectId() == 54) {
			StatusEnum status;
			StringBuilder sb = new StringBuilder();
			// When parameter 332 is set, it holds an integer status code that overrides the status
			// worked out from the measurements. A non-numeric value falls back to
			// getOverAllStatus.
			if (this.getStructureParameters().getById(332).isSet() == false) {
				status = this.getOverAllStatus();
			} else {
				try {
					int intStatus = Integer.parseInt(this.getStructureParameters().getById(332).getValues().get(0).getRawValue());
					status = TranslateTranslatorStatus.TranslateSigmaStatusMeasurementsToStatusEnum(intStatus);
				} catch (NumberFormatException ex) {
					Log.e(TAG, "Error geting status for sigma");
					status = this.getOverAllStatus();
				}
			}

			// Status byte: Ok gives 0x01, Fail gives 0x02, PassConditional gives 0x03, and Cancel,
			// No_Result and NotSet give 0x00.
			switch (status) {
				case Ok:
					sb.append((char) 0x01);
					break;
				case Fail:
					sb.append((char) 0x02);
					break;
				case PassConditional:
					sb.append((char) 0x03);
					break;
				case Cancel:
					sb.append((char) 0x00);
					break;
				case No_Result:
					sb.append((char) 0x00);
					break;
				case NotSet:
					sb.append((char) 0x00);
					break;
			}
			sb.append(SigmaCodec.encodeParameters(this.getStructureParameters().getById(318), this.getStructureParameters().getById(323), isV2));
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(308))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(212))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(194))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(195))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(259))).append((char) 0x00);



			// Stored dates are expected as "dd.MM.yyyy HH:mm:ss". The placeholder "00-00-0000"
			// from getValueToSendForParameterID marks a missing value and is never parsed. A
			// stored value in any other shape makes parseDateTime throw IllegalArgumentException
			// out of this method.
			DateTimeFormatter formatterIn = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
			DateTimeFormatter formatterOut = DateTimeFormat.forPattern("HH:mm dd.MM.yyyy");

			String dateTmp = getValueToSendForParameterID(261);

			// For 261, a missing date becomes an empty field, and a present one is rewritten as
			// "HH:mm dd.MM.yyyy".
			if (dateTmp.equals("00-00-0000") == false) {
				dateTmp = formatterIn.parseDateTime(dateTmp).toString(formatterOut);
			} else {
				dateTmp = "";
			}

			sb.append(dateTmp).append((char) 0x00);
			sb.append(getValueToSendForParameterID(320)).append((char) 0x00);

			// Parameter 257 gets a day-only format. Unlike 261, a missing date is sent as the
			// placeholder itself rather than as an empty field.
			formatterOut = DateTimeFormat.forPattern("dd/MM/yyyy");

			dateTmp = getValueToSendForParameterID(257);
			if (dateTmp.equals("00-00-0000") == false) {
				dateTmp = formatterIn.parseDateTime(getValueToSendForParameterID(257)).toString(formatterOut);
			} else {
				dateTmp = "00-00-0000";
			}
			sb.append(dateTmp).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(217))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(231))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(331))).append((char) 0x00);
			sb.append(getValueToSendForParameterID(321)).append((char) 0x00);
			sb.append(getValueToSendForParameterID(322)).append((char) 0x00);
			sb.append(getValueToSendForParameterID(324)).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(198))).append((char) 0x00);
			sb.append(SigmaCodec.encodeUmlauts(getValueToSendForParameterID(197))).append((char) 0x00);
			sb.append(getValueToSendForParameterID(311)).append((char) 0x00);
			sb.append(getValueToSendForParameterID(255)).append((char) 0x00);

			// Measurement strings follow the last NUL-terminated field with no separator added
			// here.
			for (StructureMeasurementObject item : this.getStructureMeasurements()) {
				sb.append(item.GetSigmaUploadString());
			}
			return sb.toString();
		} else {
			Log.e(TAG,"Structure object doesnt have upload capability.");
			return "";
		}
	}

	/**
	 * Fills retVal from "id:v1:v2:...". The first chunk must be two or more digits not starting
	 * with zero: "54" passes, but "7" and "054" return false. Chunk i is paired with the (i-1)-th
	 * translator after sorting, mirroring convertToQrObject, and only Parameter translators set a
	 * value. String.split drops trailing empty chunks, so trailing unset parameters are left
	 * alone. The registry must hold an entry for the id.
	 */
	private	static boolean parseStructureObjectFromQr(String buffer, StructureObject retVal){
		String[] chunks = buffer.split(":");
		if (chunks[0].matches("[1-9]+[0-9]+")) {
			retVal.setBaseObjectId(Integer.parseInt(chunks[0]));
			QrObject qo = QrObjectRegistry.getBaseObject(retVal.getBaseObjectId());
			qo.sortTranslatorObjects();
			for (int i = 1; i < chunks.length; i++) {
				QrTranslatorObject translator = qo.getTranslatorObjects().get(i - 1);
				if (translator.getType() == QrType.Parameter) {
					retVal.getStructureParameters().getById(translator.getBaseObjectId()).setValue(DataValue.CreateDataValue(chunks[i], true));
				}
			}
		}
		else{
			return false;
		}
		return true;
	}

	/**
	 * Parses text made by the V31, V34 or V32 builders into a new, unattached object with a random
	 * id. Returns null when decoding throws, the decoded text is empty, the segment check fails,
	 * or the base segment is invalid. The base segment is assumed to start at index 4, after a
	 * three-character version and its slash. Example: "V34/54:A:B/M:x" gives the base segment
	 * "54:A:B".
	 */
	public static StructureObject fromQrString(String buffer, AutotestDefinitions at) {
		String rawString;
		StructureObject retVal = null;
		try {
			rawString = decodeQrBuffer(buffer);
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		if(rawString.isEmpty()){
			return null;
		}
		String basestring ="";
		String version;
		ArrayList list = new ArrayList();
		// Empty segments from doubled or trailing slashes are dropped before counting.
		String[] mesarray = rawString.split("/");
		for (String measurementItem : mesarray){
			if(measurementItem != null && measurementItem.isEmpty()== false){
				list.add(measurementItem);
			}
		}
		version = (String)list.get(0);
		// A code with a single non-empty segment is accepted only when its version is V31, V32 or
		// V34. Two or more segments pass whatever the version.
		if (list.size() < 2 && !version.trim().equals("V31") && !version.trim().equals("V32")&& !version.trim().equals("V34") ) {
			return null;
		}
		// The base segment ends at the first "/M:", or else at "/A:", or else at the end of the
		// text.
		int subobject =  rawString.indexOf("/M:");
		int attachmentstart = rawString.indexOf("/A:");
		if(subobject == -1){
			if(attachmentstart >-1){
				basestring = rawString.substring(4,attachmentstart);
			}
			else{
				basestring = rawString.substring(4);
			}
		}
		else{
			basestring = rawString.substring(4, subobject);
		}

		retVal = new StructureObject(IdGenerator.randomId(24));
		if(parseStructureObjectFromQr(basestring,retVal) == false){
			return null;

		}
		if (subobject >-1){
			//means that there is some measurements
			mesarray = rawString.substring(subobject-1,rawString.length()).split("/");
			for (String measurementItem : mesarray){
				if (measurementItem != null && measurementItem.isEmpty() == false){
					StructureMeasurementObject measurementobject  = StructureMeasurementObject.fromQrString(version,measurementItem,at);
					if(measurementobject !=null)
						retVal.getStructureMeasurements().add(measurementobject);
				}
			}
		}
		return retVal;
	}
	/**
	 * V31 layout: "V31/", the uppercased object segment, "/", then measurement segments joined by
	 * '/', all escaped with encodeQrBuffer. Slashes inside the object segment become "$2F" so they
	 * cannot split segments when decoding. If anything throws, the partial text is discarded and
	 * the result is "".
	 */
	private String getQRBuffer(AutotestDefinitions at, boolean inc){
		StringBuilder retVal = new StringBuilder();
		try {
			StringBuilder tempbuffer = new StringBuilder();
			tempbuffer.append("V31").append("/");
			tempbuffer.append(String.format("%s", convertToQrObject(inc).toUpperCase()).replace("/", "$2F")).append("/");
			Iterator<StructureMeasurementObject> iterator = this.getStructureMeasurements().iterator();
			while (iterator.hasNext()) {
				tempbuffer.append(iterator.next().toQRCode(at));
				if(iterator.hasNext()) {
					tempbuffer.append("/");
				}
			}
			if(tempbuffer.length() >2)
				retVal.append(String.format("%s", tempbuffer.toString()));
		}
		catch(Exception ex){
			Log.e(TAG, String.format("Error creating QR code: %s", ex.getMessage()));
		}

		return encodeQrBuffer(retVal.toString());
	}
	/**
	 * Same layout as getQRBuffer but tagged "V34", and each measurement is asked for its V34 form.
	 * toQRCode and toQRCodeWithIncrementedId produce this form.
	 */
	private String getQRBufferV34(AutotestDefinitions at, boolean inc){
		StringBuilder retVal = new StringBuilder();
		try {
			StringBuilder tempbuffer = new StringBuilder();
			tempbuffer.append("V34").append("/");
			tempbuffer.append(String.format("%s", convertToQrObject(inc).toUpperCase()).replace("/", "$2F")).append("/");
			Iterator<StructureMeasurementObject> iterator = this.getStructureMeasurements().iterator();
			while (iterator.hasNext()) {
				tempbuffer.append(iterator.next().toQRCode(at,"V34"));
				if(iterator.hasNext()) {
					tempbuffer.append("/");
				}
			}
			if(tempbuffer.length() >2)
				retVal.append(String.format("%s", tempbuffer.toString()));
		}
		catch(Exception ex){
			Log.e(TAG, String.format("Error creating QR code: %s", ex.getMessage()));
		}

		return encodeQrBuffer(retVal.toString());
	}
	/**
	 * Failures loading the definitions are only logged; encoding then continues, passing a null
	 * AutotestDefinitions to each measurement.
	 */
	public String toQRCode(InputStream stream){
		AutotestDefinitions at = null;
		try {
			at = AutotestDefinitions.load(stream);
		} catch (ParserConfigurationException e) {
			Log.e(TAG,"Parser Error parsing parameters tables: " + e.getMessage());
		} catch (SAXException e) {
			Log.e(TAG,"SAX Error parsing parameters tables: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG,"IO Error parsing parameters tables: " + e.getMessage());
		}
		return getQRBufferV34(at,false);
	}

	public String toQRCode(AutotestDefinitions at){
		return getQRBufferV34(at,false);
	}

	/**
	 * Same as toQRCode(InputStream), but with the increment flag set, which appends "1" to the
	 * value of parameter 194 in the object segment.
	 */
	public String toQRCodeWithIncrementedId(InputStream stream){
		AutotestDefinitions at = null;
		try {
			at = AutotestDefinitions.load(stream);
		} catch (ParserConfigurationException e) {
			Log.e(TAG,"Parser Error parsing parameters tables: " + e.getMessage());
		} catch (SAXException e) {
			Log.e(TAG,"SAX Error parsing parameters tables: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG,"IO Error parsing parameters tables: " + e.getMessage());
		}
		return getQRBufferV34(at,true);
	}
	/**
	 * Produces "id:v1:v2:..." with one slot per Parameter translator in sorted registry order. An
	 * unset parameter leaves its slot empty, so positions stay aligned for
	 * parseStructureObjectFromQr. Example: id 54 with values "A", unset, "C" gives "54:A::C".
	 * Returns "" when the registry has no entry for the id.
	 */
	private String convertToQrObject(boolean incr) {

		StringBuilder sb = new StringBuilder();
		QrObject qo = QrObjectRegistry.getBaseObject(this.getBaseObjectId());
		if (qo == null) {
			//Can not convert something that has no registry object
			return "";
		}
		sb.append(this.getBaseObjectId() + ":");

		qo.sortTranslatorObjects();
		for (QrTranslatorObject item : qo.getTranslatorObjects()) {
			if (item.getType() == QrType.Parameter) {
				StructureParameterBase<?, ?> spb;
				spb = this.getStructureParameters().getById(item.getBaseObjectId());
				if (spb.isSet()) {
					String valueToSend  ="";
					// Uses the combined value-with-unit text if present, else the raw value, and
					// stays "" when both are null. Only the first value of a parameter is encoded.
					if (spb.getValues().get(0).getValueWithUnit() != null) {
						valueToSend = spb.getValues().get(0).getValueWithUnit().getRawCombinedValueAndData().trim();
					}else{
						if(spb.getValues().get(0).getRawValue() !=null){
							valueToSend = spb.getValues().get(0).getRawValue().trim();
						}
					}
					if(incr && spb.getBaseObjectId() == 194){
						valueToSend+="1";
					}

					// Parameter 261 is normalised to "ddMMyyyyHHmm". The stored "dd.MM.yyyy
					// HH:mm:ss" form is tried first, then text already in the compact form; if
					// neither parses, the current time is written. limitedString is not applied to
					// this field.
					if (spb.getBaseObjectId() == 261) {
						this.dt = null;
						DateTimeFormatter formatter =
								DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

						DateTimeFormatter outputFormat =
								DateTimeFormat.forPattern("ddMMyyyyHHmm");

						try {
							this.dt = formatter.parseDateTime(valueToSend);
						} catch (Exception ex) {
							Log.e(TAG, "Error setting date to QR object:" + ex.getMessage());
						}
						if (this.dt == null) {
							try{
								this.dt = outputFormat.parseDateTime(valueToSend);
							} catch (IllegalArgumentException ex){
								this.dt = DateTime.now();
							}
						}
						if (this.dt == null) {
							sb.append("");
						} else {
							sb.append(this.dt.toString(outputFormat));
						}
					} else {
						sb.append(limitedString(valueToSend,spb.getBaseObjectId()));
					}
				}

				// The colon is added for every Parameter translator, set or not, which keeps the
				// empty slots; the trailing one is removed below.
				sb.append(":");
			}
		}
		String ret = sb.toString();
		// When the registry entry has no Parameter translators, this removes the colon after the
		// id, so id 54 gives just "54".
		ret = ret.substring(0, ret.length() - 1); //remove last colon
		return ret;
	}
	/**
	 * Same encoding as convertToQrObject, without the increment option; used for the V32 code.
	 */
	private	String convertToNewToServiceQrObject() {

		StringBuilder sb = new StringBuilder();
		QrObject qo = QrObjectRegistry.getBaseObject(this.getBaseObjectId());
		if (qo == null) {
			//Can not convert something that has no registry object
			return "";
		}
		sb.append(this.getBaseObjectId() + ":");

		qo.sortTranslatorObjects();
		for (QrTranslatorObject item : qo.getTranslatorObjects()) {
			if (item.getType() == QrType.Parameter) {
				StructureParameterBase<?, ?> spb;
				spb = this.getStructureParameters().getById(item.getBaseObjectId());
				if (spb.isSet()) {
					String valueToSend = "";
					if (spb.getValues().get(0).getValueWithUnit() != null) {
						valueToSend = spb.getValues().get(0).getValueWithUnit().getRawCombinedValueAndData().trim();
					}
					else{
						if(spb.getValues().get(0).getRawValue() != null)
							valueToSend = spb.getValues().get(0).getRawValue().trim();
					}
					if (spb.getBaseObjectId() == 261) {
						this.dt = null;
						DateTimeFormatter formatter =
								DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

						DateTimeFormatter outputFormat =
								DateTimeFormat.forPattern("ddMMyyyyHHmm");

						try {
							this.dt = formatter.parseDateTime(valueToSend);
						} catch (Exception ex) {
							Log.e(TAG, "Error setting date to QR object:" + ex.getMessage());
						}
						if (this.dt == null) {
							try{
								this.dt = outputFormat.parseDateTime(valueToSend);
							} catch (IllegalArgumentException ex){
								this.dt = DateTime.now();
							}
						}
						if (this.dt == null) {
							sb.append("");
						} else {
							sb.append(this.dt.toString(outputFormat));
						}
					} else {
						sb.append(limitedString(valueToSend,spb.getBaseObjectId()));
					}
				}

				sb.append(":");
			}

		}
		String ret = sb.toString();
		ret = ret.substring(0, ret.length() - 1); //remove last colon
		return ret;
	}

	/**
	 * Builds the V32 code: "V32/", the uppercased object segment, "/", then QrObject.label
	 * followed by stickerVariant, with no measurement segments. It is escaped through
	 * encodeQrBufferAutotest so that line breaks survive. Returns "" if building throws.
	 */
	public	String toQRCodeNewToService(String stickerVariant){
		StringBuilder retVal = new StringBuilder();
		try {
			StringBuilder tempbuffer = new StringBuilder();
			tempbuffer.append("V32").append("/");
			tempbuffer.append(String.format("%s", convertToNewToServiceQrObject().toUpperCase()).replace("/", "$2F")).append("/");
			String stickerId = QrObject.label + stickerVariant;
			tempbuffer.append(stickerId);
			if(tempbuffer.length() >2)
				retVal.append(String.format("%s", tempbuffer.toString()));
		}
		catch(Exception ex){
			Log.e(TAG, String.format("Error creating QR code: %s", ex.getMessage()));
		}

		return encodeQrBufferAutotest(retVal.toString());
	}

	/**
	 * Returns the raw text of the parameter's first value, or "" when the parameter is unset. For
	 * 261 and 257, an unset or empty value becomes the "00-00-0000" placeholder that
	 * GetUploadStringSigma checks for. If getById returns null for the id, spb.isSet() throws
	 * NullPointerException.
	 */
	private String getValueToSendForParameterID(int id){
		StructureParameterBase<?, ?> spb;
		String mets = "";
		spb = this.getStructureParameters().getById(id);
		if (spb.isSet()) {
			mets = spb.getValues().get(0).getRawValue();
		}
		if (id == 261) { //date time
			if (spb.isSet()) {
				mets = spb.getValues().get(0).getRawValue();
				if (mets.length() == 0) {
					mets = "00-00-0000";
				}
			} else {
				mets = "00-00-0000";
			}
		}
		if (id == 257) { //date
			if (spb.isSet()) {
				mets = spb.getValues().get(0).getRawValue();
				if (mets.length() == 0) {
					mets = "00-00-0000";
				}
			} else {
				mets = "00-00-0000";
			}
		}

		return mets;
	}
	/**
	 * Truncates to the per-parameter maximum from IconSets.maxFieldLengths when it is positive,
	 * otherwise to fieldLenghtLimit. Example: a 20-character value with no positive maximum keeps
	 * its first 14 characters.
	 */
	private String limitedString(String inputString, int baseObjectId){
		int baseObjectMaxLen = IconSets.maxFieldLengths.get(baseObjectId);
		if(baseObjectMaxLen > 0){
			return  inputString.length() > baseObjectMaxLen ? inputString.substring(0, baseObjectMaxLen) : inputString;
		}
		else{
			return  inputString.length() > fieldLenghtLimit ? inputString.substring(0, fieldLenghtLimit) : inputString;
		}
	}
	private StructureObject parent;
	private StructureObjects childList;


	public void setParent(StructureObject parent) {
		this.parent = parent;
	}
	public StructureObject getParent() {
		return parent;
	}
	/**
	 * Detaches this node from its parent and empties its own child list. The former parent's child
	 * list and this node's parentId are left unchanged.
	 */
	public void ClearConnections(){
		this.parent = null;
		this.getChildList().clear();
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentId() {
		return this.parentId;

	}

	/**
	 * Depth relative to baseVal. A root called with 0 returns 0. Example: with baseVal 0, a parent
	 * with id 54 whose own parent has id -1 gives level 1.
	 */
	public int calculateLevel(int baseVal) {
		int level = baseVal;

		if ((level==0) && (this.parent==null)){ //root
			return 0;
		}
		StructureObject temp = this.parent;
		// count ancestors up to the first one without a base object
		while(temp != null && temp.baseObjectId != -1) {
			level++;
			temp = temp.parent;
		}
		return level;
	}

	/**
	 * Creates the list on first use, which covers objects built with deferChildList true.
	 */
	public	StructureObjects getChildList() {
		if (this.childList == null) {
			this.childList = new StructureObjects();
		}
		return childList;
	}

	public  void setName(String name) {
		this.name = name;
	}

	public  String getName() {
		// A null name reads as "", so path strings and PDF rows never show "null".
		return this.name==null ? "" : this.name;
	}

	/**
	 * Changes the identity used as the XML Id and by getTreeGuid; children whose parentId holds
	 * the old value are not updated.
	 */
	public  void setGuId_ExtremlyDangerous(String guid) { this.guid = guid;}

	public  String getGuId() {
		return this.guid;
	}

	@Override
	public String getTreeGuid() {
		return this.guid;
	}

	@Override
	public StructureObject getStructureObject() {return this;}

	public StructureParameters getStructureParameters() {
		return structureParameters;
	}

	/**
	 * The parameter list is rebuilt, empty, only when none exists yet or the id actually changes,
	 * so setting the same id again keeps the current values. Each parameter of the base object
	 * becomes one StructureParameter keyed by its database parameter id. The old id is read before
	 * super.setBaseObjectId so that a change can be detected.
	 */
	@Override
	public void setBaseObjectId(int id) {
		int oldId = this.getBaseObjectId();
		super.setBaseObjectId(id);
		if ((this.structureParameters == null) || (id != oldId)) {
			this.structureParameters = new StructureParameters();
			for (BaseObjectParameter item : this.getBaseObject().getParameters()) {
				this.structureParameters.add(new StructureParameter(item.getDataBaseParameter().getId()));
			}
		}
	}

	public void setStructureMeasurements(StructureMeasurementObjects structureMeasurements) {
		this.structureMeasurements = structureMeasurements;
	}

	/**
	 * Creates an empty collection on first use, so CloneRaw and the QR builders can add to it or
	 * iterate it without a null check. getOverAllStatus and the streaming ToXml read the field
	 * directly instead.
	 */
	public StructureMeasurementObjects getStructureMeasurements() {
		if (this.structureMeasurements == null) {
			this.structureMeasurements = new StructureMeasurementObjects();
		}
		return structureMeasurements;
	}

	/**
	 * Rolls up measurement statuses. A missing or empty collection gives No_Result, and any Fail
	 * gives Fail at once. Otherwise any Cancel, No_Result or NotSet gives No_Result, and
	 * everything else, PassConditional included, gives Ok. Example: [Ok, Cancel] gives No_Result;
	 * [Cancel, Fail] gives Fail.
	 */
	public StatusEnum getOverAllStatus(){

		StatusEnum retval = StatusEnum.Ok;
		if(this.structureMeasurements !=null){
			if(this.structureMeasurements.size()==0){
				return StatusEnum.No_Result;
			}
			for(StructureMeasurementObject item : this.structureMeasurements){
				if(item.getStatus() == StatusEnum.Fail) {
					return StatusEnum.Fail;
				}
				if(item.getStatus() == StatusEnum.Cancel || item.getStatus() == StatusEnum.No_Result || item.getStatus() == StatusEnum.NotSet){
					retval = StatusEnum.No_Result;
				}
			}
			return retval; //result Ok or No_Result
		}
		else
			return StatusEnum.No_Result;

	}
	/**
	 * Appends this object's header rows, then each measurement's rows, to allRows in order. Any
	 * failure is logged with the count or the measurement name and rethrown, which leaves allRows
	 * partly filled.
	 */
	public void toPDF2(int count, List<List<Cell>> allRows, Font numbersFont, Font valuesFont, Font redFont, Context context, Map<StatusEnum, String> statusStringMap){

		try {
			toPDFStructureObjectHeader(count, allRows, numbersFont, valuesFont, redFont, context, statusStringMap);
		} catch (Exception e){
			AppLogger.getInstance().logError("Error creating PDF header " + String.valueOf(count));
			throw e;
		}
		for(StructureMeasurementObject item : this.getStructureMeasurements()){
			try {
				PdfReportWriter.addMeasurementObjectRows(allRows, numbersFont, valuesFont, context, item,statusStringMap);
			}catch (Exception e){
				AppLogger.getInstance().logError("Error creating item measurement " + item.getBaseObject().getName());
				throw e;
			}
		}
	}
	/**
	 * Adds a three-cell row: the running count on yellow, the path from the root, and the overall
	 * status text. Status text and parameter rows appear only for base ids 54, 35 and 42. Other
	 * ids get a blank status cell whose background still follows the status colour. Comment rows
	 * follow when a comment exists.
	 */
	public void toPDFStructureObjectHeader(int count, List<List<Cell>> allRows, Font numbersFont, Font valuesFont, Font redFont, Context context, Map<StatusEnum, String> statusStringMap) {

		List<Cell> row = new ArrayList<>();
		row.add(new Cell(numbersFont, "" + count));
		row.get(0).setBgColor(16776960); // yellow

		row.add(new WrappedTextItem(redFont, this.getPathToRootString(), 90));

		row.get(1).setTopPadding(2);
		row.get(1).setBottomPadding(2);
		row.get(1).setLeftPadding(2);
		row.get(1).setRightPadding(2);
		row.get(1).setBgColor(16776960);

		String statusText = this.getOverAllStatus().getStatusString(statusStringMap).toUpperCase();

		int baseId = this.getBaseObjectId();
		switch (baseId){
			case 54:
			case 35:
			case 42:
				break;
			default:
				statusText = "";
		}

		row.add(new Cell(valuesFont, statusText));
		row.get(2).setBorder(131072, true);
		row.get(2).setTextAlignment(1048576);
		row.get(2).setTopPadding(2);
		row.get(2).setBottomPadding(2);
		row.get(2).setLeftPadding(2);
		row.get(2).setRightPadding(2);
		row.get(2).setBgColor(PdfReportWriter.getStatusColor(this.getOverAllStatus(), 16776960));
		allRows.add(row);

		switch (this.getBaseObjectId()) {
			case 54:
			case 35:
			case 42:
				String at = this.getStructureAutotest();
				AutotestEntries atd = InterLayerBase.getActiveProject().customAutotestEntries.find(at);


				PdfReportWriter.addParameterRows(allRows, this.getStructureParameters(),atd);
				break;
			default:
				break;
		}

		if ((this.getComment()!=null)&&(this.getComment().isEmpty() == false)){
			PdfReportWriter.addCommentRows(allRows,numbersFont,valuesFont,this.getComment(),context);
		}


	}
	/**
	 * Joins the names from the root down to this object, each followed by '/'. The Stack iterates
	 * in push order, self first, so it is reversed to put the root first. Example: root "Site",
	 * child "Room", this "Socket" gives "Site/Room/Socket/".
	 */
	private String getPathToRootString(){
		Stack<String> stack = new Stack<String>();
		stack.push(this.getName());
		StructureObject par = getParent();
		while (par != null){
			stack.push(par.getName());
			par = par.getParent();
		}
		StringBuilder sb = new StringBuilder();
		Collections.reverse(stack);
		for (String item:stack) {
			sb.append(item).append("/");
		}
		return sb.toString();
	}

	/**
	 * The export format is left entirely to the given RecordParser, which receives the instrument
	 * map and this object.
	 */
	public String toRawDataFromInstrument(Map<String, StructureInstrument> instruments, RecordParser parser) {
		return parser.buildObjectExport(instruments, this);
	}


	public void setComment(String comment) {this.Comment = comment;}
	@Override
	public String getComment() {return this.Comment; }

}
