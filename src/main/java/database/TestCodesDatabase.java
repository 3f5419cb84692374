/*
 * Reads two fixed SQLite tables of test codes from a database file at a path the caller gives, and
 * turns each row into a TestCodeTableRow. getTestCodes drives the flow. query builds and runs a
 * SELECT and hands back an open cursor, and readRows walks that cursor. readRows maps the first
 * eight columns by position onto a row object, appends it to the caller's list and closes the
 * cursor. The welding table is read before the standard table, and both results are returned as
 * labelled pairs in that order. The helper defines no schema, so the tables must already exist in
 * the file.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;

public class TestCodesDatabase extends SQLiteOpenHelper
{
    /**
     * Table names are spliced directly into the SQL text by query.
     */
    public static String WELDING_TABLE = "SigmaPat_TestCodes_Welding";
    public static String TEST_CODES_TABLE = "SigmaPat_TestCodes";
    public static final String LOG_TAG = "APAT>"+TestCodesDatabase.class.getSimpleName();

    /**
     * found_path is passed as the helper's database name, so it names the file to open; version 1
     * with empty onCreate and onUpgrade means nothing is created or migrated here.
     */
    public TestCodesDatabase(Context context, String found_path)
    {
        super(context, found_path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Returns an open cursor, or null if opening the database or running the SQL throws; a
     * non-empty constraint is pasted after WHERE as raw SQL, e.g. table "T" with "a=1" gives
     * "SELECT * FROM T WHERE a=1".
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
            // On success the database is left open because the returned cursor reads through it.
            db = this.getReadableDatabase();
            cursor = db.rawQuery(myPath, null);
        }
        catch(Exception ex)
        {
            // Closed only on failure, since no cursor will be using the connection.
            if (null != db && db.isOpen())
                db.close();

            Log.e(LOG_TAG, String.format("SQL Transaction Failed: %s", ex.getMessage()));
            cursor = null;
        }

        return cursor;
    }

    /**
     * Expects the columns in fixed positions 0 to 7 and appends one row object per cursor row;
     * with a null cursor, data comes back unchanged.
     */
    public final List readRows(List data, Cursor cursor)
    {
        final int numberColumns = 8;
        if(null != cursor)
        {
            String item;
            // For an empty result isAfterLast is already true after moveToFirst, so no row is
            // added.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                TestCodeTableRow row = new TestCodeTableRow();
                for(int iColumn = 0; iColumn < numberColumns; iColumn++)
                {
                    item = cursor.getString(iColumn);
                    switch (iColumn)
                    {
                        case 0:
                            row.setDigitIndex(item);
                            break;
                        case 1:
                            // Read with getInt rather than taken from the string fetched above.
                            row.setDigitIndexColumn(cursor.getInt(iColumn));
                            break;
                        case 2:
                            row.setFunctionName(item);
                            break;
                        case 3:
                            // Parsed from the text, so a null or non-numeric value makes parseInt
                            // throw NumberFormatException.
                            row.setFunctionId(Integer.parseInt(item));
                            break;
                        case 4:
                            row.setDigit(item);
                            break;
                        case 5:
                            row.setParameterName(item);
                            break;
                        case 6:
                            row.setParameterValue(item);
                            break;
                        case 7:
                            // Read as an integer and stored as its decimal text.
                            row.setParameterId(String.valueOf(cursor.getInt(iColumn)));
                            break;
                    }
                }
                data.add(row);
                cursor.moveToNext();
            }
        }

        // The cursor is closed here, so callers must not use it after readRows returns.
        if(null != cursor)
        {
            cursor.close();
        }

        return data;
    }

    /**
     * Returns a list of two Tuple values whose Y holds the row list. A table that cannot be read
     * gives an empty list rather than an error, because query returns null and readRows then adds
     * nothing.
     */
    public List getTestCodes()
    {
        Tuple<String, List> welding = new Tuple<>("welding");
        Tuple<String, List> test = new Tuple<>("standard");

        String where = null;
        Cursor cursor = query(WELDING_TABLE, where);
        List<TestCodeTableRow> weld_data = new ArrayList<>();
        List<TestCodeTableRow> test_data = new ArrayList<>();
        welding.setY(readRows(weld_data, cursor));
        cursor = query(TEST_CODES_TABLE, where);
        test.setY(readRows(test_data, cursor));

        List<Tuple<String, List>> data = new ArrayList<>();
        data.add(welding); // put the testcodes for welding the first
        data.add(test);
        return data;
    }

    /**
     * Inner, non-static class, so each row holds a reference to the enclosing helper; the fields
     * are public as well as reachable through the setters.
     */
    public class TestCodeTableRow
    {
        public String DigitIndex;
        public String Digit;
        public String ParameterValue;
        public String ParameterName;
        public String FunctionName;
        public int DigitIndexColumn;
        public int FunctionId;
        public String ParameterId;

        /**
         * Sets Digit, filled from column 4.
         */
        public void setDigit(String DigitIndex) {
            this.Digit = DigitIndex;
        }

        public void setDigitIndex(String DigitIndex) {
            this.DigitIndex = DigitIndex;
        }

        public void setDigitIndexColumn(int DigitIndexColumn) {
            this.DigitIndexColumn = DigitIndexColumn;
        }

        public void setFunctionId(int FunctionId) {
            this.FunctionId = FunctionId;
        }

        public void setFunctionName(String FunctionName) {
            this.FunctionName = FunctionName;
        }

        public void setParameterId(String ParameterId) {
            this.ParameterId = ParameterId;
        }

        public void setParameterName(String ParameterName) {
            this.ParameterName = ParameterName;
        }

        public void setParameterValue(String ParameterValue) {
            this.ParameterValue = ParameterValue;
        }

        public String getDigit()
        {
            return Digit;
        }

        public String getDigitIndex() {
            return DigitIndex;
        }

        public int getDigitIndexColumn() {
            return DigitIndexColumn;
        }

        public int getFunctionId() {
            return FunctionId;
        }

        public String getParameterValue() {
            return ParameterValue;
        }

        @Override
        public String toString()
        {
            // FunctionName and ParameterId are not part of this text.
            return "TestCodeTableRow{" +
                    "DigitIndex='" + DigitIndex + '\'' +
                    ", digitIndexColumn=" + DigitIndexColumn +
                    ", FunctionId=" + FunctionId +
                    ", Digit='" + Digit + '\'' +
                    ", ParameterName='" + ParameterName + '\'' +
                    ", ParameterValue='" + ParameterValue + '\'' +
                    '}';
        }
    }
}
