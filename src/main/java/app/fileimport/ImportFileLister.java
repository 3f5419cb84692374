/*
 * Collects the names of files ending in ".csv" in the app's import directory, and returns an empty
 * list when that path is not a directory.
 */
package app.fileimport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import storage.StorageUtils;

public abstract class ImportFileLister {

    public static List listCsvFiles() {
		/* scan import directory for csv files */
        List csvFiles = new ArrayList();
        File dir = new File(StorageUtils.getDirectoryPath(PatApplication.getContext(), InterLayerBase.IMPORT_DIRECTORY, false));
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                // The test is a case-sensitive match on the end of the path, so a file ending in
                // ".CSV" is skipped; only the bare name is stored, not the full path.
                if (file.getAbsolutePath().endsWith(".csv")) {
                    // add to the list
                    csvFiles.add(file.getName());
                }
            }
        }

        return csvFiles;
    }
}
