/*
 * Builds an in-memory translator model from three tables whose names start with the given
 * constant. The first pass creates one MeasurementItem per FunctionId/SubFunctionId pair along
 * with its FunctionObjects, the second gathers ResultEntry links, and the third attaches
 * EnumMapping rows to function objects. The passes share four maps keyed by dash-joined ids and
 * must run in this order, because the later passes look up objects made by the first. Fixed enum
 * mappings are then appended under three keys, and the buffered links are finally copied onto
 * matching function objects.
 */
package app.measurement;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.TranslatorDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class InstrumentTranslatorLoader
{
    /**
     * Log tag made of a short prefix plus the simple class name; every Log.e call in this class
     * uses it.
     */
    public static String TAG = "APAT>" + InstrumentTranslatorLoader.class.getSimpleName();

    /**
     * Maps a stored type code to a ResultKind. Codes 0 to 6 each pick one constant in the order
     * listed, so 6 gives Status, and any other code, negative ones included, gives Undefined. Both
     * the ParameterType and LinkedObjectType columns go through this.
     */
    public static ResultKind parameterTypeOf(int typeId)
    {
        ResultKind _type;
        switch (typeId)
        {
            case 0:
                _type = ResultKind.Result;
                break;
            case 1:
                _type = ResultKind.Results;
                break;
            case 2:
                _type = ResultKind.MainResult;
                break;
            case 3:
                _type = ResultKind.Param;
                break;
            case 4:
                _type = ResultKind.Limit;
                break;
            case 5:
                _type = ResultKind.NoStatusResult;
                break;
            case 6:
                _type = ResultKind.Status;
                break;
            default:
                _type = ResultKind.Undefined;
        }
        return _type;
    }

    /**
     * Returns items in the order their pair first appears in the first table, so an empty table
     * gives an empty list. Any exception while reading a row closes the cursor and helper and
     * returns null instead of a partial list, so callers must handle null.
     */
    public static List loadTranslators(Context context, String dbName, String constant)
    {
        // Result list in order of first appearance; the HashMaps below serve only for lookup by
        // key.
        ArrayList measureItems = new ArrayList();
        // Maps "FunctionId-SubFunctionId" to the one item built for that pair.
        HashMap mappedMeasureItems = new HashMap();
        // Maps the four-part key "FunctionId-SubFunctionId-ObjectId-ParamIndex" to non-status link
        // entries waiting for the final step.
        HashMap linkedObjectMap = new HashMap();
        // Maps "FunctionId-SubFunctionId-ParamIndex" to the first FunctionObject seen with that
        // key; the enum pass and the fixed mappings look objects up here.
        HashMap mappedFunctionObjects = new HashMap();

        // Load measurement items and their function objects
        TranslatorDbHelper dbHelper = new TranslatorDbHelper(context, dbName);
        Cursor cursor = dbHelper.query(constant + "_InstrumentTranslator", null);
        // moveToFirst is false for an empty result, so the loop is skipped and the cleanup below
        // still runs.
        if (cursor.moveToFirst())
        {
            do
            {
                try
                {
                    int functionId = cursor.getInt(cursor.getColumnIndex("FunctionId"));
                    int subFunctionId = cursor.getInt(cursor.getColumnIndex("SubFunctionId"));
                    int measObjectId = cursor.getInt(cursor.getColumnIndex("NewLinkedMeasurementObjectId"));
                    String instrumentM = cursor.getString(cursor.getColumnIndex("InstrumentNameMi"));


                    MeasurementItem newItem;
                    // For functionId 4 and subFunctionId 0 the key is "4-0", and every row with
                    // that pair feeds the same item.
                    String functionIdKey = String.format("%s-%s", functionId, subFunctionId);
                    if (mappedMeasureItems.containsKey(functionIdKey))
                    {
                        newItem = (MeasurementItem) mappedMeasureItems.get(functionIdKey);
                    }
                    else
                    {
                        // Only the first row of a pair sets the unit from FunctionName and the
                        // count from NewLinkedMeasurementObjectId; later rows for the pair keep
                        // those first values.
                        newItem = new MeasurementItem(functionId, subFunctionId, instrumentM);
                        mappedMeasureItems.put(functionIdKey, newItem);
                        measureItems.add(newItem);

                        String measurementName = cursor.getString(cursor.getColumnIndex("FunctionName"));
                        newItem.setUnit(measurementName);
                        newItem.setCount(measObjectId);
                    }

                    // A new FunctionObject is made for every row, even when an earlier row had the
                    // same ParamIndex.
                    FunctionObject mFunctionObject = new FunctionObject(cursor.getString(cursor.getColumnIndex("ParamIndex")));

                    int mParamType = cursor.getInt(cursor.getColumnIndex("ParameterType"));
                    mFunctionObject.setParamType(parameterTypeOf(mParamType));

                    // Under pair 4-0 with ParamIndex "6" this gives "4-0-6".
                    String mFunctionObjectKey = String.format("%s-%s-%s", functionId, subFunctionId, mFunctionObject.getParamIndex());
                    // Only the first object per key is kept, so enum mappings for a repeated key
                    // reach that first object, while each row's own object is still attached to
                    // the item below.
                    if (!mappedFunctionObjects.containsKey(mFunctionObjectKey))
                    {
                        mappedFunctionObjects.put(mFunctionObjectKey, mFunctionObject);
                    }

                    // These three columns are optional: getColumnIndex returns -1 when the table
                    // lacks a column, and the setter is then skipped.
                    if (cursor.getColumnIndex("ParameterUnit") > -1)
                    {
                        mFunctionObject.setParameterUnit(cursor.getString(cursor.getColumnIndex("ParameterUnit")));
                    }
                    if (cursor.getColumnIndex("ParameterCapture") > -1)
                    {
                        mFunctionObject.setParameterCapture(cursor.getString(cursor.getColumnIndex("ParameterCapture")));
                    }
                    if (cursor.getColumnIndex("ParamQuantity") > -1)
                    {
                        mFunctionObject.setParamQuantity(cursor.getString(cursor.getColumnIndex("ParamQuantity")));
                    }

                    // A Status row becomes the item's single status object, and a later Status row
                    // for the same pair replaces it; all other kinds are appended to the item's
                    // list.
                    if (mFunctionObject.getParamType() == ResultKind.Status)
                    {
                        newItem.setFunctionObject(mFunctionObject);
                    }
                    else
                    {
                        newItem.getFunctionObjects().add(mFunctionObject);
                    }
                }
                catch (Exception e)
                {
                    // A failing row aborts the whole load; the cursor and helper are released
                    // before returning null.
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                    dbHelper.close();
                    return null;
                }
            }
            while (cursor.moveToNext());
        }

        // The isClosed guard avoids a second close; the helper is closed before the next pass
        // opens a new one.
        if (!cursor.isClosed())
        {
            cursor.close();
        }
        dbHelper.close();

        //Start load LinkedObjectId form DB.
        dbHelper = new TranslatorDbHelper(context, dbName);
        // Second pass: link rows grouped by FunctionId, SubFunctionId,
        // NewLinkedMeasurementObjectId and ParamIndex.
        cursor = dbHelper.query(constant + "_InstrumentLinksWithTypesTranslator", null);
        if (cursor.moveToFirst())
        {
            do
            {
                try
                {
                    int functionId = cursor.getInt(cursor.getColumnIndex("FunctionId"));
                    int subFunctionId = cursor.getInt(cursor.getColumnIndex("SubFunctionId"));
                    int measObjectId = cursor.getInt(cursor.getColumnIndex("NewLinkedMeasurementObjectId"));
                    String paramIndex = cursor.getString(cursor.getColumnIndex("ParamIndex"));
                    cursor.getString(cursor.getColumnIndex("InstrumentNameMi"));
                    int linkedObjectId = cursor.getInt(cursor.getColumnIndex("LinkedObjectId"));
                    int linkedObjectType = cursor.getInt(cursor.getColumnIndex("LinkedObjectType"));

                    String mPrefixEnding = "";
                    String mPostfixEnding = "";

                    // A null column stays an empty string, so the isEmpty checks below never meet
                    // null.
                    if(!cursor.isNull(cursor.getColumnIndex("PrefixEnding")))
                    {
                        mPrefixEnding = cursor.getString(cursor.getColumnIndex("PrefixEnding"));
                    }
                    if(!cursor.isNull(cursor.getColumnIndex("UnitEnding")))
                    {
                        mPostfixEnding = cursor.getString(cursor.getColumnIndex("UnitEnding"));
                    }

                    // For ids 4, 0 and 12 with ParamIndex "6" this gives "4-0-12-6"; the final
                    // loop rebuilds this shape from each item to find the entries.
                    String mapKey = String.format("%s-%s-%s-%s", functionId, subFunctionId, measObjectId, paramIndex);

                    // The list is created before the kind is checked, so a key used only by Status
                    // rows ends up with an empty list, which adds nothing later.
                    if (!linkedObjectMap.containsKey(mapKey))
                    {
                        linkedObjectMap.put(mapKey, new ArrayList());
                    }

                    List linkedObjectList = (List) linkedObjectMap.get(mapKey);

                    ResultEntry entry = new ResultEntry(linkedObjectId, parameterTypeOf(linkedObjectType));
                    // Meta is set only when at least one ending is non-empty; entries without
                    // endings carry none.
                    if((!mPrefixEnding.isEmpty()) || (!mPostfixEnding.isEmpty()))
                    {
                        EndingPair ending = new EndingPair(mPrefixEnding, mPostfixEnding);
                        entry.setMeta(ending);
                    }

                    // Status links go straight to the item's status function object, which exists
                    // only after the first pass. If the item or that object is missing, the entry is dropped. Other
                    // links wait in linkedObjectMap until every pass has finished.
                    if (parameterTypeOf(linkedObjectType) == ResultKind.Status)
                    {
                        String functionIdKey = String.format("%s-%s", functionId, subFunctionId);
                        MeasurementItem measItemGet = (MeasurementItem) mappedMeasureItems.get(functionIdKey);

                        if (measItemGet != null && measItemGet.getFunctionObject() != null)
                        {
                            measItemGet.getFunctionObject().getLinks().add(entry);
                        }
                    }
                    else
                    {
                        linkedObjectList.add(entry);
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                    dbHelper.close();
                    return null;
                }
            }
            while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
        {
            cursor.close();
        }
        dbHelper.close();
        //end load additional data

        //Load Enumerated Values from DB
        dbHelper = new TranslatorDbHelper(context, dbName);
        // Third pass: enum rows attach to first-pass function objects through the three-part key.
        cursor = dbHelper.query(constant + "_InstrumentLinksEnumeratedValuesMapping", null);
        if (cursor.moveToFirst())
        {
            do
            {
                try
                {
                    int functionId = cursor.getInt(cursor.getColumnIndex("FunctionId"));
                    int subFunctionId = cursor.getInt(cursor.getColumnIndex("SubFunctionId"));
                    // ParamIndex is read as an int here, so the key holds its decimal text, e.g.
                    // "4-0-6"; it matches only function objects whose stored index text is in that
                    // same form.
                    int paramIndex = cursor.getInt(cursor.getColumnIndex("ParamIndex"));
                    cursor.getString(cursor.getColumnIndex("InstrumentNameMi"));
                    String enumValue = cursor.getString(cursor.getColumnIndex("OldEnumValue"));
                    int enumA = cursor.getInt(cursor.getColumnIndex("NewAttributeId"));
                    int enumB = cursor.getInt(cursor.getColumnIndex("LinkingParameterId"));

                    String mapKey = String.format("%s-%s-%s", functionId, subFunctionId, paramIndex);

                    // A row with no matching function object is logged and skipped and does not
                    // abort the load.
                    if (mappedFunctionObjects.containsKey(mapKey))
                    {
                        FunctionObject mFunctionObject = (FunctionObject) mappedFunctionObjects.get(mapKey);
                        EnumMapping enumObj = new EnumMapping(enumValue, enumA, enumB);
                        mFunctionObject.getEnumMappings().add(enumObj);
                    }
                    else
                    {
                        Log.e(TAG, "WTF!! Missing FunctionObject while parsing EnumMappings!!");
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Load from Db error!", e);
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                    dbHelper.close();
                    return null;
                }
            }
            while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
        {
            cursor.close();
        }
        dbHelper.close();

        // Start Manual Hack-Fix
        String resResMirHack = "4-0-6";
        if (mappedFunctionObjects.containsKey(resResMirHack))
        {
            FunctionObject mFunctionObject = (FunctionObject) mappedFunctionObjects.get(resResMirHack);
            mFunctionObject.getEnumMappings().add(new EnumMapping("x1/2", 0, 76));
            mFunctionObject.getEnumMappings().add(new EnumMapping("x1", 1, 76));
            mFunctionObject.getEnumMappings().add(new EnumMapping("x5", 2, 76));
        }
        else
        {
            Log.e(TAG, "WTF!! Missing FunctionObject while parsing EnumMappings!!");
        }
        String resResVref = "4-0-4";
        if (mappedFunctionObjects.containsKey(resResVref))
        {
            FunctionObject mFunctionObject = (FunctionObject) mappedFunctionObjects.get(resResVref);
            mFunctionObject.getEnumMappings().add(new EnumMapping("0", 0, 77));
            mFunctionObject.getEnumMappings().add(new EnumMapping("180", 1, 77));
            mFunctionObject.getEnumMappings().add(new EnumMapping("0,180", 2, 77));
            mFunctionObject.getEnumMappings().add(new EnumMapping("AUTO", 4, 77));
        }
        else
        {
            Log.e(TAG, "WTF!! Missing FunctionObject while parsing EnumMappings!!");
        }
        String ikosKperc = "8-0-5";
        if (mappedFunctionObjects.containsKey(ikosKperc))
        {
            FunctionObject mFunctionObject = (FunctionObject) mappedFunctionObjects.get(ikosKperc);
            mFunctionObject.getEnumMappings().add(new EnumMapping("Differential leakage", 1, 225));
            mFunctionObject.getEnumMappings().add(new EnumMapping("PE Leakage", 2, 225));
            mFunctionObject.getEnumMappings().add(new EnumMapping("Current", 3, 225));
        }
        else
        {
            Log.e(TAG, "WTF!! Missing FunctionObject while parsing EnumMappings!!");
        }
        //END Manual Hack-Fix


        for (Object obj : measureItems)
        {
            // Final step: each function object in an item's list gets the buffered links whose key
            // matches its item's ids, count and ParamIndex. The status object is not visited here;
            // its links were attached in the second pass.
            MeasurementItem item = (MeasurementItem) obj;
            for (Object objFx : item.getFunctionObjects())
            {
                FunctionObject fx = (FunctionObject) objFx;
                // An item with ids 4 and 0, count 12 and a function object with ParamIndex "6"
                // looks up "4-0-12-6", matching the second-pass key.
                String mapKey = String.format("%s-%s-%s-%s", item.getMeasId(), item.getSubMeasId(), item.getCount(), fx.getParamIndex());
                if (linkedObjectMap.containsKey(mapKey))
                {
                    List linkedObjectList = (List) linkedObjectMap.get(mapKey);
                    // addAll appends, so these links come after any already on the object.
                    fx.getLinks().addAll(linkedObjectList);
                }
            }
        }
        // Items whose objects matched no link key are still returned, with no links added in this
        // step.
        return measureItems;
    }
}
