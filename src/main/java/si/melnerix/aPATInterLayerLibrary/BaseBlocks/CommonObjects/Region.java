/*
 * Holds one node of a two-level region tree: an id, name, caption, a bit-mask value and a lazily
 * created child list, with a link back to its parent. Regions come from database rows through the
 * cursor constructor, or from a "parent-child" preference string that the static factories turn
 * into a copy of the parent holding one child. The static formatters write such strings back from
 * a child region, so the region passed in must already have its parent set. cloneRegion builds new
 * objects, while referenceRegion walks the same objects in place.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/**
 * This is class for holding region information.
 */
public class Region implements Serializable {

    private static final String TAG = "aPAT>" + BaseObject.class.getSimpleName();
    /**
     * Null for a top-level region; Regions.LoadFromDb sets it for child rows.
     */
    Region parentRegion;
    public int _id;
    public String _name, _caption;
    private String RegionCode;
    /**
     * Stays 0 for regions built from id, name and caption unless cloneRegion copies a value in.
     */
    private long MaskValue;
    /**
     * Created on first call to getChildRegions.
     */
    private Regions ChildRegions;


    /**
     * Name is trimmed, so it must not be null.
     */
    public Region(int ID, String Name, String Caption) {
        this._id = ID;
        this._name = Name.trim();
        this._caption = Caption;
    }


    /**
     * Create region from preferenceString
     */
    public static Region RegionFromInstrumentProfileString(String preferenceString) {
        // The text before the first dash is the parent id and the text after it is used as the
        // child's mask value, not its id; "3-4" picks parent 3 and the child whose mask is 4, and
        // a string without a dash fails on split[1].
        String[] split = preferenceString.split("-");
        int parentRegionId = Integer.parseInt(split[0]);
        int childRegionId = Integer.parseInt(split[1]);

        // regSource is the stored child itself, not a copy, and is null when no child has that
        // mask; regDest is a shallow copy of the parent, so its child list starts empty and ends
        // with only that child.
        Region regSource = InterLayerBase.getInterLayer().getRegions().getById(parentRegionId).getChildRegions().GetRegionByMask(childRegionId);
        Region regDest = InterLayerBase.getInterLayer().getRegions().getById(parentRegionId).cloneRegion(false);
        regDest.getChildRegions().addRegion(regSource);
        return regDest;
    }


    /**
     * Generate regions from preference string.
     */
    public static Regions RegionsFromPreferenceString(String preferenceString) {
        String[] split = preferenceString.split("-");
        int parentRegionId = Integer.parseInt(split[0]);
        int childRegionId = Integer.parseInt(split[1]);
        // Here the number after the dash is a child id and must be 15 or less; "3-2" selects child
        // id 2 of parent 3, while "3-16" throws.
        if (childRegionId > 15) {
            throw new IllegalArgumentException("This isnt preference string, child region is to big.");
        }
        Region regSource = InterLayerBase.getInterLayer().getRegions().getById(parentRegionId).getChildRegions().getById(childRegionId);
        Region regDest = InterLayerBase.getInterLayer().getRegions().getById(parentRegionId).cloneRegion(false);
        regDest.getChildRegions().addRegion(regSource);
        // The single parent copy is wrapped in a list of one element.
        Regions region = new Regions(1);
        region.addRegion(regDest);
        return region;
    }


    /**
     * Generate preferenceString from master-Child region
     */
    public static String ToPreferenceString(String master, String child) {
        return master + "-" + child;
    }

    /**
     * Generate preferenceString from Region
     */
    public static String ToPreferenceString(Region region) {
        // Writes parent id and child id, so the region must have a parent; a region with parent 3
        // and id 2 gives "3-2".
        return region.getParentRegion()._id + "-" + region._id;
    }

    public static String ToWorkScopeComparisonString(Region region) {
        // Uses the child's mask value instead of its id: parent 3 with a child of mask 4 gives
        // "3-4".
        return region.getParentRegion()._id + "-" + region.MaskValue;
    }

