/*
 * A list of result-limit pairs that also keeps two lookup tables, one keyed by limit id and one
 * grouping pairs by result id. The overridden add is the only method here that updates the tables,
 * so entries put in by other list methods do not appear in them.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MeasurementResultLimitsWithComparers extends ArrayList<MeasurementResultLimitWithComparer>
{
    private SparseArray<MeasurementResultLimitWithComparer> dataBaseParameterHashtable_id;

    private SparseArray<ArrayList<MeasurementResultLimitWithComparer>> resultIdHash;


    public MeasurementResultLimitsWithComparers(int capacity)
    {
        super(capacity);

        this.dataBaseParameterHashtable_id = new SparseArray<>();

        this.resultIdHash=new SparseArray<>();
    }

    public List<MeasurementResultLimitWithComparer> GetLimitsByResultId(int paramResultID)
    {
        // Returns null, not an empty list, when no pair for this result id has been added;
        // otherwise it returns the list held in the table itself.
        if (this.resultIdHash.get(paramResultID) == null)
        {
            return null;
        }
        else
            {
                return this.resultIdHash.get(paramResultID);
            }

    }

    public boolean isInListById(int paramID)
    {
        return (this.dataBaseParameterHashtable_id.get(paramID) != null);

    }

    @Override
    public boolean add(MeasurementResultLimitWithComparer paramPair)
    {
        // Keys by the id of the fetched limit, so adding triggers the registry lookup in getLimit;
        // a second pair with the same limit id replaces the first in this table while both stay in
        // the list.
        dataBaseParameterHashtable_id.put(paramPair.getLimit().getId(),paramPair);

        //region Result id hash initialization
        if (this.resultIdHash.get(paramPair.getResultId()) == null)
        {
            this.resultIdHash.put(paramPair.getResultId(),new ArrayList<MeasurementResultLimitWithComparer>());
        }

        //endregion

        //region Adding objects in hash, adding complete objects in the every hash
        this.resultIdHash.get(paramPair.getResultId()).add(paramPair);
        //endregion

        return super.add(paramPair);
    }
}
