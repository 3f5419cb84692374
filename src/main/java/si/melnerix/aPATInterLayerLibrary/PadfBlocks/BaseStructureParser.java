/*
 * Loads a saved project XML file into a StructureObjects collection in one of two ways.
 * ParseSavedXml runs the full StructureObjectParser for a project, throws PADFParseException on
 * failure and only then connects the parsed objects. ParseSavedXmlLimitParameterLoad runs
 * StructureObjectParserPATRetestDate for one id and returns the collection even when that parse
 * fails.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks;

import android.util.Log;

import java.io.File;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.Users;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser.StructureObjectParser;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser.StructureObjectParserPATRetestDate;

public class BaseStructureParser {
	
	static private String TAG = "APAT>" + BaseStructureParser.class.getSimpleName();

	public static StructureObjects ParseSavedXml(File xmlfile, BaseStructureProject project) throws PADFParseException {
		StructureObjects Objects = new StructureObjects();

		Users user = new Users();
		if (!StructureObjectParser.ParseXML(xmlfile, Objects, project)) {
			Log.d(TAG, "PADF parse FAILED.");
			throw new PADFParseException("Failed parsing project file");
		} else {
			Log.d(TAG, "PADF parse successful.");
		}

		// ConnectObjects runs only on the success path, so a failed parse never reaches it.
		Objects.ConnectObjects();
		return Objects;
	}


	public static StructureObjects ParseSavedXmlLimitParameterLoad(File xmlfile, int myID ) {
		StructureObjects Objects = new StructureObjects();

		if (!StructureObjectParserPATRetestDate.ParseXML(xmlfile, Objects, myID)) {
			Log.d(TAG, "PADF parse FAILED.");
			// The failure is only logged, so callers get the collection as the parser left it and
			// cannot tell failure from success by the return value alone.
			return Objects;
		}

		Log.d(TAG, "PADF parse successful.");

		return Objects;
	}
}
