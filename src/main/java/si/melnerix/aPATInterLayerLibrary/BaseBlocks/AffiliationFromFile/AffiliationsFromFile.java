/*
 * Loads the affiliations of one parameter family and parameter id from a database into this list,
 * then attaches their values. LoadFromDb runs two passes, each with its own SQLiteBaseManipulator
 * and cursor. In the first pass the AffiliationFromFile rows become objects indexed by their GuId;
 * in the second, the AffiliationFromFileValues rows are matched to them through AffiliationId. The
 * result is true only when both passes finish without an exception.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;

public class AffiliationsFromFile extends ArrayList<AffiliationFromFile> {
    private static final String TAG = "APAT>" + AffiliationsFromFile.class.getSimpleName();

    /**
     * Index from database id to affiliation, filled by add; getByDataBaseId relies on it to
     * connect value rows to their owners.
     */
    Map<String, AffiliationFromFile> _baseIdAffiliation = new HashMap<>();

    public AffiliationsFromFile() {
    }

    public Boolean LoadFromDb(Context context, String databaseFullPathName, String famId, int paramId) {

        // Drops objects from an earlier call so the list holds only this call's rows.
        if (size() > 0) {
            clear();
        }

        SQLiteBaseManipulator sql = new SQLiteBaseManipulator(context, databaseFullPathName);
        Cursor cursor = sql.getDataTable("AffiliationFromFile",
                String.format("ParameterFamilyId = %s AND ParameterId = %s", famId, paramId));
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int paramIdIndex = cursor.getColumnIndex("ParameterId");
                        int rowParamId = cursor.getInt(paramIdIndex);
                        int familyIdIndex = cursor.getColumnIndex("ParameterFamilyId");
                        String familyId = cursor.getString(familyIdIndex);

                        AffiliationFromFile a = new AffiliationFromFile(familyId, rowParamId);
                        int guIdColumnIndex = cursor.getColumnIndex("GuId");
                        // The GuId must be set before add, because add keys the index by the
                        // database id the object holds at that moment.
                        a.setDataBaseId(cursor.getString(guIdColumnIndex));
                        this.add(a);
                    } catch (Exception e1) {
                        Log.e(TAG, String.format("Load from Db error!", e1));
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        sql.close();
                        return false;
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
            sql.close();
        } catch (Exception e2) {
            Log.e(TAG, String.format("Load from Db error!", e2));
            if (!cursor.isClosed()) {
                cursor.close();
            }
            sql.close();
            return false;
        }

        SQLiteBaseManipulator sql2 = new SQLiteBaseManipulator(context, databaseFullPathName);
        Cursor cursor2 = sql2.getDataTable("AffiliationFromFileValues",
                String.format("ParameterFamilyId = %s AND ParameterId = %s", famId, paramId));
        if (cursor2.moveToFirst()) {
            do {
                try {

                    // AffiliationId refers to the GuId of an affiliation loaded in the first pass.
                    int guIdIndex = cursor2.getColumnIndex("AffiliationId");
                    String affiliationId = cursor2.getString(guIdIndex);

                    AffiliationFromFileValue a = new AffiliationFromFileValue();

                    int idIndex = cursor2.getColumnIndex("Id");
                    // The row's Id column is stored as the value's parameter id.
                    a.setParameterId(cursor2.getInt(idIndex));

                    int familyIdIndex = cursor2.getColumnIndex("ParameterFamilyId");
                    a.setFamilyId(cursor2.getString(familyIdIndex));

                    int attrIdIndex = cursor2.getColumnIndex("AttributeId");
                    a.setAttributeId(cursor2.getInt(attrIdIndex));

                    int attValIndex = cursor2.getColumnIndex("AttributeValue");
                    a.setAttributeValue(cursor2.getString(attValIndex));

                    // A row whose AffiliationId matches no loaded affiliation yields null here,
                    // the add below then throws, and the method returns false.
                    AffiliationFromFile aff1 = this.getByDataBaseId(affiliationId);
                    // Adding to the list directly, rather than through addValue, keeps the family
                    // and parameter ids read from the row.
                    aff1.getValueList().add(a);

                } catch (Exception e1) {
                    Log.e(TAG, String.format("Load from Db error!", e1));
                    if (!cursor2.isClosed()) {
                        cursor2.close();
                    }
                    sql2.close();
                    return false;
                }
            } while (cursor2.moveToNext());
        }
        if (!cursor2.isClosed()) {
            cursor2.close();
        }
        sql2.close();

        return true;
    }

    public AffiliationFromFile getByDataBaseId(String dataBaseId) {
        if (!_baseIdAffiliation.containsKey(dataBaseId)) return null;
        return _baseIdAffiliation.get(dataBaseId);
    }

    @Override
    public boolean add(AffiliationFromFile o) {
        _baseIdAffiliation.put(o.getDataBaseId(), o);
        return super.add(o);
    }
}
