/*
 * Turns a list of StructureObjects into PADF output in three ways: an XML string that is
 * reindented and then written to a file, XML streamed straight to a file, or a JSON file together
 * with a second JSON file that lists instruments. Both XML paths write a fixed Header, let each
 * object write itself into Data, and then write every entry of the static _usedInstruments map
 * inside an Is element. The map is cleared at the start of each XML write and read only after
 * every object has written itself, so anything placed in it while the objects serialize appears in
 * the Is list.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import static si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.PadfXmlElemtNames.*;

import android.util.Log;
import android.util.Xml;

import storage.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlSerializer;

import checksum.HashUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;

public class StructureObjectWriter {
    private static final String TAG = "APAT>" + StructureObjectWriter.class.getSimpleName();

    //intended to be referenced when add measurements to a structureObject

    //Json serialized
    public static Map<String, StructureInstrument> _usedInstruments = new HashMap();

    /**
     * Only WriteToXmlDirect writes this as the last-used database version. WriteToXml writes its
     * own literal in that header field.
     */
    private static String INTERLAYER_VERSION="1.15.5632.24297";


    /**
     * Writes the tag as an element with the value as its text. A null or empty tag writes nothing,
     * and a null or empty value gives an empty element. Errors from writing the text are logged
     * and swallowed, so the end tag is still written and the element stays balanced.
     */
    public static void AddXmlTag(XmlSerializer xmlSerializer, String tag, String value) throws IOException
    {

        if (tag == null || tag.isEmpty())
            return;

        xmlSerializer.startTag(TEXT_EMPTY, tag);

        if (value != null && !value.isEmpty()) {
            try {
                xmlSerializer.text(value);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, String.format(" xmlSerializer Illegal argument when writing text value:%s ", value));
            } catch (java.lang.IllegalStateException e) {
                e.printStackTrace();


            }
        }
        xmlSerializer.endTag(TEXT_EMPTY, tag);
    }

    /**
     * Works like the three-argument form but also adds one attribute. Here, errors from writing
     * the attribute or the text are not caught and go to the caller.
     */
    public static void AddXmlTag(XmlSerializer xmlSerializer, String tag, String value, String valueName ,String valueValue) throws IOException
    {

        if (tag == null || tag.isEmpty())
            return;

        xmlSerializer.startTag(TEXT_EMPTY, tag);
        xmlSerializer.attribute(TEXT_EMPTY,valueName,valueValue);
        if (value != null && !value.isEmpty()) {
            xmlSerializer.text(value);
        }
        xmlSerializer.endTag(TEXT_EMPTY, tag);
    }

    // will calculate crc16 on the database element content with an appended salt
    // expected input is filecontent as String
    private static String CalculateCRC16OnXML(String base64Content) {
        //regex pattern
        //flags 40 = Pattern.DOTALL | Pattern.MULTILINE
        Pattern r = Pattern.compile("(<Database.*?>)(.*?)(</Database>)", 40);
        // The lazy groups match the first Database start tag and the text up to the first closing
        // tag. Group 2 is only the inner content, so the tags themselves are not part of the
        // checksum.
        Matcher m=r.matcher(base64Content);

        if(m.find()){

            // The salt is appended after the content before hashing, so the result differs from a
            // plain CRC of the same content.
            String addedBytes=m.group(2)+"SALT_PLACEHOLDER";
          byte[] fileContentBase64_arr = new byte[0];
            try {
                fileContentBase64_arr = addedBytes.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int crc = HashUtil.crc16(fileContentBase64_arr, fileContentBase64_arr.length);

            // Integer.toHexString drops leading zeros, so the loop pads the result to four
            // characters; for example, a crc of 0x3a becomes "3a" and then "003a".
            String crc16_hex = Integer.toHexString(crc);
            while (crc16_hex.length() < 4)  //make sure 4 digits
                crc16_hex = "0" + crc16_hex;

            return crc16_hex;


        }

        // If no Database element is found, the method returns an empty string, not null.
        return "";

    }

    /**
     * Parses the XML again with an identity transformer and prints it indented. The indent-amount
     * property names Xalan's output key and sets three spaces per level.
     */
    private static String TransformXml(String xml) throws TransformerException
    {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
        Reader in = new StringReader(xml);
        Writer out = new StringWriter();
        transformer.transform(new StreamSource(in), new StreamResult(out));

        return out.toString();
    }

    /**
     * Builds the whole document in memory, reindents it, replaces any existing file and writes the
     * string. Every exception is logged and reported as false, including the case where a null
     * list makes WriteToXml return null and TransformXml then throws.
     */
    public static boolean WriteDataToPadf(File exportPadfFile, StructureObjects soList) {
        try {
            String xmlData = WriteToXml(exportPadfFile, soList);
            xmlData = TransformXml(xmlData);

            if(StorageUtils.fileExists(exportPadfFile)) {
                StorageUtils.deleteFile(exportPadfFile);
            }
            return StorageUtils.writeStringToFile(exportPadfFile, xmlData);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            return false;
        }
    }

    /**
     * Streams the XML straight to the file with no reindent pass, so no full copy of the document
     * is held in memory. Exceptions are logged and give false.
     */
    public static boolean WriteDataToPadfDirect(File exportPadfFile, StructureObjects soList) {
        try {
            return WriteToXmlDirect(exportPadfFile, soList);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            return false;
        }
    }

    //return error state
    //export list of instruments used,if error,write also the errors
    public static MesmExportStatus WriteToJson(File exportFile,File exportUsedInstrumentsFile,StructureObjects storyLevelObjects,boolean timeDateFix) throws IOException {
        // The status starts OK with an empty headline. Instrument problems only add messages and
        // set the warning flag, and the OK flag is never cleared here.
        MesmExportStatus status=new MesmExportStatus(true,"");
        StructureObjects sos=new StructureObjects();


        //objects with base id 54 are not exported
        for(StructureObject nestedObject:storyLevelObjects){
        // Skipped objects are not checked for instruments either.
        if(nestedObject.getBaseObjectId()==54){
                continue;
            }

            sos.add(nestedObject);
            for(StructureMeasurementObject smo:nestedObject.getStructureMeasurements()){
                // Each measurement reports success in X and an error text in Y. A failure adds two
                // entries, the object's name and then the reason, so getMsg prints them on
                // consecutive lines.
                Tuple<Boolean, String> res=smo.toInstrumentList();
                if (!res.getX()){
                    status.setErrorsWarning(true);
                    status.addMsg(ErrorCode.E1,"Error on: "+nestedObject.getName());
                    status.addMsg(ErrorCode.E1," -" +res.getY());
                }

            }
        }

        // Gson serializes only fields marked with Expose, writes characters such as < and &
        // without escaping, and hands DataValue and StructureParameter to the custom serializers.
        // The adapter registered here is the instance whose date-fix flag was just set.
        StructureParameterTypeAdapter dataSerializer= new StructureParameterTypeAdapter();
        dataSerializer.setTimeDateFix(timeDateFix);
        Gson gson = new GsonBuilder()
                .setPrettyPrinting().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping()
                .registerTypeAdapter(DataValue.class, new DataValueGsonSerializer())
                .registerTypeAdapter(StructureParameter.class, dataSerializer)
                .create();


        String filedata = gson.toJson(sos);
        // FileWriter uses the platform default charset and replaces an existing file. The finally
        // block closes it even when writing fails, and the exception then reaches the caller.
        FileWriter fw=new FileWriter(exportFile);
        try {
            fw.write(filedata);
            fw.flush();
        } finally {
            fw.close();
        }


        //now add list of instruments
        gson=new GsonBuilder().setPrettyPrinting().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        if (_usedInstruments.size()==0){
            //no instrument was used, a default one is assigned
            StructureInstrument instr=new StructureInstrument();
            // The default entry, keyed by its GuId, stays in the static map after this method
            // returns, until the next XML write clears it.
            _usedInstruments.put(instr.GuId,instr);
        }


        // Only the map's values are written, as a JSON array, and the GuId keys are not included.
        filedata = gson.toJson(_usedInstruments.values());
        fw=new FileWriter(exportUsedInstrumentsFile);
        try {
            fw.write(filedata);
            fw.flush();
        } finally {
            fw.close();
        }


        return status;
    }


    private static String WriteToXml(File exportPadfFile, StructureObjects storyLevelObjects) throws java.io.IOException {

        // A null list returns null, and otherwise the complete document is returned as a string.
        if (storyLevelObjects == null) return null;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        xmlSerializer.setOutput(writer);

        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        // Clearing the map before any object writes keeps entries from an earlier export, or the
        // default added by WriteToJson, out of this document's Is list.
        _usedInstruments.clear();
        // The true argument declares the document standalone in the XML declaration.
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag(TEXT_EMPTY, GENERAL_DATABASE);

        xmlSerializer.startTag(TEXT_EMPTY, GENERAL_HEADER);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_VERSION);
        xmlSerializer.text("1.0");
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_VERSION);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_REGION_ID);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_REGION_ID);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_CHILD_REGION_ID);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_CHILD_REGION_ID);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_FILE_CREATOR);
        xmlSerializer.text("ANDROID");
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_FILE_CREATOR);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_FILE_OWNER);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_FILE_OWNER);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_ASSEMBLY_VERSION);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_ASSEMBLY_VERSION);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_LAST_USED_DB_VER);
        xmlSerializer.text("1.15.5428.19926");
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_LAST_USED_DB_VER);


        xmlSerializer.startTag(TEXT_EMPTY, HEADER_LAST_SAVED_DATE);
        // The saved date is printed in the device's default time zone, with two-digit day and
        // month first, a four-digit year and a 24-hour time.
        DateTime dt = new DateTime();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        String str2 = fmt.print(dt);
        xmlSerializer.text(str2);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_LAST_SAVED_DATE);

        xmlSerializer.endTag(TEXT_EMPTY, GENERAL_HEADER);

        xmlSerializer.startTag(TEXT_EMPTY, GENERAL_DATA);


        for (StructureObject so : storyLevelObjects) {
            // The depth is recorded before each object, so that if its ToXml throws partway
            // through, the loop can close every element the object left open and go on with the
            // next one. Without this, the following objects would be nested inside the broken
            // element.
            int depth = xmlSerializer.getDepth();
            try {
                so.ToXml(xmlSerializer);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, String.format("Error writing to XML,when writing %s", so.getName()));
                while (xmlSerializer.getDepth() > depth)
                    xmlSerializer.endTag(xmlSerializer.getNamespace(), xmlSerializer.getName());
            }
        }

        xmlSerializer.endTag(TEXT_EMPTY, GENERAL_DATA);

        // Instruments are written after Data, so any entries added to the map while the objects
        // wrote themselves are included.
        xmlSerializer.startTag(TEXT_EMPTY, BASE_ELEMENT_INSTRUMENTS);
        for (StructureInstrument si : _usedInstruments.values())
            si.ToXml(xmlSerializer);
        xmlSerializer.endTag(TEXT_EMPTY, BASE_ELEMENT_INSTRUMENTS);

        xmlSerializer.endTag(TEXT_EMPTY, GENERAL_DATABASE);

        xmlSerializer.endDocument();



        String xmlData = writer.toString();


        return xmlData;
    }

    private static boolean WriteToXmlDirect(File exportPadfFile, StructureObjects storyLevelObjects) throws java.io.IOException {

        // A null list returns false before the file is opened, so an existing file is left as it
        // was.
        if (storyLevelObjects == null) return false;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        // The file is created or truncated here. The finally block closes it even if serialization
        // throws, and in that case a partly written file remains.
        FileWriter writer=new FileWriter(exportPadfFile);
        try {


        xmlSerializer.setOutput(writer);

        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        _usedInstruments.clear();
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag(TEXT_EMPTY, GENERAL_DATABASE);


        xmlSerializer.startTag(TEXT_EMPTY, GENERAL_HEADER);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_VERSION);
        xmlSerializer.text("1.0");
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_VERSION);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_REGION_ID);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_REGION_ID);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_CHILD_REGION_ID);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_CHILD_REGION_ID);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_FILE_CREATOR);
        xmlSerializer.text("ANDROID");
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_FILE_CREATOR);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_FILE_OWNER);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_FILE_OWNER);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_ASSEMBLY_VERSION);
        xmlSerializer.text(TEXT_EMPTY);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_ASSEMBLY_VERSION);

        xmlSerializer.startTag(TEXT_EMPTY, HEADER_LAST_USED_DB_VER);
        // Unlike WriteToXml, this header takes its version from INTERLAYER_VERSION.
        xmlSerializer.text(INTERLAYER_VERSION);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_LAST_USED_DB_VER);


        xmlSerializer.startTag(TEXT_EMPTY, HEADER_LAST_SAVED_DATE);
        DateTime dt = new DateTime();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        String str2 = fmt.print(dt);
        xmlSerializer.text(str2);
        xmlSerializer.endTag(TEXT_EMPTY, HEADER_LAST_SAVED_DATE);

        xmlSerializer.endTag(TEXT_EMPTY, GENERAL_HEADER);



        xmlSerializer.startTag(TEXT_EMPTY, GENERAL_DATA);

        int numObjects=storyLevelObjects.size();

        for (int i=0;i<numObjects;i++) {
           StructureObject so=storyLevelObjects.get(i);
            int depth = xmlSerializer.getDepth();
            try {
                so.ToXml(xmlSerializer);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, String.format("Error writing to XML,when writing %s", storyLevelObjects.get(i).getName()));
                while (xmlSerializer.getDepth() > depth)
                    xmlSerializer.endTag(xmlSerializer.getNamespace(), xmlSerializer.getName());
            }
        }

        xmlSerializer.endTag(TEXT_EMPTY, GENERAL_DATA);

        xmlSerializer.startTag(TEXT_EMPTY, BASE_ELEMENT_INSTRUMENTS);
        for (StructureInstrument si : _usedInstruments.values())
            si.ToXml(xmlSerializer);
        xmlSerializer.endTag(TEXT_EMPTY, BASE_ELEMENT_INSTRUMENTS);

        xmlSerializer.endTag(TEXT_EMPTY, GENERAL_DATABASE);

        xmlSerializer.endDocument();
        // Flushing pushes the serializer's buffered output into the FileWriter before it is
        // closed.
        xmlSerializer.flush();
        } finally {
            writer.close();
        }



        return true;
    }

}
