/*
 * Loads two lookup tables, units and quantities, each as a map from the integer in its first
 * column to the string in its second. query runs a SELECT over a named table and returns an open
 * cursor or null. cursorToMap consumes and closes that cursor, and getUnits and getQuantities
 * chain the two for a fixed table.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/********************************* UnitsDatabase ************************************
 * Reads the available units and quantities from the SQLite database.
 *
 */
public class UnitsDatabase extends SQLiteOpenHelper
{

    public static String UNITS_TABLE = "SigmaPat_Units";
    public static String QUANTITY_TABLE  = "SigmaPat_Quantity";
    public static final String LOG_TAG = "APAT>"+UnitsDatabase.class.getSimpleName();

    /**
     * found_path names the database file; with empty onCreate and onUpgrade the tables must
     * already exist there.
     */
    public UnitsDatabase(Context context, String found_path)
    {
        super(context, found_path, null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Only the first two columns are read. A repeated key keeps the last row's value, and a key
     * that is not an integer makes Integer.valueOf throw NumberFormatException. A null cursor
     * gives an empty map.
     */
    public final HashMap cursorToMap(Cursor c_)
    {
        // read the table...
        HashMap map = new HashMap();
        if(null != c_)
        {
            String key;
            String value;
            c_.moveToFirst();
            while(!c_.isAfterLast())
            {
                key = c_.getString(0); // index = 0
                value = c_.getString(1); // index = 1
                map.put(Integer.valueOf(key), value);
                c_.moveToNext();
            }
        }

        if(null != c_)
        {
            c_.close();
        }

        return map;
    }

    /**
     * Returns an open cursor on success, with the connection left open for it, or null on any
     * exception.
     */
    public final Cursor query(String table, String constraint)
    {
        // Build the query to be executed...
        String myPath;
        if(null == constraint || constraint.isEmpty())
            myPath = String.format("SELECT * FROM %s",table);
        else
            myPath = String.format("SELECT * FROM %s WHERE %s",table,constraint);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = this.getReadableDatabase();
            cursor = db.rawQuery(myPath, null);
        }
        catch(Exception ex)
        {
            if (null != db && db.isOpen())
                db.close();

            Log.e(LOG_TAG, String.format("SQL Transaction Failed: %s",ex.getMessage()));
            cursor = null;
        }

        return cursor;
    }

    public HashMap getQuantities()
    {
        Cursor cursor = query(QUANTITY_TABLE, null);
        HashMap map = cursorToMap(cursor);
        // cursorToMap has already closed the cursor, so this check normally skips the close.
        if(null != cursor && !cursor.isClosed())
            cursor.close();

        return map;
    }

    public HashMap getUnits()
    {
        Cursor cursor = query(UNITS_TABLE, null);
        HashMap map = cursorToMap(cursor);
        if(null != cursor && !cursor.isClosed())
            cursor.close();

        return map;
    }

}
