/*
 * A node in the base-object hierarchy read from the database, carrying its own regions, its
 * parameter set, its parent links and the reverse possible-child links that BaseObjects.LoadFromDb
 * fills in. The query methods choose possible children either by a Regions set or by a region
 * bitmask. The list getters never return null, because the lists are either created with the
 * object or created on first use.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.RegionParser;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class BaseObject extends RawBaseDataSetObject<BaseObject>
{
    private static final String TAG = "DataBaseBaseObject";
    private static final int RESULT_LIST_INITIAL_SIZE = 6;
    private static final int PARENT_LIST_INITILA_SIZE = 6;

    /**
     * Adding through this collection also sorts each parameter into its named group; BaseObjects
     * fills it from parameter-connection rows.
     */
    private BaseObjectDataBaseParameters Parameters = new BaseObjectDataBaseParameters();
    /**
     * Filled by BaseObjects.LoadFromDb in its second step; the connected (parent) object of an
     * entry can be null.
     */
    private List<BaseChildParentReferenceObject> ParrentList = new ArrayList<BaseChildParentReferenceObject>(PARENT_LIST_INITILA_SIZE);
    private List<DataBaseParameter> Results = null;
    private List<DataBaseParameter> Attachments = null;

    String Comments;
    /**
     * Filled on the parent by BaseObjects.LoadFromDb in its third step, one entry per child link
     * that points here.
     */
    private List<BasePossibleChild> basePossibleChildren = null;

    public BaseObject(int id, String caption)
    {
        super(id, caption);
    }

    public BaseObject(int id, String caption, BaseObject parentBaseObject)
    {
        super(id, caption, parentBaseObject);
    }


    public BaseObject(Context context,Cursor baseDataSetCursor)
    {
        super(context, baseDataSetCursor);

        String rString;

        // Cleared first so that only the regions parsed from InRegionMask remain.
        this.getInRegions().clear();



        rString = baseDataSetCursor.getString(baseDataSetCursor.getColumnIndex("InRegionMask"));
        // Mask text beginning with "-1000" marks the object as a development-region object, and
        // the same text is still parsed into regions below.
        if (rString.startsWith("-1000")) { this.setDevelopmentRegion(true);}

        this.getInRegions().addAll(RegionParser.ParseRegionsFromString(rString, 0));

        // A translated name replaces the caption read from the cursor only when a translator is
        // set and it returns a non-null name for this id.
        Localization lc = InterLayerBase.getLanguageTranslator();
        if (lc!=null)
        {
            String name = lc.getDefaultStructureName(this._id);
            if (name!=null)
            {
                this.setCaption(name);
            }

        }

    }


    @Override
    public void setCaption(String caption) {
        super.setCaption(caption);
    }

    /**
     * Keeps the possible children whose link regions pass isInRegions for findRegions.
     * Development-region children are dropped unless InterLayerBase.shouldIncludeDevelopmentRegion
     * is true. A child registered through two parent links can appear twice.
     */
    public List<BaseObject> GetPossibleBaseObjectsInRegions(Regions findRegions )
    {
        List<BaseObject> rList = new ArrayList<BaseObject>();
        for (BasePossibleChild basePossibleChild : getBasePossibleChildren())
        {
            if (basePossibleChild.getInRegions().isInRegions(findRegions))
            {
               if (InterLayerBase.shouldIncludeDevelopmentRegion==true) {rList.add(basePossibleChild.getBaseObject());} else
               {if (!basePossibleChild.getBaseObject().isDevelopmentRegion()) {rList.add(basePossibleChild.getBaseObject());}
               }
            }
        }
        return rList;
    }

    public List<BaseObject> GetPossibleChildrenByRegionId(int id)
    {
        // Resolves the region id through the interlayer's region list and then filters by that
        // region's bitmask.
        return GetPossibleChildrenByRegionMask(InterLayerBase.getInterLayer().getRegions().getById(id).getMaskValue());

    }

    public List<BaseObject> GetPossibleChildrenByRegionMask(long maskSearch)
    {
        List<BaseObject> rList = new ArrayList<BaseObject>();

        for (BasePossibleChild basePossibleChild : getBasePossibleChildren())
        {
            // Any shared bit is enough: a child mask of 6 with a search mask of 2 gives 2 and is
            // kept, while a search mask of 8 gives 0 and is skipped. Unlike
            // GetPossibleBaseObjectsInRegions, this does not look at the development-region flag.
            if ( (basePossibleChild.getInRegions().getMaskValue() & maskSearch)>0)
            {
                rList.add(basePossibleChild.getBaseObject());
            }
        }
        return rList;
    }

    public List<DataBaseParameter> getResults() {
        // Created on first access, so callers can add to the returned list directly.
        if (Results==null) {Results = new ArrayList<DataBaseParameter>(RESULT_LIST_INITIAL_SIZE);}
        return Results;
    }

    public List<DataBaseParameter> getAttachments() {
        if (Attachments==null) {Attachments = new ArrayList<DataBaseParameter>();}
        return Attachments;
    }

    public BaseObjectDataBaseParameters getParameters() {
        return Parameters;
    }

    public String getComments() {
        return Comments;
    }

    public List<BaseChildParentReferenceObject> getParrentList() {
        return ParrentList;
    }

    public List<BasePossibleChild> getBasePossibleChildren()
    {
        if (basePossibleChildren==null) {basePossibleChildren=new ArrayList<BasePossibleChild>(6);}
        return basePossibleChildren;
    }
}
