/*
 * Loads every base object from a SQLite database in three passes that share baseObjectHash. The
 * first pass builds each object from the BaseObjects table and indexes it by id. The second pass
 * queries each object's parent connections and parameter connections, resolving parents through
 * that index. The third pass inverts the parent links into possible-child lists on the parents.
 * The passes must run in this order, because parents are looked up by id only after every object
 * exists.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.RegionParser;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class BaseObjects extends RawBaseDataSetList<BaseObject> implements IDataBaseListLoader {

    private static final String TAG = "aPAT>" + BaseObject.class.getSimpleName();
    // objects by id, used to resolve parent references
    SparseArray<BaseObject> baseObjectHash = new SparseArray<BaseObject>();

    public BaseObjects(int dataBaseStartForLocInId)
    {
        super(dataBaseStartForLocInId);
    }


    @Override
    public Boolean LoadFromDb(Context ctx, String dbName, String UserId, String SmartFilter)
    {

         // Emptied first so that a repeated load does not duplicate objects or leave stale ids in
         // the index.
         if (this.size()>0){this.clear();} // Clean up
         baseObjectHash.clear();
        // first step create object
        SQLiteBaseManipulator s = new SQLiteBaseManipulator(ctx, dbName);
        Cursor baseDataSetCursor;

        // SmartFilter is passed through as the filter for the BaseObjects query, so only matching
        // rows become objects.
        baseDataSetCursor = s.getDataTable("BaseObjects", SmartFilter);
        try
        {
            if (baseDataSetCursor.moveToFirst())
            {
                do
                {
                    BaseObject newBaseObject = new BaseObject(ctx,baseDataSetCursor);
                    this.add(newBaseObject);

                    baseObjectHash.put(newBaseObject.getId(), newBaseObject);
                } while (baseDataSetCursor.moveToNext());
            }
            // The first connection is closed here; the second pass opens its own manipulator.
            if (!baseDataSetCursor.isClosed()) {baseDataSetCursor.close();}
            s.close();
        } catch (Exception e)
        {

            // On failure, objects added before the error stay in this list and in the index, and
            // the later passes never run.
            Log.e(TAG, String.format("Load from Db error - General Base Objects!" ,e));
            Log.e(TAG,"DB exception:"+e.getMessage());

            if (baseDataSetCursor != null)
            {
                if (!baseDataSetCursor.isClosed()) {baseDataSetCursor.close();}
            }
            s.close();
            return false;
        }


        // second step - parent references and parameter connections


        Cursor referencingNodCursor = null;
        Cursor connectingParamCursor = null;
        SQLiteBaseManipulator t;
        t = new SQLiteBaseManipulator(ctx, dbName);


        for (BaseObject baseObject: this)
        {
            // Runs one query per object, e.g. the filter "DataBaseObjectId = 17" for an object
            // with id 17.
            referencingNodCursor = t.getDataTable("BaseObjectsParentConnections", String.format("DataBaseObjectId = %s", baseObject.getId()));
            try
            {
                if (referencingNodCursor.moveToFirst())
                {
                    do
                    {
                        int parentID = referencingNodCursor.getInt(referencingNodCursor.getColumnIndex("DataBaseParentObjectId"));
                        String rString = referencingNodCursor.getString(referencingNodCursor.getColumnIndex("InRegionMask"));
                        Regions connectingAllowedRegions = RegionParser.ParseRegionsFromString(rString, 0);
                        // A parent id missing from the index still produces a reference, with a
                        // null connected object; the third pass skips such references.
                        BaseChildParentReferenceObject bResob = new BaseChildParentReferenceObject(baseObject, baseObjectHash.get(parentID), connectingAllowedRegions);
                        baseObject.getParrentList().add(bResob);
                    } while (referencingNodCursor.moveToNext());
                }

            } catch (Exception e)
            {
                // Returning here leaves later objects without parent links or parameters and skips
                // the third pass.
                Log.e(TAG,String.format("Load from Db error - Referencing Nodes! > %s",e));
                if (referencingNodCursor != null) {if (!referencingNodCursor.isClosed()) {referencingNodCursor.close();}}
                if (connectingParamCursor != null) {if (!connectingParamCursor.isClosed()) {connectingParamCursor.close();}}

                t.close();
                return false;
            }
            if (!referencingNodCursor.isClosed()) {referencingNodCursor.close();}

            // connecting parameter cursor; object 54 keeps its parameters in position order
            if ( baseObject.getId()==54)
            {
                // The ordering clause is appended to the same filter text, so this object's
                // parameters are added, and grouped, in that order.
                connectingParamCursor = t.getDataTable("BaseObjectsParameterConnections", String.format("DataBaseObjectId = %s ORDER BY PossitionIndex", baseObject.getId()));
            } else
            {
               connectingParamCursor = t.getDataTable("BaseObjectsParameterConnections", String.format("DataBaseObjectId = %s", baseObject.getId()));
            }

            try
            {
                if (connectingParamCursor.moveToFirst())
                {
                    do
                    {
                        int connectionType, parameterId;
                        boolean isNamingParameter = false;
                        connectionType = connectingParamCursor.getInt(connectingParamCursor.getColumnIndex("ConnectionType"));
                        parameterId = connectingParamCursor.getInt(connectingParamCursor.getColumnIndex("DataBaseParameterId"));
                        String rString = connectingParamCursor.getString(connectingParamCursor.getColumnIndex("InRegionMask"));


                        if (!connectingParamCursor.isNull(connectingParamCursor.getColumnIndex("IsNamingParameter")))
                        {
                            // The flag is true only when the column is non-null and holds exactly
                            // the text "1"; "0", "true" or NULL all give false.
                            if (connectingParamCursor.getString(connectingParamCursor.getColumnIndex("IsNamingParameter")).equals("1")) {isNamingParameter=true;} else {isNamingParameter=false;}
                        } else
                        {
                            isNamingParameter = false;
                        }

                        // Only connection type 201 creates a parameter link; rows of type 202 or
                        // any other type are read and ignored.
                        switch (connectionType)
                        {
                            case 201:
                                // Parameters are resolved from the interlayer's parameter list, so
                                // that list has to be loaded before this method runs. A missing id
                                // is logged and the row is dropped without failing the load.
                                DataBaseParameter dbPram = InterLayerBase.getInterLayer().getDataBaseParametersForPAT().getById(parameterId);
                                if (dbPram !=null)
                                {
                                    // The naming flag is set on the DataBaseParameter returned by
                                    // getById, not on the per-object link created below.
                                    dbPram.setNamingParameter(isNamingParameter);

                                    BaseObjectParameter basePrameterObject = new BaseObjectParameter(dbPram, RegionParser.ParseRegionsFromString(rString, 0));
                                    // Goes through BaseObjectDataBaseParameters.add, which also
                                    // files the link under its group name.
                                    baseObject.getParameters().add(basePrameterObject);

                                } else
                                {
                                    Log.e(TAG,String.format("Load from Db error - Parameter Connecting! parmeter %d is missing ",parameterId  ));
                                }

                                break;

                            case 202:
                                break;
                        }

                    } while (connectingParamCursor.moveToNext());
                }
                connectingParamCursor.close();
            } catch (Exception e)
            {
                Log.e(TAG,String.format("Load from Db error - Parameter Connecting!" ,e));
                if (referencingNodCursor != null) {if (!referencingNodCursor.isClosed()) {referencingNodCursor.close();}}
                if (connectingParamCursor != null) {if (!connectingParamCursor.isClosed()) {connectingParamCursor.close();}}
                t.close();
                return false;
            }
            if (!connectingParamCursor.isClosed()) {connectingParamCursor.close();}
        }

        // In the normal flow both cursors are already closed, so the isClosed checks skip them; t
        // is closed after all objects are processed.
        if (referencingNodCursor!=null) {if (!referencingNodCursor.isClosed()) {referencingNodCursor.close();}}
        if (connectingParamCursor!=null) {if (!connectingParamCursor.isClosed()) {connectingParamCursor.close();}}
        t.close();

        // third step - register each object as a possible child of its parents
        for (BaseObject baseObject: this)
        {
            // Example: if object 7 lists parent 3 for regions {R1}, object 3 gains a possible
            // child (7, {R1}).
            for (BaseChildParentReferenceObject baseChildParentReferenceObject: baseObject.getParrentList())
            {
                try
                {
                    if (baseChildParentReferenceObject.getConnectedObject()!=null)
                    {
                        int parentId = baseChildParentReferenceObject.getConnectedObject().getId();
                        BasePossibleChild basePossibleChild =  new BasePossibleChild(baseObject, baseChildParentReferenceObject.getInRegions());
                        // Each reference has its own try block, so one failing lookup is logged
                        // and the remaining references are still connected.
                        this.baseObjectHash.get(parentId).getBasePossibleChildren().add(basePossibleChild);
                    }
                }
                catch (Exception e)
                {
                   Log.e(TAG, "Erorr connecting possible childs to BaseObjects, missing id> "+e.getMessage());
                }

            }

        }

        return true;
    }
}
