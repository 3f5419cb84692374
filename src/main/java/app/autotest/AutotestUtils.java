/*
 * Static helpers that turn autotest identifiers into product names and open the locale-specific
 * autotest definition XML from the app's assets. detectProductType and getProductName share the
 * labels DELTA, SIGMA and SIGMA_WELDING, so a scanned code and a stored instrument code can be
 * compared. loadDefinitionForVersion picks the Delta asset set by version prefix and hands the
 * stream to AutotestDefinitions. The last two methods scan the file system for exported autotests
 * and for project folders that record used autotests.
 */
package app.autotest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import autotest2.AutotestDefinitions;
import payload.VersionedPayloadParser;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.PatApplication;
import storage.StorageUtils;

@SuppressWarnings("WeakerAccess")
public abstract class AutotestUtils {

    // _STATIC METHODS_

    public static String detectProductType(String encodedQRinfo) {
        String dviceProductType = "";

        // The F; prefix is checked first, so any code starting with it is DELTA whatever its
        // length; only codes without any semicolon are classified by length, e.g. 41 characters
        // gives SIGMA, 35 gives SIGMA_WELDING, and anything else the empty string.
        if (encodedQRinfo.startsWith("F;")) {
            dviceProductType = "DELTA";
        } else {
            if ((encodedQRinfo.length() == 41) && !encodedQRinfo.contains(";")) {
                dviceProductType = "SIGMA";
            }else if ((encodedQRinfo.length() == 35) && !encodedQRinfo.contains(";")) {
                dviceProductType = "SIGMA_WELDING";
            } else {
                dviceProductType = "";
            }
        }

        return dviceProductType;
    }

    public static String getProductName(int productId, boolean mi3310WeldingMode) {
        String productName;
        // Only code 22 is distinguished; every other code, including 86 and unknown ones, is
        // reported as DELTA.
        switch (productId) {
            case 22:
                if (mi3310WeldingMode) productName = "SIGMA_WELDING";
                else productName = "SIGMA";
                break;

            default:
                productName = "DELTA";
                break;
        }
        return productName;
    }


    public static InputStream openDefinitionAsset(VersionedPayloadParser.VersionType versionType) throws IOException {
        // getDisplayLanguage names the default language in that language itself, e.g. Deutsch for
        // German, polski for Polish, slovenčina for Slovak, which is why the checks below use
        // native names; any other language falls back to the unsuffixed asset. The returned stream
        // is open and the caller must close it.
        String locale = Locale.getDefault().getDisplayLanguage();

        if (versionType == VersionedPayloadParser.VersionType.QRCODE_VER33) {
            if(locale.contains("Deutsch")) {
                return PatApplication.getContext().getAssets().open("ADelta_DEV33.xml");
            } else if(locale.contains("polski")) {
                return PatApplication.getContext().getAssets().open("ADelta_PLV33.xml");
            } else if(locale.contains("slovenčina")) {
                return PatApplication.getContext().getAssets().open("ADelta_SKV33.xml");
            } else {
                return PatApplication.getContext().getAssets().open("ADeltaV33.xml");
            }
        } else {
            if(locale.contains("Deutsch")) {
                return PatApplication.getContext().getAssets().open("ADelta_DE.xml");
            } else if(locale.contains("polski")) {
                return PatApplication.getContext().getAssets().open("ADelta_PL.xml");
            } else if(locale.contains("slovenčina")) {
                return PatApplication.getContext().getAssets().open("ADelta_SK.xml");
            } else {
                return PatApplication.getContext().getAssets().open("ADelta.xml");
            }
        }
    }

    public static InputStream openSigmaAsset() throws IOException {
        // Unlike the Delta assets there is no Slovak variant here, so a Slovak locale gets the
        // default ASigma.xml.
        String locale = Locale.getDefault().getDisplayLanguage();

        if(locale.contains("Deutsch")) {
            return PatApplication.getContext().getAssets().open("ASigma_DE.xml");
        }else if(locale.contains("polski")) {
            return PatApplication.getContext().getAssets().open("ASigma_PL.xml");
        }else {
            return PatApplication.getContext().getAssets().open("ASigma.xml");
        }
    }

