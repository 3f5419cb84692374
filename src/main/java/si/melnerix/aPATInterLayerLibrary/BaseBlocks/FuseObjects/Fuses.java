/*
 * Holds individual fuse entries loaded from the Fuses table, with two loaders that both clear the
 * list first. The standard-specific overload reads only the rows of one standard and gives every
 * fuse that standard's value type. The interface loader reads all rows and maps each row's own
 * ValueType column. Both close the cursor and database on every exit path, and return FALSE on
 * failure with the fuses read so far left in the list.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects;

import android.content.Context;
import android.database.Cursor;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IBaseGenericList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;

/*
This is a class representing a list of possible different values for the fuse objects. It gets cleared on every load.
 */

public class Fuses extends RawBaseDataSetList<Fuse> implements IBaseGenericList<Fuse>, IDataBaseListLoader {
    private FuseType FuseType;

    public Fuses(FuseType fuseType,int id) {
        super(id);

        this.FuseType = fuseType;
    }


    //Loads the fuses of the given standard
    public Boolean LoadFromDb(Context context,String dbFile, FuseType fuseType){
        if(size()>0){
            clear();
        }

        //Table "Fuses"
        SQLiteBaseManipulator db = new SQLiteBaseManipulator(context,dbFile);
        // For a standard with id 3, the filter is "FuseStandardId = 3".
        Cursor cursor = db.getDataTable("Fuses", String.format("FuseStandardId = %s", fuseType.getId()));
        if (cursor.moveToFirst()) {
            do{
                try {
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    double disconnectionTime = cursor.getDouble(cursor.getColumnIndex("DisconnectionTime"));
                    double ratedCurrent = cursor.getDouble(cursor.getColumnIndex("RatedCurrent"));
                    double value = cursor.getDouble(cursor.getColumnIndex("Value"));
                    String notes = cursor.getString(cursor.getColumnIndex("Notes"));

                    // Each fuse takes the standard's value type, which is null if the standard's
                    // ValueType matched neither enum value. The Fuse constructor names each entry
                    // from its id, for example "Fuse12" for id 12.
                    this.add(new Fuse(id, fuseType.getFuseValueType(),disconnectionTime, ratedCurrent, value, notes));
                }
                catch (Exception e){
                    if (!cursor.isClosed ()) {
                        cursor.close ();
                    }

                    db.close ();
                    return Boolean.FALSE;
                }
            }while (cursor.moveToNext());
        }
        if (!cursor.isClosed ()) {
            cursor.close ();
        }
        db.close ();
        return Boolean.TRUE;
    }


    //When Complying with other LoadFormDB Objects
    @Override
    public Boolean LoadFromDb(Context context,String dbFile, String userFile, String f) {
        if(size()>0){
            clear();
        }

        //Table "Fuses"
        SQLiteBaseManipulator db = new SQLiteBaseManipulator(context,dbFile);
        Cursor cursor = db.getDataTable("Fuses", null);
        if (cursor.moveToFirst()) {
            do{
                try {
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    int fuseValueType = cursor.getInt(cursor.getColumnIndex("ValueType"));
                    EFuseValueType.FuseValueType valueType;
                    // The value type comes from each row, unlike the overload, which takes it from
                    // the standard.
                    if(fuseValueType == EFuseValueType.FuseValueType.LoopImpedance.getValue())
                    {
                        valueType = EFuseValueType.FuseValueType.LoopImpedance;
                    }
                    else if(fuseValueType == EFuseValueType.FuseValueType.ShortCircuitCurrent.getValue())
                    {
                        valueType = EFuseValueType.FuseValueType.ShortCircuitCurrent;
                    }
                    else {
                        // An unrecognised ValueType, for example 3, ends the whole load with FALSE
                        // instead of skipping the row.
                        if (!cursor.isClosed ()) {
                            cursor.close ();
                        }
                        db.close ();
                        return Boolean.FALSE;
                    }

                    double disconnectionTime = cursor.getDouble(cursor.getColumnIndex("DisconnectionTime"));
                    double ratedCurrent = cursor.getDouble(cursor.getColumnIndex("RatedCurrent"));
                    double value = cursor.getDouble(cursor.getColumnIndex("Value"));
                    String notes = cursor.getString(cursor.getColumnIndex("Notes"));

                    // Only rows that reach here with a recognised value type are added. Entries
                    // from earlier rows remain if a later row fails.
                    this.add(new Fuse(id, valueType, disconnectionTime, ratedCurrent, value, notes));
                }
                catch (Exception e){
                    if (!cursor.isClosed ()) {
                        cursor.close ();
                    }
                    db.close ();
                    return Boolean.FALSE;
                }
            }while (cursor.moveToNext());
        }
        if (!cursor.isClosed ()) {
            cursor.close ();
        }
        db.close ();
        return Boolean.TRUE;
    }
}
