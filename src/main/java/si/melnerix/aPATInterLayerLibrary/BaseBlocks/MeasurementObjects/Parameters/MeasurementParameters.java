/*
 * Loads the measurement parameters of family 401 and their selectable values from SQLite in three
 * passes, replacing any earlier contents of the list. The first pass builds one parameter per
 * Parameters row and remembers those typed DataFromFile. The second attaches each AttributeValues
 * row to its parent parameter and translates Text captions by position. The third runs only when
 * an update connection is given, and applies DataFromFile rows of family 201 to the remembered
 * parameters. An exception in any pass closes that pass's cursor and manipulator and returns
 * false, leaving the list partly filled.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

import app.localization.AttributeValues;
import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQliteTypeParsers;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class MeasurementParameters extends RawBaseDataSetList<MeasurementParameter> implements IDataBaseListLoader {
	private static String TAG = "APAT>" + MeasurementParameters.class.getSimpleName();

	public MeasurementParameters(int id){
		super(id);
	}
	
	@Override
	public Boolean LoadFromDb(Context ctx, String connection, String connectionUpdate, String preview) {
		// The family id is formatted into the filters of both the Parameters and AttributeValues
		// queries; the third query uses 201 instead.
		Integer parFamily = 401;
		if (this.size()>0)
			this.clear();

		// Keyed by parameter id and filled only with parameters typed DataFromFile, so the third
		// pass ignores rows for any other parameter.
		SparseArray<MeasurementParameter> parameterFromFileHashMap = new SparseArray<>();

		Cursor cursor = null;
		MeasurementParameter measurementParameter = null;
		MeasurementParameter tmpParameter = null;

		//PARAMETERS
		SQLiteBaseManipulator manipulator = new SQLiteBaseManipulator(ctx, connection);
		cursor = manipulator.getDataTable("Parameters", String.format("ParameterFamily = %s", parFamily));
		if(cursor.moveToFirst())
		{
			// the error log reports the parameter loaded in the previous row
			MeasurementParameter previousParameter = null;
			do
			{
				try {
					measurementParameter = new MeasurementParameter( ctx ,cursor);
					this.add(measurementParameter);

					//ALSO PARAMETERS FROM FILE
					if (measurementParameter.getParameterValueDataType() == EParameterEnums.ParameterDataValueType.DataFromFile){
						parameterFromFileHashMap.put(measurementParameter.getId(), measurementParameter);
					}

				} catch (Exception e) {
					Log.e(TAG, String.format("Load from Db error! %s : param; %s",e, previousParameter != null ? previousParameter._id : null ));
					if (!cursor.isClosed())
						cursor.close();
					manipulator.close();
					return false;
				}
				previousParameter = measurementParameter;
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed())
			cursor.close();
		manipulator.close();

		Localization languageTranslator = InterLayerBase.getLanguageTranslator();

		//VALUES
		SimpleNode defaultValue = null;
		manipulator = new SQLiteBaseManipulator(ctx, connection);
		cursor = manipulator.getDataTable("AttributeValues", String.format("ParameterFamilyId = %s",parFamily) );
		if(cursor.moveToFirst())
		{
			int idParent = -1;
			// The index counts consecutive rows of the same Text parent and picks the translated
			// caption at that position. Example: three consecutive rows for parameter 7 take
			// translations 0, 1 and 2, and a following row for parameter 9 resets it to 0. A
			// parent whose rows are split up restarts at 0 each time it comes back.
			int parameterSelectListIndex = 0;

			do
			{
				try {
					defaultValue = new SimpleNode(ctx, cursor);
					tmpParameter = getById(cursor.getInt(cursor.getColumnIndex("ParentParameterId")));
					if (tmpParameter == null) {
						parameterSelectListIndex = 0;
						// Value rows whose parent is not a loaded parameter are skipped; the index
						// is reset but idParent is kept.
						continue;
					}

					//we have parent parameter
					if (languageTranslator != null){
						// translate values
						if (tmpParameter.getParameterValueDataType() == EParameterEnums.ParameterDataValueType.Text){
							//only if parameter is of Text type
							int currentParentId = tmpParameter._id;
							if (currentParentId != idParent){
								parameterSelectListIndex = 0;
							}

							List<AttributeValues> attributeValues = languageTranslator.getMeasurementParameterValues(currentParentId);
							if (attributeValues != null && attributeValues.size() > 0){
								// When there are more value rows than translations, the extra rows
								// keep the caption read from the database and errors are logged.
								if (parameterSelectListIndex < attributeValues.size()){
									defaultValue._caption = attributeValues.get(parameterSelectListIndex).caption;
								} else {
									Log.e(TAG, String.format("%d  - should have more than num. parameters:%d", tmpParameter._id,attributeValues.size()));
									Log.e(TAG, "num translated parameter values dont match actual parameter values.");
									Log.e(TAG, String.format("%d  - should have more than num. parameters:%d", tmpParameter._id,attributeValues.size()));
								}
							}

							idParent = tmpParameter._id;
							// The index advances even when the translator returns no list for this
							// parent.
							parameterSelectListIndex++;
						}
					}

					tmpParameter.getValues().add(defaultValue);
					// Every row flagged IsValueDefault is passed to setDefaultValue in cursor
					// order, after the value has been added.
					if (SQliteTypeParsers.SqliteParseBoolean(cursor.getString(cursor.getColumnIndex("IsValueDefault"))))
						tmpParameter.setDefaultValue(defaultValue);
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

		// Without an update connection the file-based values are skipped and the load still
		// reports success.
		if (connectionUpdate == null)
			return true;

		//DATA FROM FILE
		manipulator = new SQLiteBaseManipulator(ctx, connectionUpdate);
		cursor = manipulator.getDataTable("DataFromFile", String.format("ParameterFamilyId = %s", 201));

		MeasurementParameter pl;
		String entryCaption;
		Integer entryId;
		Integer entryOperation;

		if(cursor.moveToFirst())
		{
			do
			{
				try {
					int parentId = cursor.getInt(cursor.getColumnIndex("ParameterId"));

					if (parameterFromFileHashMap.get(parentId) != null) {
						pl = parameterFromFileHashMap.get(parentId);
						entryCaption = cursor.getString(cursor.getColumnIndex("AttributeName"));
						entryId = cursor.getInt(cursor.getColumnIndex("AttributeId"));
						// Rows apply in cursor order. Operation 1 appends a value built from
						// AttributeId and AttributeName, -1 hides the existing value with that id
						// if there is one, and other codes do nothing. Example: an add of id 5
						// followed by a -1 for id 5 leaves value 5 present but hidden.
						entryOperation = cursor.getInt(cursor.getColumnIndex("Operation"));
						cursor.getInt(cursor.getColumnIndex("Type"));

						//process op by op
						if (entryOperation == 1) {
							//add entry
							pl.addValue(SimpleNode.FromFileExtender(entryId, entryCaption));
						} else if (entryOperation == -1) {
							//hide (disable) entry
							if (pl.getValueById(entryId) != null)
								pl.getValueById(entryId).setHidden(true);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, String.format("Load from Db: %s error (%s)!","DataFromFile", e));
					if (!cursor.isClosed())
						cursor.close();
					manipulator.close();
					return false;
				}
			} while(cursor.moveToNext());
		}

		if (!cursor.isClosed())
			cursor.close();
		manipulator.close();

		return true;
	}
}
