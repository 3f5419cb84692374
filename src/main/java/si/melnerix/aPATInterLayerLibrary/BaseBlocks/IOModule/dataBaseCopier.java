/*
 * Copies bundled asset files into the app's files directory, naming each asset after the target
 * file's name. The public copy methods delete any existing target, copy the asset, and report
 * success as a Boolean instead of throwing. A small helper also writes a version string to a file.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule;

import storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/** Copies database files from assets to the files directory
 *
 */
public class dataBaseCopier {
    private static final String TAG = "aPAT>" + BaseObject.class.getSimpleName();


    /**
     * Replaces the selected database with its asset copy. After the delete, createFile finds no
     * file and copies the asset, then the next call copies it again over that result. Both
     * IOException and the Error from createFile end in false.
     */
    public static Boolean copyDataBaseFromAssets(FileHelpers.FileSelected fileSel) {
        try {
            if (StorageUtils.exists(new File((FileHelpers.GetPath(fileSel)).getAbsolutePath()))) {
                StorageUtils.delete(FileHelpers.GetPath(fileSel));
            }
            createFile(FileHelpers.GetPath(fileSel));
            copyFileFromAssetsToFlash(FileHelpers.GetPath(fileSel));
        } catch (Exception | Error e) {
            return false;
        }
        return true;
    }

    /**
     * Same delete-then-copy sequence as above, for any File whose name matches an asset.
     */
    public static boolean copyFileFromAssets(File file) {
        try {
            if (StorageUtils.exists(file)) {
                StorageUtils.delete(file);
            }
            createFile(file);
            copyFileFromAssetsToFlash(file);
        } catch (Exception | Error e) {
            return false;
        }
        return true;
    }

    /**
     * Flash zaporedje je Flash/Assets---------Flash/Files
     *
     * @param file
     * @throws IOException
     */
    private static void copyFileFromAssetsToFlash(File file) throws IOException {
        // The asset is looked up by file.getName() alone, so a target named
        // ObjectDbSchemaSQL3Raw.db needs an asset of exactly that name at the assets root.
        InputStream is = InterLayerBase.getSingletonContext().getAssets().open(file.getName());
        OutputStream os = new FileOutputStream(file.getAbsolutePath());
        StorageUtils.copy(is, os);
    }

    /**
     * Copies only when the target is absent, and turns an IOException into an Error, so callers
     * catching only Exception will not see it.
     */
    public static void createFile(File file) {
        if (!StorageUtils.exists(file)) {
            File f = new File(file.getAbsolutePath());
            try {
                copyFileFromAssetsToFlash(file); // If file does not exist
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Writes version as the whole content of dir/fabpPath, replacing any earlier content; an
     * IOException is printed and not passed on.
     */
    public static void createVersionFile(File dir, String fabpPath, String version) {
        File verFile = new File(dir, fabpPath);
        try (FileWriter fw = new FileWriter(verFile)) {
            fw.write(version);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
