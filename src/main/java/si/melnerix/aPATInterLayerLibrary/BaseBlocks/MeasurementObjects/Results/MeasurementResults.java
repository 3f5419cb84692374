/*
 * Loads every row of the MeasurementResults table into this list, replacing earlier contents, then
 * attaches the AttributeValues rows of family 801 to their parent results. LoadFromDb builds the
 * results and passes its manipulator object to addValues for the second query. Each step logs,
 * closes its cursor and manipulator, and returns false on an exception.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQliteTypeParsers;

public class MeasurementResults extends RawBaseDataSetList<MeasurementResult> implements IDataBaseListLoader {
	public static final String TAG = "MeasurementResults";

	public MeasurementResults(int id) {
		super(id);
	}

	/**
	 * Must run after the results are loaded, since each value row finds its parent through
	 * getById; rows whose ParentParameterId matches no loaded result are skipped. Rows flagged
	 * IsValueDefault are also passed to setDefaultValue.
	 */
	private boolean addValues(Context ctx, SQLiteBaseManipulator manipulator){
		Cursor cursor;
		//resultValues - attributes
		cursor = manipulator.getDataTable("AttributeValues", String.format("ParameterFamilyId = %s", 801));
		if(cursor.moveToFirst())
		{
			SimpleNode resultValue = null;
			MeasurementResult tmpResultsLoader = null;
			do
			{
				try {
					resultValue = new SimpleNode(ctx, cursor);
					tmpResultsLoader = getById(cursor.getInt(cursor.getColumnIndex("ParentParameterId")));
					if (tmpResultsLoader == null)
						continue;

					//we have parent result
					tmpResultsLoader.getValues().add(resultValue);
					if (SQliteTypeParsers.SqliteParseBoolean(cursor.getString(cursor.getColumnIndex("IsValueDefault"))))
						tmpResultsLoader.setDefaultValue(resultValue);
				} catch (Exception e) {
					Log.e(TAG, String.format("Load from Db error!",e));
					if (!cursor.isClosed())
						cursor.close();
					manipulator.close();
					return false;
				}
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed())
			cursor.close();

		manipulator.close();
		return true;
	}

	@Override
	public Boolean LoadFromDb(Context ctx, String connection, String connectionUpdate, String preview) {
		if (this.size()>0)
			this.clear();

		Cursor cursor = null;
		SQLiteBaseManipulator manipulator = new SQLiteBaseManipulator(ctx, connection);
		// No filter is passed here, unlike the family filter used for the values.
		cursor = manipulator.getDataTable("MeasurementResults", null);

		try
		{
			if (cursor.moveToFirst())
			{
				MeasurementResult measurementResult = null;
				do
				{
					// An exception from a row stops the loop; results added before it stay in the
					// list and no values are attached.
					measurementResult = new MeasurementResult(ctx, cursor);
					this.add(measurementResult);
				} while (cursor.moveToNext()) ;
			}
			if (!cursor.isClosed())
				cursor.close();

			manipulator.close();
		}
		catch (Exception e) {
			Log.e(TAG, "Load from Db error!", e);
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			manipulator.close();
			return false;
		}

		return addValues(ctx, manipulator);
	}
}
