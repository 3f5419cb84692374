/*
 * Loads two ZPL text templates from the app's logo directory into public fields. The primary comes
 * from a file named after ZplLabelBuilder.customLogo and the secondary from one named after
 * dangerImage, each with a .zpl suffix.
 */
package app.label;

import java.io.File;
import java.io.IOException;

import storage.StorageUtils;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;

public class LabelTemplates {

    public String primaryTemplate;
    public String secondaryTemplate;

    public String getPrimaryTemplate() {
        return primaryTemplate;
    }

    public String getSecondaryTemplate() {
        return secondaryTemplate;
    }

    /**
     * Clears each field first, so a missing or unreadable file leaves it empty rather than keeping
     * an older value. Returns this, so a call can be chained.
     */
    public LabelTemplates loadTemplates() {
        String filePathPrimary = StorageUtils.getDirectoryPath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true) +
                "/" + ZplLabelBuilder.customLogo + ".zpl";


        String filePathSecondary = StorageUtils.getDirectoryPath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true) +
                "/" + ZplLabelBuilder.dangerImage + ".zpl";

        File primaryLogoFile = new File(filePathPrimary);
        primaryTemplate="";
        if (primaryLogoFile.exists()) {
            try { // load
                String p = StorageUtils.readTextFile(primaryLogoFile);
                primaryTemplate = p;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File secondaryLogoFile = new File(filePathSecondary);
        secondaryTemplate="";
        if (secondaryLogoFile.exists()) {
            try { // load
                String p2 = StorageUtils.readTextFile(secondaryLogoFile);
                secondaryTemplate = p2;
            } catch (IOException e) {
            }
        }

        return this;
    }
}