    public static InputStream openSigmaWeldingAsset() throws IOException {
        String locale = Locale.getDefault().getDisplayLanguage();

        if(locale.contains("Deutsch")) {
            return PatApplication.getContext().getAssets().open("ASigmaWelding_DE.xml");
        }else if(locale.contains("polski")) {
            return PatApplication.getContext().getAssets().open("ASigmaWelding_PL.xml");
        }else {
            return PatApplication.getContext().getAssets().open("ASigmaWelding.xml");
        }
    }

    public static AutotestDefinitions loadDefinitionForVersion(String version)
            throws IOException, ParserConfigurationException, SAXException {
        // Only the V33 and V34 prefixes use the V33 asset set; e.g. V34.1 loads ADeltaV33.xml in
        // an English locale, while V32 or any other string loads ADelta.xml.
        if (version.startsWith("V33") || version.startsWith("V34")) {
            return AutotestDefinitions.load(openDefinitionAsset(VersionedPayloadParser.VersionType.QRCODE_VER33));
        } else {
            return AutotestDefinitions.load(openDefinitionAsset(VersionedPayloadParser.VersionType.QRCODE_VER3));
        }
    }

    public static String getInstrumentName(int instrumentCode, boolean dualMode) {
        switch (instrumentCode) {
            case 22:
                // dualMode only affects code 22, giving MI3310 W; code 86 ignores it and any other
                // code yields Unknown.
                return "MI3310" + (dualMode ? " W" : "");
            case 86:
                return "MI3309";
        }
        return "Unknown";
    }

    public static List listAutotestDirs(File autotestDirsInFolder) {
        final List<File> autotestDirs = new ArrayList<>();
        // Returns an empty list when the folder is null, not a directory or unreadable; otherwise
        // each subdirectory and each file ending in the exported autotests extension is collected,
        // without recursing.
        if (autotestDirsInFolder != null && autotestDirsInFolder.isDirectory() && autotestDirsInFolder.listFiles() != null) {
            for (File inFC : autotestDirsInFolder.listFiles()) {
                if (inFC.isDirectory()) autotestDirs.add(inFC);
                if (inFC.isFile() && inFC.getAbsolutePath().endsWith(BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION)) autotestDirs.add(inFC);
            }
        }

        return autotestDirs;
    }

    public static List<BaseStructureProject> loadOpenProjects() {
        List<BaseStructureProject> projects = new ArrayList<>();
        File projectsDir = new File(StorageUtils.getDirectoryPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, false));

        if (projectsDir.isDirectory()) {
            BaseStructureProject actualProject;

            for (File inFC : projectsDir.listFiles()) {
                if (inFC.isDirectory()) {
                    // each project directory is judged only by its own files
                    actualProject = null;
                    boolean usedAutotestsRef = false;

                    for (File in : inFC.listFiles()) {
                        // The used-autotests marker is tested first so it is never opened as a
                        // project even if its name ends in .xml; a folder qualifies only when the
                        // marker is present and a project file opened.
                        if (in.getAbsolutePath().endsWith(BaseStructureProject.USED_AUTOTESTS_FILENAME))
                            usedAutotestsRef = true;
                        else if (in.getAbsolutePath().endsWith(".padf")
                                || in.getAbsolutePath().endsWith(".xml")) {

                            // If a folder holds several .padf or .xml files, each is opened in
                            // listing order and the last result replaces the earlier ones, so a
                            // null from the last file drops the folder.
                            actualProject = BaseStructureProject.OpenExistingProject(in);
                        }
                    }

                    if (usedAutotestsRef && actualProject != null) {
                        projects.add(actualProject);
                    }
                }
            }
        }
        return projects;
    }

}
