/*
 * Maps each FileSelected value to a fixed database file name and resolves it to a File, either in
 * the app's database directory through Context.getDatabasePath or in its files directory through
 * getFilesDir. Every method except the second GetPath overload takes its Context from
 * InterLayerBase.getSingletonContext(), so that context must be set before they are called. The
 * copier below uses the files-directory paths as copy targets.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule;

import android.content.Context;

import java.io.File;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class FileHelpers  {
    final static String LOG_TAG = "aPAT> IOModule/FileHelpers";

    public enum FileSelected {
        SchemaDataBase,
        TranslatorDataBase,
        FromFileDataBase,
        LAnguageTranslatoFile
    }

    /**
     * Resolves the name under the database directory; getDatabasePath only builds the path and
     * does not create the file. A null fileSel makes the switch throw NullPointerException, and
     * every current constant has its own case, so default is not reached.
     */
    public static File GetDatabasesPath(FileHelpers.FileSelected fileSel) {
        switch (fileSel) {
            case SchemaDataBase:
                return InterLayerBase.getSingletonContext().getDatabasePath("ObjectDbSchemaSQL3Raw.db");
            case TranslatorDataBase:
                return InterLayerBase.getSingletonContext().getDatabasePath("PatFamilyTranslatorDataBase.s3db");
            case FromFileDataBase:
                return InterLayerBase.getSingletonContext().getDatabasePath("dbFromFile.s3db");
            case LAnguageTranslatoFile:
                return InterLayerBase.getSingletonContext().getDatabasePath("LangTranslatorsSQL3.db");
            default:
                return null;
        }
    }

    /**
     * @param fileSel : Which base file :SchemaDataBase,TranslatorDataBase,FromFileDataBase,LAnguageTranslatoFile
     * @return File
     */
    public static File GetDbFile(FileHelpers.FileSelected fileSel) {
        return GetDatabasesPath(fileSel);
    }

    /**
     * @param fileSel : Which base file :SchemaDataBase,TranslatorDataBase,FromFileDataBase,LAnguageTranslatoFile
     * @return absolute path of the file
     */
    public static String GetDbFilePath(FileHelpers.FileSelected fileSel) {
        // Dereferences the result directly, which is fine only because GetDatabasesPath returns a
        // non-null File for every current constant.
        return GetDatabasesPath(fileSel).getAbsolutePath();
    }

    /**
     * Returns the same bare names GetDatabasesPath resolves, so a new constant must be added to
     * this switch, GetDatabasesPath and both GetPath overloads to keep them in step.
     */
    public static String GetFileName(FileHelpers.FileSelected fileSel) {
        switch (fileSel) {
            case SchemaDataBase:
                return "ObjectDbSchemaSQL3Raw.db";
            case TranslatorDataBase:
                return "PatFamilyTranslatorDataBase.s3db";
            case FromFileDataBase:
                return "dbFromFile.s3db";
            case LAnguageTranslatoFile:
                return "LangTranslatorsSQL3.db";
            default:
                return "";
        }
    }

    /**
     * Resolves files under getFilesDir(); for FromFileDataBase the name here is aPatFromFile.s3db,
     * not the dbFromFile.s3db that GetDatabasesPath and GetFileName use.
     */
    public static File GetPath(FileHelpers.FileSelected fileSel) {
        File file = new File(InterLayerBase.getSingletonContext().getFilesDir().getAbsolutePath());
        switch (fileSel) {
            case SchemaDataBase:
                return new File(file, "ObjectDbSchemaSQL3Raw.db");
            case TranslatorDataBase:
                return new File(file, "PatFamilyTranslatorDataBase.s3db");
            case LAnguageTranslatoFile:
                return new File(file, "LangTranslatorsSQL3.db");
            case FromFileDataBase:
                return new File(file, "aPatFromFile.s3db");
            default:
                return null;
        }
    }

    /**
     * Same mapping as the overload above but built from the caller's Context, so it works without
     * the singleton context.
     */
    public static File GetPath(FileHelpers.FileSelected fileSel,Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath());
        switch (fileSel) {
            case SchemaDataBase:
                return new File(file, "ObjectDbSchemaSQL3Raw.db");
            case TranslatorDataBase:
                return new File(file, "PatFamilyTranslatorDataBase.s3db");
            case LAnguageTranslatoFile:
                return new File(file, "LangTranslatorsSQL3.db");
            case FromFileDataBase:
                return new File(file, "aPatFromFile.s3db");
            default:
                return null;
        }
    }
}
