/*
 * Fills this list with the parameters of one fixed family in three passes, each opening its own
 * SQLiteBaseManipulator and closing the cursor and database before the next. Rows from Parameters
 * become DataBaseParameter objects. Rows from AttributeValues become SimpleNode values attached to
 * their parent parameter by id. When a user file exists, rows from DataFromFile add or hide
 * values, but only on parameters marked as file-backed. Pointer links are kept as id pairs while
 * loading and are set at the end, so a pointer's target may appear later in the table.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQliteTypeParsers;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class DataBaseParameters extends RawBaseDataSetList<DataBaseParameter> implements IDataBaseListLoader {
    private static final String TAG = "APAT>" + DataBaseParameters.class.getSimpleName();

    public DataBaseParameters(int id){
        super(id);
    }


    @Override
    public Boolean LoadFromDb(Context context,String dbFile, String userFile, String parameterFamily) {
        //Read Paramters from Device database
        if (size() > 0) {
            clear();
        }


        // Keyed by parameter id, this holds only the parameters that rows from the user file may
        // change.
        SparseArray<DataBaseParameter> paremtersFromFile = new SparseArray<>();
        String whereClause;
        // Each pair is (parameter id, target id from ParameterPointerToParameter). Only ids are
        // stored because the target may not be loaded yet.
        ArrayList<Tuple<Integer,Integer>> initiallyNull=new ArrayList<>();
        SQLiteBaseManipulator db = new SQLiteBaseManipulator(context,dbFile);
        if(parameterFamily!=null && !parameterFamily.isEmpty()) {
            // parameterFamily is appended verbatim as an extra SQL condition. For example, "Id >
            // 5" gives "ParameterFamily = 201 AND Id > 5".
            whereClause =String.format("ParameterFamily = %s AND %s", "201",parameterFamily);
        }
        else {
            whereClause = String.format("ParameterFamily = %s", "201");
        }
        Cursor cursor = db.getDataTable("Parameters", whereClause);
        if (cursor.moveToFirst()) {
            do {
                try {
                    // A bad row throws here and aborts the whole load. Parameters already added
                    // stay in the list.
                    DataBaseParameter parameter = new DataBaseParameter(context, cursor);
                    // The isNull check keeps a NULL column from being read as an int and recorded
                    // as a pointer.
                    if(!cursor.isNull(cursor.getColumnIndex("ParameterPointerToParameter"))){
                        int idFromCursor = cursor.getInt(cursor.getColumnIndex("ParameterPointerToParameter"));
                        initiallyNull.add(new Tuple<Integer, Integer>(parameter.getId(),idFromCursor));
                    }


                    // Every parameter is added, whether or not it is file-backed.
                    this.add(parameter);
                    // A parameter counts as file-backed either through its DataFromFile data type
                    // or through the fixed id list in parameterToSaveToDataFromFile.
                    if (parameter.getParameterValueDataType() == EParameterEnums.ParameterDataValueType.DataFromFile ||parameterToSaveToDataFromFile(parameter)) {
                        paremtersFromFile.put(parameter.getId(), parameter);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    db.close();
                    return Boolean.FALSE;
                }
            } while(cursor.moveToNext());
        }

        if (!cursor.isClosed ()) {
            cursor.close ();
        }
        db.close ();

        // Rewrites the filter for AttributeValues. "ParameterFamily = 201 AND Id > 5" becomes
        // "ParameterFamily = 201 AND ParentParameterId > 5" here, then "ParameterFamilyId = 201
        // AND ParentParameterId > 5" at the later replace.
        whereClause=whereClause.replace("Id","ParentParameterId");
        db = new SQLiteBaseManipulator(context,dbFile);
        String helperWhere = "";
        if (!whereClause.isEmpty()) {
            helperWhere = whereClause.replace("ParameterFamily","ParameterFamilyId");
        }
        cursor = db.getDataTable("AttributeValues", helperWhere);
        if (cursor.moveToFirst()) {
            do {
                try {
                    SimpleNode nNode = new SimpleNode(context, cursor);
                    // The parent id selects the owning parameter, and the parent id with
                    // PossitionIndex together key the value's translation.
                    int _parentId = cursor.getInt(cursor.getColumnIndex("ParentParameterId"));
                    int _pos = cursor.getInt(cursor.getColumnIndex("PossitionIndex"));
                    DataBaseParameter pParameter = getById(_parentId);
                    // A value whose parent parameter was not loaded is logged and skipped, and the
                    // load goes on.
                    if (pParameter == null) {
                        Log.e(TAG,"Parameter missing: "+_parentId);
                    }
                    else {
                        Localization translator = InterLayerBase.getLanguageTranslator();
                        if (translator != null) {
                            String translation = translator.getParameterCaption(_parentId, _pos);
                            // A null or empty translation leaves the node untranslated. The node
                            // is still added below.
                            if (translation != null && !translation.isEmpty()) {
                                nNode.setTranslation(translation);
                            }
                            else {
                                Log.e(TAG,"Could find translation for parameter values:" + _parentId + "position:" + _pos);
                            }
                        }
                        pParameter.addValue(nNode);
                        // Each row flagged true in IsValueDefault is passed to setDefaultValue, in
                        // cursor order.
                        if(SQliteTypeParsers.SqliteParseBoolean(cursor.getString(cursor.getColumnIndex("IsValueDefault")))){
                            pParameter.setDefaultValue(nNode);
                        }
                    }

                }catch (Exception e){
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    db.close();
                    return Boolean.FALSE;
                }
            }while (cursor.moveToNext());
        }
        if (!cursor.isClosed ()) {
            cursor.close ();
        }
        db.close ();

        // The user-file pass runs only when a path is given and the file exists. Otherwise the
        // method returns TRUE after the first two passes.
        if(userFile!=null && StorageUtils.fileExists(new File(userFile))){

            db = new SQLiteBaseManipulator (context,userFile);

            cursor = db.getDataTable("DataFromFile", String.format("ParameterFamilyId = %s","1"));
            if(cursor.moveToFirst()){
                do{
                    try {
                        int parameterId = cursor.getInt(cursor.getColumnIndex("ParameterId"));
                        // Rows for parameters that are not file-backed are skipped without error.
                        if (paremtersFromFile.get(parameterId) != null) {
                            DataBaseParameter pParameter = paremtersFromFile.get(parameterId);
                            String specificValueNotebookName = cursor.getString(cursor.getColumnIndex("AttributeName"));
                            int myDataBasePosition = cursor.getInt(cursor.getColumnIndex("AttributeId"));
                            int myOpearion = cursor.getInt(cursor.getColumnIndex("Operation"));
                            int type = cursor.getInt(cursor.getColumnIndex("Type"));

                            // Operation 1 adds a value taken from the file. Operation -1 hides the
                            // parameter's value with the row's attribute id. Other operation codes are ignored.
                            if (myOpearion == 1) {
                                // Builds a new value node from the row's AttributeId and
                                // AttributeName.
                                pParameter.addValue(SimpleNode.FromFileExtender(myDataBasePosition, specificValueNotebookName));
                            } else {
                                if (myOpearion == -1) {
                                    // Hiding an attribute id the parameter does not have does
                                    // nothing.
                                    if (pParameter.getValueById(myDataBasePosition) != null)
                                        pParameter.getValueById(myDataBasePosition).setHidden(Boolean.TRUE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.format("Load from Db: %s error (%s)!", "DataFromFile",e));
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        db.close();
                        return Boolean.FALSE;
                    }
                }while(cursor.moveToNext());
            }
            if (!cursor.isClosed ()) {
                cursor.close ();
            }
            db.close ();

            // Resolve parameter pointers once all parameters are loaded
            for (Tuple<Integer,Integer> tuple :initiallyNull) {
                // This loop sits inside the user-file branch, so without a user file no pointer
                // links are set.
                this.getById(tuple.getX()).setParameterPointer(this.getById(tuple.getY()));
            }

        }

        return Boolean.TRUE;
    }

    /**
     * A fixed id list that makes a parameter file-backed whatever its value data type.
     */
    private boolean parameterToSaveToDataFromFile(RawBaseDataSetObject<DataBaseParameter> parameter) {
        int id = parameter._id;
        if(id==331 || id==308){
            return true;
        }
        else {
            return false;
        }
    }
}
