/*
 * Loads the Measurement objects matching a filter from the SQLite database, then wires up their
 * connections in four stages over one database manipulator: measurement rows, result connections
 * split into main and sub results, limit connections, and parameter connections. Results and
 * parameters are taken from the global InterLayer registries by id, so those must be loaded first.
 * The limit stage checks each limit's result against the lists built in the result stage, so the
 * stage order matters. An exception in a stage logs, closes the cursor and manipulator and returns
 * false, leaving what was already added in the list.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IDataBaseListLoader;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results.MeasurementResult;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQliteTypeParsers;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class Measurements extends RawBaseDataSetList<Measurement> implements IDataBaseListLoader
{

    public static final String TAG="Measurements";

    public Measurements(int capacity)
    {
        super(capacity);
    }

    @Override
    public Boolean LoadFromDb(Context paramContext,String paramDatabasePath,
                              String paramApplicationPath, String paramWhere)
    {

        // Reloading replaces earlier content instead of appending to it.
        if(this.size() >0)
        {
            this.clear();
        }

        SQLiteBaseManipulator sqliteManipulator=new SQLiteBaseManipulator(paramContext,paramDatabasePath);

        // The filter is used as given for the Measurements table; the connection tables below get
        // a rewritten copy.
        Cursor dataList=sqliteManipulator.getDataTable("Measurements",paramWhere);

        try
        {
            // An empty result set skips the loop, leaving the list empty while the later stages
            // still run.
            if(dataList.moveToFirst())
            {
                do
                {
                    this.add(new Measurement(paramContext,dataList));
                }while(dataList.moveToNext());
            }

            if (dataList.isClosed() == false)
            {
                dataList.close();
            }
            sqliteManipulator.close();

        }
        catch (Exception e)
        {
            Log.e(TAG,String.format("Load from Db error!",e));

            if((dataList!=null)&&(dataList.isClosed()==false))
            {
                dataList.close();
            }
            sqliteManipulator.close();

            return false;
        }

        // Rewrites the filter for the connection tables, which name the measurement column
        // MeasurementId: a filter of Id=5 becomes MeasurementId=5. Every occurrence of the text Id
        // is replaced, not only a column name, and paramWhere must not be null here.
        paramWhere = paramWhere.replace("Id", "MeasurementId");
        dataList=sqliteManipulator.getDataTable("MeasurementsResultsConnections",paramWhere);


        try
        {

            if(dataList.moveToFirst())
            {
                do {

                    Measurement currItem = this.getById(dataList.getInt(dataList.getColumnIndex("MeasurementId")));
                    int resultId = dataList.getInt(dataList.getColumnIndex("ResultId"));

                    // The isSubResult flag decides whether the result goes to the sub results or
                    // the main results of its measurement.
                    boolean isSubmeasurement = SQliteTypeParsers.SqliteParseBoolean(dataList.getString(dataList.getColumnIndex("isSubResult")));

                    if (isSubmeasurement)
                    {
                        currItem.getMeasurementSubResults().add((MeasurementResult) InterLayerBase.getInterLayer().getMeasurementResults().getById(resultId));
                    }
                    else
                    {
                        currItem.getMeasurementResults().add((MeasurementResult) InterLayerBase.getInterLayer().getMeasurementResults().getById(resultId));
                    }
                } while(dataList.moveToNext());
            }

        }
        catch (Exception e)
        {
            Log.e(TAG,String.format("Load from Db error!",e));

            if((dataList != null)&&(!dataList.isClosed()))
            {
                dataList.close();
            }
            sqliteManipulator.close();

            return false;
        }
        if (dataList.isClosed() == false)
        {
            dataList.close();
        }

        dataList=sqliteManipulator.getDataTable("MeasurementResultsLimitsConnections",paramWhere);

        try
        {

            if(dataList.moveToFirst())
            {
                do
                {
                    Measurement currItem = this.getById(dataList.getInt(dataList.getColumnIndex("MeasurementId")));

                    int resultId = dataList.getInt(dataList.getColumnIndex("MeasurementResultId"));
                    boolean editable = SQliteTypeParsers.SqliteParseBoolean(dataList.getString(dataList.getColumnIndex("Editable")));
                    Boolean visible = SQliteTypeParsers.SqliteParseBoolean(dataList.getString(dataList.getColumnIndex("Visible")));
                    String compareSign = dataList.getString(dataList.getColumnIndex("CompareSign"));
                    int limitId = dataList.getInt(dataList.getColumnIndex("MeasurementLimitId"));

                    // A limit is attached to whichever list already holds its result, checking
                    // main results before sub results; a result found in neither is logged and the
                    // row skipped, so the result stage must run first.
                    if ((currItem.getMeasurementResults().isInListById(resultId)))
                    {
                        // Adding the pair calls getLimit, so the limit registry must already be
                        // loaded at this point.
                        MeasurementResultLimitWithComparer newItem = new MeasurementResultLimitWithComparer(visible, editable, compareSign, limitId, resultId);
                        currItem.getResultLimits().add(newItem);
                    }
                    else if ((currItem.getMeasurementSubResults().isInListById(resultId)))
                    {
                        MeasurementResultLimitWithComparer newItem = new MeasurementResultLimitWithComparer(visible, editable, compareSign, limitId, resultId);
                        currItem.getSubResultLimits().add(newItem);
                    }
                    else
                    {
                        Log.e(TAG,String.format("Limit with ID: %s can not be connected to MeasurementObject: %s!",limitId,dataList.getInt(dataList.getColumnIndex("MeasurementId"))));
                    }

                }while(dataList.moveToNext());
            }

        }
        catch (Exception e)
        {
            Log.e(TAG,String.format("Load from Db error!",e));

            if((dataList!=null)&&(dataList.isClosed()==false))
            {
                dataList.close();
            }

            if(dataList!=null)
            {
                dataList.close();
            }
            sqliteManipulator.close();

            return false;
        }

        if(dataList.isClosed() == false)
        {
            dataList.close();
        }

        dataList.close();

        dataList=sqliteManipulator.getDataTable("MeasurementsParametersConnections",paramWhere);

        try
        {
            if(dataList.moveToFirst())
            {
                do
                {
                    Measurement currItem=this.getById(dataList.getInt(dataList.getColumnIndex("MeasurementId")));
                    int parameterId=dataList.getInt(dataList.getColumnIndex("ParameterId"));

                    // Parameters are appended in row order without a duplicate check, so a
                    // repeated connection row adds the same parameter twice.
                    currItem.getMeasurementParameters().add(InterLayerBase.getInterLayer().getMeasurementParameters().getById(parameterId));


                }while(dataList.moveToNext());
            }
            dataList.close();
        }
        catch(Exception e)
        {
            Log.e(TAG,String.format("Load from Db error!",e));

            if((dataList!=null)&&(dataList.isClosed()==false))
            {
                dataList.close();
            }
            sqliteManipulator.close();

            return false;
        }

        if (!dataList.isClosed())
        {
            dataList.close();
        }

        // The manipulator is closed only after the last stage, since all four queries share it.
        sqliteManipulator.close();

        return true;

    }
}
