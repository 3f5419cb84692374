/*
 * Returns the bare names of files ending in .lic in the import directory resolved by StorageUtils;
 * the list is empty when that path is not a directory.
 */
package app.bluetooth3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storage.StorageUtils;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;

public abstract class LicenseFileLister {
    public static List listLicenseFiles() {
        List result = new ArrayList();
        File licenseDirectory = new File(StorageUtils.getDirectoryPath(PatApplication.getContext(), InterLayerBase.IMPORT_DIRECTORY, false));
        if (licenseDirectory.isDirectory()) {
            File[] files = licenseDirectory.listFiles();
            for (File f : files) {
                String fileName = f.getAbsolutePath();
                // The match is case-sensitive, so a file ending in .LIC is skipped.
                if (fileName.endsWith(".lic")){
                    // Add file to the list
                    result.add(f.getName());
                }
            }
        }
        return result;
    }
}
