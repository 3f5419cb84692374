/*
 * Keeps a list of Unit objects loaded from the Units database table. LoadFromDb clears the list,
 * turns each row into a Unit and closes the cursor and database on both the success and the error
 * path.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;

public class Units extends RawBaseDataSetList<Unit> {
    private static final String TAG = "APAT> " + Units.class.getSimpleName();

    public Units(int capacity) {
        super(capacity);
    }

    /**
     * Loading predefined units from database
     *
     * @param context  - Context object
     * @param database - Database to be used
     * @return return true or false depending if loading was ok
     */
    public Boolean LoadFromDb(Context context, String database) {
        // Clearing first keeps a second load from duplicating units.
        if (this.size() > 0) this.clear();
        SQLiteBaseManipulator dbManipulator = new SQLiteBaseManipulator(context, database);
        Cursor cursor = dbManipulator.getDataTable("Units", null);

        if (cursor.moveToFirst()) {
            do {
                try {
                    // Each row needs Id, Name, Display and Caption columns; a null Display fails
                    // inside the Unit constructor and takes the error path below.
                    Unit newObj = new Unit(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getString(cursor.getColumnIndex("Name")),
                            cursor.getString(cursor.getColumnIndex("Display")),
                            cursor.getString(cursor.getColumnIndex("Caption")));
                    this.add(newObj);
                } catch (Exception e) {
                    // Returns false after closing everything, leaving the units read before the
                    // failing row in the list.
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed()) cursor.close();
                    dbManipulator.close();
                    return false;
                }
            } while (cursor.moveToNext());
        }

        // Reached also for an empty table, which returns true with an empty list.
        if (!cursor.isClosed()) cursor.close();
        dbManipulator.close();
        return true;
    }
}
