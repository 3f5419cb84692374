/*
 * Opens a prebuilt schema database for reading and hands out raw cursors over it. Callers get one
 * shared helper through getInstance, which needs InterLayerBase's context to be set first. Under
 * Robolectric the helper is rebuilt on every call from the bare file name; otherwise it is created
 * once from the file's absolute path and then reused. The query methods open the readable database
 * on demand and return the live Cursor, which the caller must close; if a query throws, they log
 * the error and return null.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.util2.TestEnvironment;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule.FileHelpers;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/**
 * This class is helper for display data from class SQliteBase
 */
public class DataDisplaySQliteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "aMESM>" + DataDisplaySQliteOpenHelper.class.getSimpleName();
    private static final boolean D = false;
    private static final int DATABASE_VERSION = 1;

    /**
     * Cached helper shared by getInstance and getRobolectricInstance; it is package-visible, so
     * code in this package can also replace it.
     */
    static DataDisplaySQliteOpenHelper instance = null;

    private DataDisplaySQliteOpenHelper(String dbName) {
        super(InterLayerBase.getContext(),   dbName  , null, DATABASE_VERSION);
    }

    private DataDisplaySQliteOpenHelper() {
        super(InterLayerBase.getContext(),  FileHelpers.GetDbFile(FileHelpers.FileSelected.SchemaDataBase).getAbsolutePath() , null, DATABASE_VERSION);
    }

    private DataDisplaySQliteOpenHelper(boolean Robolectric) {
        super(InterLayerBase.getContext(),  FileHelpers.GetFileName(FileHelpers.FileSelected.SchemaDataBase) , null, DATABASE_VERSION);
    }

    /**
     * Synchronizes on the class so two threads cannot both see a null instance and create two
     * helpers; a null context returns null without touching the cache.
     */
    public static DataDisplaySQliteOpenHelper getInstance() {

        synchronized (DataDisplaySQliteOpenHelper.class) {

            if (InterLayerBase.getContext() == null) {
                Log.e(TAG, "Context is null , set it before accessing interlayer!!!");
                return null;
            }

            // Under Robolectric a fresh helper replaces the cached one on each call, so a helper
            // returned earlier is no longer the cached one.
            if (TestEnvironment.isRobolectric()) {
                instance =  getRobolectricInstance();
            } else {
                if (instance == null )   {
                    instance = new DataDisplaySQliteOpenHelper();
                }
            }

            return instance;
        }
    }

    public static DataDisplaySQliteOpenHelper getRobolectricInstance() {
        if (InterLayerBase.getContext() == null) {
            Log.e(TAG, "Context is null , set it before accessing interlayer!!!");
            return null;
        } else {
            instance = new DataDisplaySQliteOpenHelper(true);
        }
        return instance;
    }

    /**
     * Closes the readable database and then the helper itself.
     */
    public void releaseInstance() {
        Log.e(TAG, String.format("OpenHelper release: %s", this));
        this.getReadableDatabase().close();
        super.close();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    public synchronized void finalClose() {
        super.close();

    }

    /**
     * Left empty, so this helper never creates or changes tables; queries see only what the file
     * already holds.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Binds args to the ? placeholders of selectQuery; on an exception it closes the database and
     * returns null, so callers must null-check the result before reading it.
     */
    public Cursor runQuery(String selectQuery, String[] args) {

        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            if(!db.isOpen()) {
                db = this.getReadableDatabase();
            }

            return db.rawQuery(selectQuery, args);
        } catch (Exception e) {
            if(db != null)
            if (db.isOpen())
                db.close();
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
        }

        return null;
    }

    public Cursor runRawQuery(String selectQuery) {

        SQLiteDatabase db= null;
        try {
            db = this.getReadableDatabase();
            if(!db.isOpen()) {
                db = this.getReadableDatabase();
            }
            if(db == null)
                Log.e(TAG, String.format("DB is null"));
            return db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            if (db != null && db.isOpen())
                db.close();
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
        }

        return null;
    }

    public synchronized Cursor getDataTable(String tableName, String whereString) {
        // whereString is inserted as SQL text after WHERE: ("Units", "Id=3") gives SELECT * FROM
        // Units WHERE Id=3, while a null or empty whereString gives SELECT * FROM Units.
        String selectQuery = String.format("SELECT * FROM %s", tableName);
        if ((whereString != null) && (!whereString.isEmpty())) {
            selectQuery = String.format("SELECT * FROM %s WHERE %s", tableName, whereString);
        }

        SQLiteDatabase db= null;
        try {
            db = this.getReadableDatabase();
            if(!db.isOpen()) {
                db = this.getReadableDatabase();
            }
            if(db == null)
                Log.e(TAG, String.format("DB is null"));
            return db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            if (db != null && db.isOpen())
                db.close();
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
        }

        return null;
    }
}
