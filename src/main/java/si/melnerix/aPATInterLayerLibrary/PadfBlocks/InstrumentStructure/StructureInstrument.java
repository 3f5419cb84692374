/*
 * Holds the identity and configuration of a measuring instrument and renders it in several forms:
 * a semicolon-separated raw record with numbered fields, a hex-encoded raw record of
 * NUL-terminated strings, report and form rows for PDF output, a dialog text and an XML element.
 * Instances come from fixed defaults, from a ResultDefinition whose generic fields are mapped onto
 * instrument fields, from XML through InstrumentParser, or by copying another instance. The GuId
 * is built by generateInstrumentGuid as serial-calibrationDate-swVersion-hwVersion. The
 * constructor that takes a GUID reads the calibration date and both versions back out of that
 * string, so the two must keep the same part order.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import app.report.PdfStrings;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

import app.measurement.ResultDefinition;

import org.joda.time.base.AbstractDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlSerializer;

import util.HexUtil;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser.InstrumentParser;
import si.melnerix.apat.R;

import com.google.gson.annotations.Expose;

//region ------------------- Instrument ----------------------------
public class StructureInstrument 
implements Serializable{
	private static final String TAG = "StructureInstrument >";
	private static String TEXT_EMPTY = "";

	@Expose
	private String User = "";

	private String RawInstrumentResponse = "";
	
	@Expose
	public String GuId;


	@Expose
	private String Producer;
	@Expose
	private String Name;
	@Expose
	private String MiName;
	@Expose
	private String InstrumentCode;
	@Expose
	private String CalibrationDate = "";
	@Expose
	public String SerialNumber;
	@Expose
	private String SwVersion;
	@Expose
	private String HwVersion = "";
	@Expose
	private String Language = "";
	@Expose
	private String FirmData = "";
	private String UserData;
	private String DocVersion;

//	region NEW
	public StructureInstrument() {
		// Fills fixed default values; Producer, UserData and DocVersion stay null.
		super();
		Name = "DeltaPAT";
		MiName = "MI 3309BT";
		InstrumentCode = "86";
		SerialNumber = "1111";
		SwVersion = "1.175";
		HwVersion = "";
		Language = "";
		CalibrationDate = "";
		User = "";
		FirmData = "";
		
		int ChannelCount = 2;

		// Traced: "2222" does not match dd.MM.yyyy, so parsing throws and the GUID becomes
		// "1111-17000101-1.175-2", with the channel count in the hardware-version slot.
		GuId = generateInstrumentGuid(InstrumentCode, SerialNumber, "2222", SwVersion, String.format("%s",ChannelCount));
	}
	
//	endregion
	public StructureInstrument(String Name,String MiName){
		// Only the two names come from the caller; every other field gets a fixed placeholder, and
		// Producer stays null.
		this.MiName=MiName;
		this.Name=Name;
		
		CalibrationDate = "0";
		FirmData = "0";
		HwVersion = "0";
		InstrumentCode = "86";
		Language = "";
		SerialNumber = "0";
		SwVersion = "1.175";
		User = "";
		UserData = "";
		DocVersion = "0";

		// Traced: calibration "0" fails to parse, giving "0-17000101-1.175-0".
		GuId = generateInstrumentGuid(
				"86",
				"0",
				"0",
				"1.175",
				"0");


	}
	
	
	//Class constructor
	public StructureInstrument(StructureInstrument rInstr,String GuId){
		// The GUID must have at least four hyphen-separated parts, or the indexed reads below
		// throw ArrayIndexOutOfBoundsException. A hyphen inside the serial number shifts every
		// later part.
		String[] parts = GuId.split("-");

		this.GuId = GuId;
		this.Producer=rInstr.getProducer();
		this.Name=rInstr.getName();
		this.MiName=rInstr.getMiName();
		this.InstrumentCode=rInstr.getInstrumentCode();
		
		// Taken from the GUID, the calibration date is in yyyyMMdd form (or the fallback string),
		// not the form the instrument reported.
		this.CalibrationDate=parts[1];
		this.SerialNumber=rInstr.getSerialNumber();
		this.SwVersion=parts[2];
		this.HwVersion=parts[3];
		this.Language=rInstr.getLanguage();
		this.FirmData=rInstr.getFirmData();
		this.UserData=rInstr.getUserData();
		this.DocVersion=rInstr.getDocVersion();
		this.User="";
	}
	public StructureInstrument(ResultDefinition ri){
		// Builds the GUID from the same ResultDefinition fields that SetData maps to code, serial,
		// calibration date and versions, so the GuId matches the stored fields.
		String guId=StructureInstrument.generateInstrumentGuid(ri);
		SetData(ri, guId);
	}
	public StructureInstrument(ResultDefinition ri, String GuId){

		SetData( ri,  GuId);

	}
	public static String generateInstrumentGuid(ResultDefinition ri){
		// Argument order follows SetData's mapping: low limit is the instrument code, comment is
		// the serial, high limit is the calibration date, note is the software version and default
		// value is the hardware version.
		return generateInstrumentGuid( ri.getLowLimit(),
				 ri.getComment(),
				 ri.getHighLimit(),
				 ri.getNote(),
				 ri.getDefaultValue());
	}
	public static String generateInstrumentGuid( String instrumentCode,
												String serialNumber,
												String calibrationDate,
												String softwareVersion,
												String hardwareVersion){
		// Instrument code "22" stores calibration dates as dd-MM-yy, the others as dd.MM.yyyy
		String instrumentDateFormat = instrumentCode.equals("22")
				? "dd-MM-yy" : "dd.MM.yyyy";

		// Code "86" gets the same pattern as any code other than "22". A null instrumentCode
		// throws NullPointerException here, before the try block.
		instrumentDateFormat = instrumentCode.equals("86")
				? "dd.MM.yyyy" : instrumentDateFormat;

		DateTimeFormatter instrumentFormatter = DateTimeFormat.forPattern(instrumentDateFormat);

		AbstractDateTime calibrationDateTime;
		// Parsing is strict to the chosen pattern: a value in the wrong format or a two-digit year
		// under dd.MM.yyyy fails and goes to the fallback.
		try {
			calibrationDateTime = instrumentFormatter.parseDateTime(calibrationDate);

		}
		catch (IllegalArgumentException ex){
			Log.e(TAG, "Error parsing calibration date");
			// On a failed parse the GUID still has four parts, with the fixed string "17000101" in
			// the date slot, so the GUID-splitting constructor keeps working.
			return String.format("%s-%s-%s-%s",
					serialNumber,
					"17000101",
					softwareVersion,
					hardwareVersion);
		}
		catch(NullPointerException ex){
			// no calibration date: use the same fallback date
			return String.format("%s-%s-%s-%s",
					serialNumber,
					"17000101",
					softwareVersion,
					hardwareVersion);
		}


		// A date read as dd.MM.yyyy (or dd-MM-yy for code "22") is rewritten as yyyyMMdd. The
		// result holds no separator other than the hyphens between parts, unless the inputs
		// contain one.
		return String.format("%s-%s-%s-%s",
					serialNumber,
					calibrationDateTime.toString("yyyyMMdd"),
					softwareVersion,
					hardwareVersion);
	}



	public  String getCalibrationDate(){
		return CalibrationDate;
	}
	public  String getDocVersion(){
		return DocVersion;
	}
	
	public  String getFirmData(){
		return FirmData;
	}
	
	public  String getGuId(){
		return GuId;
	}

	public  String getHwVersion(){
		return HwVersion;
	}
	public  String getInstrumentCode(){
		return InstrumentCode;
	}
	public  String getLanguage(){
		return Language;
	}
	public  String getMiName(){
		return MiName;
	}
	public  String getName(){
		return Name;
	}
	public  String getProducer(){
		return Producer;
	}
	
	public  String getSerialNumber(){
		return SerialNumber;
	}
	

	public  String getSwVersion(){
		return SwVersion;
	}

	
	public String getUser(){
		return User;
	}
	public  String getUserData(){
		return UserData;
	}
	
	public void setUser(String user){
		this.User=user;
	}
	public void setUserData(String userData){
		this.UserData=userData;
	}


	

	//Other
	public  ArrayList<String []> toFormArray(Context context){
		// Builds three caption/value rows for a PDF form: model, serial and user data. Captions
		// are localized from string resources.
		ArrayList<String []> formInstrumentArray = new ArrayList<>();
		// Captions pass through PdfStrings.sanitize, but of the values only the user data does.
		formInstrumentArray.add(new String[]{PdfStrings.sanitize(context.getString(R.string.instrument_model_caption)),getMiName()});
		formInstrumentArray.add(new String[]{PdfStrings.sanitize(context.getString(R.string.instrument_serial_caption)),getSerialNumber()});
		formInstrumentArray.add(new String[]{PdfStrings.sanitize(context.getString(R.string.instrument_user_caption)),PdfStrings.sanitize(getUserData())});
		
		return formInstrumentArray;
	}
	
	public  String toRawDataFromInstrumentDelta(){
		//	Configuration of the instrument
		//	Valid format: I;01.xxx;02.XXX;03.xxx;04.xxx;05.xxx;06.xxx;07.xxx;08.xxx;09.xxx;10.xxx;11.xxx;13.xxx
		//	All fields after the code start with a two-digit ordinal number followed by a dot. For example: 06.XY.
		String dataInstrument = String.format("I;");
		// String.format turns a null field into the text "null". Numbering goes from 11 to 13, so
		// there is no field 12.
		dataInstrument = dataInstrument + String.format("01.%s;",getInstrumentCode());
		dataInstrument = dataInstrument + String.format("02.%s;",getName());
		dataInstrument = dataInstrument + String.format("03.%s;",getMiName());
		dataInstrument = dataInstrument + String.format("04.%s;",getSwVersion());
		dataInstrument = dataInstrument + String.format("05.%s;",getHwVersion());
		dataInstrument = dataInstrument + String.format("06.%s;",getLanguage());
		dataInstrument = dataInstrument + String.format("07.%s;",getSerialNumber());
		dataInstrument = dataInstrument + String.format("08.%s;",getFirmData());
		dataInstrument = dataInstrument + String.format("09.%s;",getUserData());
		dataInstrument = dataInstrument + String.format("10.%s;",getDocVersion());
		dataInstrument = dataInstrument + String.format("11.%s;",getCalibrationDate());
		dataInstrument = dataInstrument + String.format("13.%s",getUser());

		return dataInstrument;
	}
	
	public String toRawDataFromInstrumentSigma(){
		String dataInstrument = String.format("I;HEX;");

		// Seven values, each ending in a NUL, so an empty value still takes its own slot. Unlike
		// the Delta record, code, hardware version, language, document version and user are left
		// out.
		String dataInstrumentHEX = String.format("%s",getName()) + "\0"
				+ String.format("%s",getMiName()) + "\0"
				+ String.format("%s",getSwVersion()) + "\0"
				+ String.format("%s",getSerialNumber()) + "\0"
				+ String.format("%s",getFirmData()) + "\0"
				+ String.format("%s",getUserData()) +  "\0"
				+ String.format("%s",getCalibrationDate()) + "\0";
		dataInstrumentHEX = HexUtil.toHex(dataInstrumentHEX);
		// The fixed "1600" goes before the hex payload, after the "I;HEX;" marker.
		dataInstrument = dataInstrument + String.format("1600%s", dataInstrumentHEX);
		return dataInstrument;
	}
	
	
	public static String toRawDataFromInstrumentEMPTY(){
		//	Configuration of the instrument
		//	Valid format: I;01.xxx;02.XXX;03.xxx;04.xxx;05.xxx;06.xxx;07.xxx;08.xxx;09.xxx;10.xxx;11.xxx;13.xxx
		//	All fields after the code start with a two-digit ordinal number followed by a dot. For example: 06.XY.
		String TheName = "DeltaPAT";
		String dataInstrument = String.format("I;");
		// The integer 86 formats to "86", the same text as the default instrument code.
		dataInstrument = dataInstrument + String.format("01.%s;",
				86);
		dataInstrument = dataInstrument + String.format("02.%s;",TheName);
		
		// Each empty field is a single space rather than nothing, so every slot holds one
		// character.
		dataInstrument = dataInstrument + String.format("03.%s;", " ");
		dataInstrument = dataInstrument + String.format("04.%s;", " ");
		dataInstrument = dataInstrument + String.format("05.%s;", " ");
		dataInstrument = dataInstrument + String.format("06.%s;", " ");
		dataInstrument = dataInstrument + String.format("07.%s;", " ");
		dataInstrument = dataInstrument + String.format("08.%s;", " ");
		dataInstrument = dataInstrument + String.format("09.%s;", " ");
				
		dataInstrument = dataInstrument + String.format("10.%s;", " ");
		dataInstrument = dataInstrument + String.format("11.%s;", " ");
		dataInstrument = dataInstrument + String.format("13.%s", " ");
		return dataInstrument;
	}
	public static String toRawDataFromInstrumentSigmaEMPTY(){
		String TheName = "SigmaGT";
		String dataInstrument = "I;HEX;";
		// Same seven-slot layout as toRawDataFromInstrumentSigma, with fixed model, version and
		// serial values and three empty slots.
		String dataInstrumentHEX = String.format("%s", TheName) + "\0"
				+ String.format("%s", "MI 3310") + "\0"
				+ String.format("%s",  "1.00-AUS") + "\0"
				+ String.format("%s",  "00000000") + "\0"
				+ String.format("%s", "") + "\0"
				+ String.format("%s", "") + "\0"
				+ String.format("%s", "") + "\0";
		dataInstrumentHEX = HexUtil.toHex(dataInstrumentHEX);
		dataInstrument = dataInstrument + String.format("1600%s", dataInstrumentHEX);
		return dataInstrument;
	}
	


	public  ArrayList<String> toReportArray(){
		// Seven labelled lines in a fixed order, then two empty strings, giving nine entries in
		// all.
		ArrayList<String> InstrumentReportArray = new ArrayList<String>();
		InstrumentReportArray.add(String.format("Name: %s",getName()));
		InstrumentReportArray.add(String.format("Model: %s",getMiName()));
		InstrumentReportArray.add(String.format("SW version: %s",getSwVersion()));
		InstrumentReportArray.add(String.format("HW version: %s",getHwVersion()));
		InstrumentReportArray.add(String.format("Serial: %s",getSerialNumber()));
		InstrumentReportArray.add(String.format("User data: %s",getUserData()));
		InstrumentReportArray.add(String.format("Cal. date: %s",getCalibrationDate()));
		InstrumentReportArray.add("");
		InstrumentReportArray.add("");

		return InstrumentReportArray;
	}


	

	
	
	

	public  String toDialogString(){
		// Newline-separated; unlike the report array, this also shows language, firmware data,
		// document version and user.
		String sretval = String.format("Name: %s",getName())+ "\n"
				  		+ String.format("Model: %s",getMiName())+ "\n"
				  		+ String.format("SW version: %s",getSwVersion())+ "\n"
		  				+ String.format("HW version: %s",getHwVersion())+ "\n"
				  		+ String.format("Language: %s",getLanguage())+ "\n"
				  		+ String.format("Serial: %s",getSerialNumber())+ "\n"
				  		+ String.format("FW data: %s",getFirmData())+ "\n"
				  		+ String.format("User data: %s",getUserData())+ "\n"
				  		+ String.format("Doc.ver.: %s",getDocVersion())+ "\n"
				  		+ String.format("Cal. date: %s",getCalibrationDate())+ "\n"
				  		+ String.format("User:%s",getUser());
		return sretval;
	}
	
	@Override
	public  String toString(){
		// Short label, for example "DeltaPAT [MI 3309BT] - S/N: 1111" for a default instance.
		String sretval = String.format("%s [%s] - S/N: %s",getName(),getMiName(),getSerialNumber());
		return sretval;
	}
	

	
	/////////////////////////Copy constructor
	public StructureInstrument(StructureInstrument rInstr){
		// Copies every field reference one for one, profile included. RawInstrumentResponse is not
		// copied and keeps its "" initializer.
		this.GuId=rInstr.getGuId();
		this.Producer=rInstr.getProducer();
		this.Name=rInstr.getName();
		this.MiName=rInstr.getMiName();
		this.InstrumentCode=rInstr.getInstrumentCode();
		this.CalibrationDate=rInstr.getCalibrationDate();
		this.SerialNumber=rInstr.getSerialNumber();
		this.SwVersion=rInstr.getSwVersion();
		this.HwVersion=rInstr.getHwVersion();
		this.Language=rInstr.getLanguage();
		this.FirmData=rInstr.getFirmData();
		this.UserData=rInstr.getUserData();
		this.DocVersion=rInstr.getDocVersion();		
		this.User=rInstr.getUser();
		this.profile=rInstr.getProfile();
	}


	//	region! Methods to translate from xml forms to class objects !

	public static StructureInstrument fromXml(String xmlString){
		// Parsing is done entirely by InstrumentParser; this method only delegates to it.
		return  new InstrumentParser().ParseXML(xmlString);
	}

	public void ToXml(XmlSerializer serializer) throws IOException{

		serializer.startTag(TEXT_EMPTY, "I");
		StructureObjectWriter.AddXmlTag(serializer,"IGuId", String.format("%s", this.getGuId()));
		StructureObjectWriter.AddXmlTag(serializer,"ICode", String.format("%s", this.getInstrumentCode()));
		StructureObjectWriter.AddXmlTag(serializer,"INm", String.format("%s", this.getName()));
		StructureObjectWriter.AddXmlTag(serializer,"IMiNm", String.format("%s", this.getMiName()));
		StructureObjectWriter.AddXmlTag(serializer,"ISwV", String.format("%s", this.getSwVersion()));
		StructureObjectWriter.AddXmlTag(serializer,"IHwV", String.format("%s", this.getHwVersion()));
		StructureObjectWriter.AddXmlTag(serializer,"ILang", String.format("%s", this.getLanguage()));
		StructureObjectWriter.AddXmlTag(serializer,"ISer", String.format("%s", this.getSerialNumber()));
		StructureObjectWriter.AddXmlTag(serializer,"IFiD", String.format("%s", this.getFirmData()));
		StructureObjectWriter.AddXmlTag(serializer,"IUsD", String.format("%s", this.getUserData()));
		StructureObjectWriter.AddXmlTag(serializer,"IDocV", String.format("%s", this.getDocVersion()));
		StructureObjectWriter.AddXmlTag(serializer,"IUs", String.format("%s", this.getUser()));
		DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
		StructureObjectWriter.AddXmlTag(serializer,"ICalD", String.format("%s", this.getCalibrationDate()));
		// Null values come out as the text "null", since each one passes through
		// String.format("%s", …).
		StructureObjectWriter.AddXmlTag(serializer,"IPCode", String.format("%s", this.getProfile()));

		serializer.endTag(TEXT_EMPTY, "I");
	}

	public String ToXml() throws IOException{

		// Standalone form: writes to its own StringWriter with indented output. It does not call
		// startDocument, so no XML declaration is emitted.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);


		// Uses the same tag names and order as the serializer-taking ToXml, and the two must be
		// changed together.
		serializer.startTag(TEXT_EMPTY, "I");
		StructureObjectWriter.AddXmlTag(serializer,"IGuId", String.format("%s", this.getGuId()));
		StructureObjectWriter.AddXmlTag(serializer,"ICode", String.format("%s", this.getInstrumentCode()));
		StructureObjectWriter.AddXmlTag(serializer,"INm", String.format("%s", this.getName()));
		StructureObjectWriter.AddXmlTag(serializer,"IMiNm", String.format("%s", this.getMiName()));
		StructureObjectWriter.AddXmlTag(serializer,"ISwV", String.format("%s", this.getSwVersion()));
		StructureObjectWriter.AddXmlTag(serializer,"IHwV", String.format("%s", this.getHwVersion()));
		StructureObjectWriter.AddXmlTag(serializer,"ILang", String.format("%s", this.getLanguage()));
		StructureObjectWriter.AddXmlTag(serializer,"ISer", String.format("%s", this.getSerialNumber()));
		StructureObjectWriter.AddXmlTag(serializer,"IFiD", String.format("%s", this.getFirmData()));
		StructureObjectWriter.AddXmlTag(serializer,"IUsD", String.format("%s", this.getUserData()));
		StructureObjectWriter.AddXmlTag(serializer,"IDocV", String.format("%s", this.getDocVersion()));
		StructureObjectWriter.AddXmlTag(serializer,"IUs", String.format("%s", this.getUser()));
		DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
		StructureObjectWriter.AddXmlTag(serializer,"ICalD", String.format("%s", this.getCalibrationDate()));
		StructureObjectWriter.AddXmlTag(serializer,"IPCode", String.format("%s", this.getProfile()));

		serializer.endTag(TEXT_EMPTY, "I");

		// Without the flush, buffered output may not yet be in the writer when toString reads it.
		serializer.flush();

		return writer.toString();
	}
	private void SetData(ResultDefinition ri, String guId) {
		// Maps the generic ResultDefinition fields onto instrument fields;
		// generateInstrumentGuid(ResultDefinition) relies on this same mapping. Producer comes
		// from the id, name from the unit, model from the format, and user from the group.
		GuId = guId;
		Producer=ri.getId();
		Name=ri.getUnit();
		MiName=ri.getFormat();
		InstrumentCode=ri.getLowLimit();

		CalibrationDate=ri.getHighLimit();

		SerialNumber=ri.getComment();
		SwVersion=ri.getNote();
		HwVersion=ri.getDefaultValue();
		Language=ri.getHint();
		FirmData=ri.getTag();
		UserData=ri.getDisplayName();
		DocVersion=ri.getLabel();
		User=ri.getGroup();
	}

	/**
	 * Written to XML as IPCode. It is set only through setProfile or the copy constructor, so it
	 * is null after every other constructor.
	 */
	@Expose
	private String profile;
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile){
		this.profile = profile;
	}
}
//endregion
