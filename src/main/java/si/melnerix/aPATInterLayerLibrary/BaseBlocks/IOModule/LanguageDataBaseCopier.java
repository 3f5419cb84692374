package si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule;

import android.content.Context;
import android.util.Log;

import storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class LanguageDataBaseCopier {

    /**
     * Returns false for an Exception and for the Error that createFile throws. The delete uses the given context, while createFile
     * resolves the path through the singleton context.
     */
    public static Boolean copyDataBaseFromAssets(FileHelpers.FileSelected fileSel,String Language,Context context) {
        try {
            if (StorageUtils.exists(new File((FileHelpers.GetPath(fileSel,context)).getAbsolutePath()))) {
                StorageUtils.delete(FileHelpers.GetPath(fileSel,context));
            }
            createFile(FileHelpers.GetPath(fileSel));
            // The asset is named after the files-directory copy, but the bytes are always written
            // to the LAnguageTranslatoFile database path, whatever fileSel is.
            copyFileFromAssetsToDatabases(FileHelpers.GetPath(fileSel,context), context);
        } catch (Exception | Error e) {
            Log.e("APAT","Error copying lanuage database: "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * assets files a copied from InnerFlasha/Assets to InnerFlasha/Databases
     * @param file
     * @param context
     * @throws IOException
     */
    private static void copyFileFromAssetsToDatabases(File file, Context context) throws IOException {
        // The asset is looked up by bare file name, so the asset must carry the same name as the
        // target file, e.g. "LangTranslatorsSQL3.db".
        InputStream is = context.getAssets().open(file.getName());
        File destination= FileHelpers.GetDatabasesPath(FileHelpers.FileSelected.LAnguageTranslatoFile);
        destination.getParentFile().mkdirs();
        OutputStream os=new FileOutputStream(destination.getAbsolutePath());
        StorageUtils.copy(is, os);
    }

    /**
     * Flash zaporedje je Flash/Assets---------Flash/Files
     *
     *  kopiranje iz  Asset v Flash
     * @param file
     * @throws IOException
     */
    private static void copyFileFromAssetsToFlash(File file) throws IOException {
        InputStream is = InterLayerBase.getSingletonContext().getAssets().open(file.getName());
        OutputStream os=new FileOutputStream(file.getAbsolutePath());
        StorageUtils.copy(is, os);
    }

    /**
     * Copies only when the file is absent, so an existing file is left as it is. An IOException is
     * turned into an Error, which callers catching Exception do not catch.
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
}
