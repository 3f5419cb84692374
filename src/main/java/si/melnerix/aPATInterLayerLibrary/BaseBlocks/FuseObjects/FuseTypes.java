/*
 * Loads every row of FuseStandards into FuseType objects, replacing any earlier contents. The
 * integer ValueType is matched against each FuseValueType's getValue, and the ValueUnit id is
 * resolved against the interlayer's unit list. A row that throws aborts the load after closing the
 * cursor and database. FuseTypes loaded earlier in the same call stay in the list.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/*
    This class represents a list of all possible standards of the Fuses.

    When populating this Objects contents, following values must be filled in: Id, Name, MaskValue, FuseValueType, FuseUnit.
*/
public class FuseTypes extends RawBaseDataSetList<FuseType> implements IDataBaseListLoader {
    private static String TAG = "APAT>"+FuseTypes.class.getSimpleName();

    public FuseTypes(int id) {
        super(id);
    }

    @Override
    public Boolean LoadFromDb(Context context,String dbFile, String userFile, String parentId) {
        // Clearing first keeps a repeated load from duplicating standards.
        if(size()>0){
            clear();
        }
        //Table "FuseStandards"
        SQLiteBaseManipulator db = new SQLiteBaseManipulator(context,dbFile);
        // A null filter reads every standard.
        Cursor cursor = db.getDataTable("FuseStandards",null);
        if(cursor.moveToFirst())
            do{
                try{
                    FuseType fuseType = new FuseType(cursor.getInt(cursor.getColumnIndex("Id")),cursor.getString(cursor.getColumnIndex("Name")));
                    fuseType.setMaskValue(cursor.getLong(cursor.getColumnIndex("MaskValue")));
                    int tempValueType = cursor.getInt(cursor.getColumnIndex("ValueType"));
                    // ValueType 2 gives LoopImpedance and 1 gives ShortCircuitCurrent. Any other
                    // number leaves the fuse type's value type unset, and the row is still added.
                    if(tempValueType == EFuseValueType.FuseValueType.LoopImpedance.getValue())
                    {
                            fuseType.setFuseValueType(EFuseValueType.FuseValueType.LoopImpedance);
                    }
                    else if(tempValueType == EFuseValueType.FuseValueType.ShortCircuitCurrent.getValue())
                    {
                            fuseType.setFuseValueType(EFuseValueType.FuseValueType.ShortCircuitCurrent);
                    }
                    int tempUnitInt = cursor.getInt(cursor.getColumnIndex("ValueUnit"));
                    // The unit is looked up by id in the interlayer's units list, so that list
                    // should hold the units before this load runs.
                    fuseType.setFuseUnit(InterLayerBase.getInterLayer().getUnits().getById(tempUnitInt));
                    this.add(fuseType);

                }
                catch (Exception e){
                    Log.e(TAG,String.format("Load from Db error!",e));
                    if (!cursor.isClosed ()) {
                        cursor.close ();
                    }
                    db.close ();
                    // Returning FALSE leaves the standards added before the failing row in the
                    // list.
                    return Boolean.FALSE;
                }
            }while(cursor.moveToNext());
        if (!cursor.isClosed ()) {
            cursor.close ();
        }
        db.close ();
        return Boolean.TRUE;
    }
}
