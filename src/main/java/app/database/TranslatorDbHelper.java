package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class TranslatorDbHelper extends SQLiteOpenHelper {

    public final static String TAG = "aPAT>" + TranslatorDbHelper.class.getSimpleName();
    /**
     * This field is static, so every new helper overwrites it for all instances.
     */
    public static String databaseName;

    public SQLiteDatabase translatorDb;

    /**
     * Constructor:    stores the database name and takes the translator database from the inter layer
     */
    public TranslatorDbHelper(Context context,
                              String name) {
        // Version 1 with an empty onCreate and onUpgrade means this helper never creates or
        // migrates tables.
        super(context, name, null, 1);
        databaseName = name;
        // When this returns a database, query uses it instead of the helper's own file.
        translatorDb = InterLayerBase.getLocalTRanslatorDb();
    }

    /**
     * onCreate:    Do nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * onUpgrade:    Do nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Query:    Creates SQL query sentence, and return cursor to the query result.
     *
     * @param tableName table to read from
     * @param queryString WHERE clause, or null or empty for all rows
     * @return cursor to the result, or null if the query failed
     */
    public Cursor query(String tableName, String queryString) {
        String qs = String.format("SELECT * FROM %s", tableName);
        Cursor cursor = null;
        SQLiteDatabase myDb = null;

        // queryString is inserted verbatim as the WHERE clause. Null or empty selects every row.
        if(queryString!=null && !queryString.isEmpty())
            qs = String.format("SELECT * FROM %s WHERE %s", tableName, queryString);

        try {
            myDb = translatorDb == null ? this.getReadableDatabase() : translatorDb;

            cursor = myDb.rawQuery(qs, null);

        } catch (Exception ex) {
            if (myDb != null && myDb != translatorDb && myDb.isOpen()) {
                myDb.close();
            }
            Log.e(TAG, String.format("SQL Transaction Failed: %s", ex.getMessage()));
        }

        // This is null if the query threw. The caller must check for null and close a returned
        // cursor.
        return cursor;
        }
    }
