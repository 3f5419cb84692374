/*
 * Keeps a list of UnitPrefix objects loaded from the UnitPrefixes database table and builds
 * display labels that combine each prefix with a unit. The label helper reads the shared prefix
 * list from InterLayerBase rather than this instance, so that list must already be loaded.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class UnitPrefixes extends RawBaseDataSetList<UnitPrefix> {
    private static final String TAG = "APAT> " + UnitPrefixes.class.getSimpleName();

    public UnitPrefixes(int capacity) {
        super(capacity);
    }

    /**
     * Returns one label per prefix, in the shared list's order, as prefix caption followed by the
     * unit's display value; captions "k" and "m" with display "V" give "kV" and "mV".
     */
    static public ArrayList<String> getUnixPrefixList(Unit unit)
    {
        UnitPrefixes prefixes = InterLayerBase.getInterLayer().getUnitPrefixes();
        ArrayList<String> helper = new ArrayList<>();

        for (UnitPrefix prefix :prefixes) {
            // The prefix with id -1 stands for no prefix and yields the bare display value.
            if(prefix.getId() == -1){ // No prefix
                helper.add(unit.getDisplayValue());
                continue;
            }
            helper.add(prefix.getCaption() + unit.getDisplayValue());
        }
        return helper;
    }

    /**
     * Loading predefined unit prefixes from database
     *
     * @param context  - Context object
     * @param database - Database to be used
     * @return return true or false depending if loading was ok
     */
    public Boolean LoadFromDb(Context context, String database) {
        // Existing entries are cleared first, so loading twice does not duplicate prefixes.
        if (this.size() > 0) this.clear();
        SQLiteBaseManipulator dbManipulator = new SQLiteBaseManipulator(context, database);
        Cursor cursor = dbManipulator.getDataTable("UnitPrefixes", null);

        if (cursor.moveToFirst()) {
            do {
                try {
                    // Each row needs Id, Name, Caption, Factor and Notes columns and becomes one
                    // UnitPrefix.
                    UnitPrefix newObj = new UnitPrefix(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getString(cursor.getColumnIndex("Name")),
                            cursor.getString(cursor.getColumnIndex("Caption")),
                            cursor.getDouble(cursor.getColumnIndex("Factor")),
                            cursor.getString(cursor.getColumnIndex("Notes")));
                    this.add(newObj);
                } catch (Exception e) {
                    // On a failing row the cursor and database are closed and false is returned,
                    // while the rows read so far stay in the list.
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed()) cursor.close();
                    dbManipulator.close();
                    return false;
                }
            } while (cursor.moveToNext());
        }

        // An empty table still returns true, with an empty list.
        if (!cursor.isClosed()) cursor.close();
        dbManipulator.close();
        return true;
    }
}
