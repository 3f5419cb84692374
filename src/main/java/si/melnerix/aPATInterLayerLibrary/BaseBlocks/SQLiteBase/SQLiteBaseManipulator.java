/*
 * Reads and writes rows through raw SQL and through ContentValues built from string maps. Reads
 * use the local database that InterLayerBase handed out at construction if one was set, and
 * otherwise this helper's readable database. Each read returns a live cursor for the caller to
 * close, and on a read error only a database this helper opened is closed, never the shared one.
 * Every write or delete opens the helper's writable database and wraps multi-row work in a
 * transaction. It closes the database in finally and returns a status instead of throwing.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;
import java.util.Map;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/**
 * This class is helper for manipulation data from class SQliteBase
 */


public class SQLiteBaseManipulator extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "aMESM>" + SQLiteBaseManipulator.class.getSimpleName();
    /**
     * Captured once in the constructor; a local database set in InterLayerBase after construction
     * is not seen by this instance.
     */
    private SQLiteDatabase localDb = null;

    public SQLiteBaseManipulator(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
        localDb = InterLayerBase.getLocalDb();
    }

    /**
     * Empty, so no tables are created here; queries and writes see only tables already in the
     * file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts each map as one row unless DataFromFile already has a row with the same
     * AttributeName, ParameterFamilyId and ParameterId. It returns how many rows were inserted, or
     * -1 after an exception: three maps of which one matches an existing row return 2. A repeat
     * inside the same list is also skipped, because the lookup runs in the same transaction and
     * sees the earlier insert.
     */
    public int writeToDataFromFileTable(String tableName, List<Map<String, String>> listOfvalueMaps) {
        int res = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("BEGIN");
            for (Map<String, String> item : listOfvalueMaps) {
                ContentValues cv = new ContentValues();
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    cv.put(entry.getKey(), entry.getValue());
                }

                // skip rows that already exist for this attribute/family/parameter
                String selectString = "SELECT AttributeName FROM DataFromFile WHERE (AttributeName=? AND ParameterFamilyId=? AND ParameterId=?)";
                // Closes the previous iteration's cursor before the variable is reused; the last
                // cursor is closed in finally.
                if (cursor != null)
                    cursor.close();
                // Each map needs values for all three lookup keys; a null bind argument makes
                // rawQuery throw, which ends the call with -1.
                cursor = db.rawQuery(selectString ,new String[]{item.get("AttributeName"), item.get("ParameterFamilyId"), item.get("ParameterId")});
                if (cursor.moveToFirst()) {
                    continue;
                } else {
                    db.insert(tableName, null, cv);
                    res++;
                }
            }
            db.execSQL("COMMIT");
        } catch (Exception e) {
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
            return -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (cursor != null)
                cursor.close();
        }
        return res;
    }

    public Cursor getDataTable(String tableName, String whereString) {
        String selectQuery = String.format("SELECT * FROM %s", tableName);
        if ((whereString != null) && (!whereString.isEmpty())) {
            selectQuery = String.format("SELECT * FROM %s WHERE %s", tableName, whereString);
        }

        SQLiteDatabase db = null;
        try {
            db = (localDb == null) ? getReadableDatabase() : localDb;
            return db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            if (db != null && db != localDb && db.isOpen()) {
                db.close();
            }
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
        }

        return null;
    }

    public Cursor runQuery(String selectQuery, String[] args) {

        SQLiteDatabase db = null;
        try {
            db = (localDb == null) ? getReadableDatabase() : localDb;
            return db.rawQuery(selectQuery, args);
        } catch (Exception e) {
            if (db != null && db != localDb && db.isOpen()) {
                db.close();
            }
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
        }

        return null;
    }

    public Cursor runRawQuery(String selectQuery) {

        SQLiteDatabase db = null;
        try {
            db = (localDb == null) ? getReadableDatabase() : localDb;
            return db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            if (db != null && db != localDb && db.isOpen()) {
                db.close();
            }
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
        }

        return null;
    }

    public Boolean writeToTable(String tableName, Map<String, String> toInsert) {
        Boolean res = true;
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : toInsert.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // Uses the API transaction methods, so if the insert throws, setTransactionSuccessful
            // is never called and endTransaction in finally rolls the insert back.
            db.beginTransaction();
            db.insert(tableName, null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
            return false;
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return res;
    }

    public Boolean writeToTable(String tableName, List<Map<String, String>> toInsert) {
        Boolean res = true;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // All rows share one BEGIN...COMMIT block instead of a transaction per insert; an
            // exception skips COMMIT and the method returns false.
            db.execSQL("BEGIN");
            for (Map<String, String> item : toInsert) {
                ContentValues cv = new ContentValues();
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    cv.put(entry.getKey(), entry.getValue());
                }
                db.insert(tableName, null, cv);
            }
            db.execSQL("COMMIT");
        } catch (Exception e) {
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
            return false;
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return res;
    }


    public boolean deleteFromDataBaseByPrimaryKeys(String table, String primaryKeyName, List<String> identifiersForDeletion) {
        Boolean res = true;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("BEGIN");
            for (String primaryKey : identifiersForDeletion) {
                // Each key is compared as a quoted text literal: primaryKeyName Id with keys 5 and
                // 7 gives Id = '5' and then Id = '7'. An empty list commits nothing and returns
                // true.
                db.delete(table, String.format("%s = '%s'", primaryKeyName, primaryKey), null);
            }
            db.execSQL("COMMIT");
        } catch (Exception e) {
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
            res = false;
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return res;
    }

    public boolean deleteFromDataBaseByQuery(String table, String whereCase) {
        Boolean res = true;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // whereCase is pasted after WHERE as SQL text, so it must be a complete condition;
            // execSQL reports no row count, so true means only that no exception occurred.
            db.execSQL(String.format("DELETE FROM %s WHERE %s", table, whereCase));
        } catch (Exception e) {
            Log.e(TAG, String.format("SQL Transaction Failed: %s", e.getMessage()));
            res = false;
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return res;
    }
}
