/*
 * Links one measurement result to one limit together with a comparison sign and visibility and
 * edit flags. Only the ids are stored at construction; getLimit and getResult fetch the objects
 * from the global InterLayer registries on first use and cache them, fetching again if the cached
 * object's id no longer matches. Those registries must therefore be loaded before either getter is
 * called.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Limits.MeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results.MeasurementResult;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class MeasurementResultLimitWithComparer
{
    private boolean Visible;

    private boolean Editable;

    private String Comparer;

    private MeasurementLimit Limit;

    private int limitId;

    private MeasurementResult Result;

    private int resultId;


    public MeasurementResultLimitWithComparer(Boolean visible, boolean editable, String comparer,
                                              int limitId,int resultId)
    {
        // The Boolean visible is unboxed here, so passing null throws a NullPointerException.
        this.Visible = visible;
        this.Editable = editable;

        this.limitId=limitId;
        this.Comparer = comparer;

        this.resultId=resultId;

    }

    public String getComparer()
    {
        return Comparer;
    }

    public MeasurementLimit getLimit()
    {
        // A null from the registry leaves Limit null, so the next call repeats the lookup.
        if (this.Limit == null || (this.Limit.getId() != limitId )) {
            Limit = InterLayerBase.getInterLayer().getMeasurementLimitObjects().getById(limitId);
        }
        return Limit;
    }

    public int getLimitId()
    {
        return limitId;
    }

    public MeasurementResult getResult()
    {
        if(Result == null || (this.Result.getId() != resultId ))
        {
            Result=(MeasurementResult) InterLayerBase.getInterLayer().getMeasurementResults().getById(resultId);
        }

        return Result;
    }

    public int getResultId()
    {
        return resultId;
    }

    public boolean isEditable()
    {
        return Editable;
    }

    public boolean isVisible()
    {
        return Visible;
    }

}
