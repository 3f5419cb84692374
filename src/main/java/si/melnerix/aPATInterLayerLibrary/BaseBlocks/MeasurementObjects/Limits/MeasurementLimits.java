/*
 * Loads all measurement limits from a SQLite database in two passes. The first pass builds one
 * MeasurementLimit per MeasurementLimits row. The second reads MeasurementLimitValues and attaches
 * each value to its parent limit by id, marking defaults. The second pass relies on the first,
 * because parents are found with getById on this list.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Limits;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.BaseSimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQliteTypeParsers;

public class MeasurementLimits extends RawBaseDataSetList<MeasurementLimit> implements IDataBaseListLoader {

    public static final String TAG = "aPAT>MeasurementLimits";

    public MeasurementLimits(int size) {
        super(size);
    }

    /**
     * Klic metode polni Lists
     *
     * @param context
     * @param DbPath
     * @param SchemaDbPath
     * @return
     */
    @Override
    public Boolean LoadFromDb(Context context, String DbPath, String SchemaDbPath, String DbFileName) {
        // Reloading starts from an empty list, so repeated calls do not duplicate entries.
        if (this.size() > 0) {
            this.clear();
        }

        // Each pass opens and closes its own manipulator on the same DbPath; on failure the cursor
        // and manipulator are closed before returning false.
        SQLiteBaseManipulator manipulator = new SQLiteBaseManipulator(context, DbPath);
        Cursor dbCur = manipulator.getDataTable("MeasurementLimits", null);
        try {
            if (dbCur.moveToFirst()) {
                do {
                    add(new MeasurementLimit(context, dbCur));
                } while (dbCur.moveToNext());
            }
            if (!dbCur.isClosed()) {
                dbCur.close();
            }
            manipulator.close();
        } catch (Exception ex) {
            Log.e(TAG, String.format("Load limits from Db error!", ex));
            // dbCur may be null here if getDataTable returned null, since the NullPointerException
            // from moveToFirst lands in this catch.
            if (dbCur != null && !dbCur.isClosed()) {
                dbCur.close();
            }
            manipulator.close();
            return false;
        }


        // If this pass fails, the method returns false, but the limits added in the first pass
        // stay in the list.
        SQLiteBaseManipulator valManip = new SQLiteBaseManipulator(context, DbPath);
        dbCur = valManip.getDataTable("MeasurementLimitValues", null);
        try {
            if (dbCur.moveToFirst()) {
                do {
                    int id = dbCur.getInt(dbCur.getColumnIndex("ParentLimitId"));
                    MeasurementLimit limit = getById(id);
                    // A missing parent is only logged; the following limit.getValues() then throws
                    // NullPointerException, which ends the load with false.
                    if(limit==null){
                        Log.e(TAG, String.format("Load limit values from Db error! Limit null"));
                    }
                    BaseSimpleNode simpleNode=new BaseSimpleNode(context,dbCur);
                    // IsValueDefault is optional: when the column is absent, getColumnIndex gives
                    // -1 and no value is marked default.
                    int defaultVal=dbCur.getColumnIndex("IsValueDefault");
                    if(defaultVal>-1) {
                        if(SQliteTypeParsers.SqliteParseBoolean(dbCur.getString(defaultVal))){
                            // If several rows for one limit are marked default, the last one read
                            // wins, and each is still added to the values list below.
                            limit.setDefaultValue(simpleNode);
                        }
                    }
                    limit.getValues().add(simpleNode);
                } while (dbCur.moveToNext());
            }

        } catch (Exception ex) {
            Log.e(TAG, String.format("Load limit values from Db error!", ex));
            if (dbCur != null && !dbCur.isClosed()) {
                dbCur.close();
            }
            valManip.close();
            return false;
        }
        // Reached only when the second pass succeeds, so the cursor and manipulator are closed on
        // both the success and the failure path.
        if (!dbCur.isClosed()) {
            dbCur.close();
        }
        valManip.close();
        return true;

    }
}
