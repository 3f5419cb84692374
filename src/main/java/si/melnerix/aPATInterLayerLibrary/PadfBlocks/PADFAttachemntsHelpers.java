/*
 * Builds attachment file names from a structure object's name, its GUID and the current time in
 * seconds, and builds the "docs" folder path that sits beside a project file.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks;

import java.io.File;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;

public class PADFAttachemntsHelpers {

	public static String getAttachmentFilename(StructureObject
			object, String extension ) {
		long time = System.currentTimeMillis() / 1000;
		// Every character other than letters, digits and + . ( ) _ - is dropped: "Drill #2/A"
		// becomes "Drill2A".
		String name = object.getName().replaceAll("[^0-9a-zA-Z\\+\\.\\(\\)_\\-]", "");
		// The seconds timestamp is the only part that varies, so two calls for one object within
		// the same second give the same name.
		String result = name + "_" + object.getGuId() + "_" + time + extension;

		return result;
	}

	public static String getAttachmentFilenameCopy(StructureObject object, int tmpId, String extension ) {

		long time = System.currentTimeMillis() / 1000;
		String name = object.getName().replaceAll("[^0-9a-zA-Z\\+\\.\\(\\)_\\-]", "");
		// tmpId follows the timestamp with no separator: time 1234 and tmpId 5 give "_12345"
		// before the extension.
		String result = name + "_" + object.getGuId() + "_" + time + tmpId + extension;

		return result;
	}

	public static String getAttachmentsFolderAbsolutePath( String absoluteFilePath) {
		File projectFile = new File(absoluteFilePath);
		File projectDir = projectFile.getParentFile();
		// The folder is always named docs and sits next to the project file, so /data/proj/p.padf
		// gives /data/proj/docs.
		return projectDir.getAbsolutePath() + "/" + "docs";
	}

	public static String getAttachmentsFolderRelativePath( String projName) {
		return "docs";
	}



}