    private void setMaskValue(long maskValue) {
        MaskValue = maskValue;
    }

    /**
     * Object constructor from DataBase query
     *
     * @param context - Context object - not used
     * @param cursor  - We get this from database query result, cursor should be constructed
     *                so that is contains columns: MaskId, Name, MaskValue and optionally Caption
     */
    public Region(Context context, Cursor cursor) {
        // MaskId, Name and MaskValue must exist; Caption is optional because getColumnIndex
        // returns -1 when a column is absent.
        int Id = cursor.getInt(cursor.getColumnIndex("MaskId"));
        String Name = cursor.getString(cursor.getColumnIndex("Name"));
        int captionColumn = cursor.getColumnIndex("Caption");
        String Caption = null;
        if (captionColumn > -1) Caption = cursor.getString(captionColumn);

        this._id = Id;
        // Unlike the other constructor, the name is not trimmed here.
        this._name = Name;
        this._caption = Caption;

        this.MaskValue = cursor.getLong(cursor.getColumnIndex("MaskValue"));
    }

    private void setRegionCode(String regionCode) {
        RegionCode = regionCode;
    }

    public Region cloneRegion(boolean deep) {
        // RegionCode is not copied into the clone.
        Region cloneRegion = new Region(_id, _name, _caption);
        cloneRegion.setMaskValue(getMaskValue());
        if (this.parentRegion != null) {
            // The parent is copied without its children, but its own parent chain is copied
            // recursively.
            cloneRegion.setParentRegion(this.parentRegion.cloneRegion(false));
        }
        // Each cloned child copies its original parent shallowly, so the child's parent is a
        // separate copy, not the returned clone.
        if (deep) {
            for (Region region : getChildRegions()) {
                cloneRegion.getChildRegions().addRegion(region.cloneRegion(deep));
            }
        }
        return cloneRegion;
    }

    public String getCaption() {
        return _caption;
    }

    public Regions getChildRegions() {
        // Never returns null; a new empty list is stored on first use.
        if (ChildRegions == null) ChildRegions = new Regions(3);
        return ChildRegions;
    }

    public long getMaskValue() {
        return MaskValue;
    }

    public Region getParentRegion() {
        return parentRegion;
    }

    public String getRegionCode() {
        return RegionCode;
    }

    /**
     * Unlike cloneRegion, creates no objects and returns this same instance after walking its
     * parent chain and, when deep, every child.
     */
    public Region referenceRegion(boolean deep) {
        this.setMaskValue(getMaskValue());
        if (this.parentRegion != null) {
            this.setParentRegion(this.parentRegion.referenceRegion(false));
        }
        if (deep) {
            Regions childRegions = getChildRegions();
            // each child is updated in place in its existing list
            int count = childRegions.size();
            for (int i = 0; i < count; i++) {
                childRegions.get(i).referenceRegion(deep);
            }
        }
        return this;
    }

    public void setChildRegions(Regions Regions) {
        ChildRegions = Regions;
    }

    public void setParentRegion(Region parentRegion) {
        this.parentRegion = parentRegion;
    }

    @Override
    public String toString() {
        return this._name + ": " + this._id;
    }

    /**
     * Plain holder for a parent and child region id and mask, with each field starting at -1 until
     * assigned.
     */
    public static class RegionPrefData {
        public int parentRegionId;
        public int parentMask;
        public int childRegionId;
        public int childMask;


        public RegionPrefData() {
            parentRegionId = -1;
            parentMask = -1;
            childRegionId = -1;
            childMask = -1;
        }

        @Override
        public String toString() {
            return "RegionPrefData{" +
                    "parentRegionId=" + parentRegionId +
                    ", parentMask=" + parentMask +
                    ", childRegionId=" + childRegionId +
                    ", childMask=" + childMask +
                    '}';
        }
    }


}
