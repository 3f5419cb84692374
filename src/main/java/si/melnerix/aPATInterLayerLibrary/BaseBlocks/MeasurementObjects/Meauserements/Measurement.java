/*
 * Represents one measurement record with its connected parameters, main results, sub results and
 * the limits for each result set. Every collection is created lazily on first access with room for
 * six entries, so callers such as the loader in Measurements fill them through the getters and
 * never get null from a getter. The cursor constructor reads the base fields, replaces the region
 * set from the InRegionMask column and, when a translator is available, swaps in a localized
 * caption. Measurements sort by caption.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters.MeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results.MeasurementResults;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.RegionParser;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class Measurement extends RawBaseDataSetObject<Measurement> implements Comparable<Measurement>
{

    /**
     * Starting capacity shared by every lazily created collection in this class; it only sizes the
     * backing storage, so more entries still fit.
     */
    private static final int ARRAY_LIST_INITIAL_SIZE=6;


    private List<MeasurementParameter> measurementParameters;

    private MeasurementResults measurementResults;

    private MeasurementResults measurementSubResults;

    /**
     * Stays null until getResultLimits is first called, so code in this package that reads the
     * field directly, like subResultLimitList, can see null.
     */
    MeasurementResultLimitsWithComparers resultLimitList;

    MeasurementResultLimitsWithComparers subResultLimitList;

    public List<MeasurementParameter> getMeasurementParameters()
    {
        if(measurementParameters==null)
        {
            measurementParameters=new ArrayList<MeasurementParameter>(ARRAY_LIST_INITIAL_SIZE);
        }

        return measurementParameters;
    }

    public MeasurementResults getMeasurementResults()
    {
        if(measurementResults==null)
        {
            measurementResults=new MeasurementResults(ARRAY_LIST_INITIAL_SIZE);
        }

        return measurementResults;
    }

    public MeasurementResults getMeasurementSubResults()
    {
        if(measurementSubResults==null)
        {
            measurementSubResults=new MeasurementResults(ARRAY_LIST_INITIAL_SIZE);
        }

        return measurementSubResults;
    }

    public MeasurementResultLimitsWithComparers getResultLimits()
    {
        if(resultLimitList==null)
        {
            resultLimitList=new MeasurementResultLimitsWithComparers(ARRAY_LIST_INITIAL_SIZE);
        }

        return resultLimitList;
    }

    public MeasurementResultLimitsWithComparers getSubResultLimits()
    {
        if(subResultLimitList==null)
        {
            subResultLimitList=new MeasurementResultLimitsWithComparers(ARRAY_LIST_INITIAL_SIZE);
        }

        return subResultLimitList;
    }


    //region Constructors
    public Measurement(int paramId, String paramCaption)
    {
        super(paramId, paramCaption);
    }

    public Measurement(int paramId, String paramCaption, Measurement paramMeasurement) {
        super(paramId,paramCaption,paramMeasurement);
    }

    //endregion

    @Override
    public int compareTo(Measurement paramMeasurement) {
        // Orders by caption the way String.compareTo does, case-sensitive; two measurements with
        // equal captions compare as 0 even when their ids differ.
        return getCaption().compareTo(paramMeasurement.getCaption());
    }

    public Measurement(Context paramContext, Cursor paramCursor)
    {
        super(paramContext,paramCursor);

        // Clears whatever regions the base state holds before adding the parsed ones, so the set
        // reflects only this row's InRegionMask.
        getInRegions().clear();
        String inRegionMaskString = paramCursor.getString(paramCursor.getColumnIndex("InRegionMask"));
        getInRegions().addAll(RegionParser.ParseRegionsFromString(inRegionMaskString,0));
        Localization trans=InterLayerBase.getLanguageTranslator();
        if(trans != null){
            // Looks up the translated name by the inherited _id; a null or empty translation keeps
            // the existing caption, and with no translator the caption is left alone too.
            String paramName = trans.getMeasurementName(_id);
            if(paramName != null && !paramName.isEmpty())
                setCaption(paramName);
        }

    }
}
