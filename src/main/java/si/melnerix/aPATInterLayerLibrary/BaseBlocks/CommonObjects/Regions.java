/*
 * Keeps an ordered list of Region objects and answers membership questions by id and by bit mask.
 * LoadFromDb fills it from the DataBaseRegions table as a two-level tree: top-level regions go
 * into this list and the rest are attached under them as children. The mask checks OR together the
 * mask values of a list, so one list covers another when every bit of the other is set in it; the
 * id checks then match a region by id and compare their child masks the same way.
 * isInMasterRegion(Region) and isValueInRegions treat an empty list as matching everything.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IBaseGenericList;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;

/**
 * This is regions list class.
 * It handles instances of Region.
 */
public class Regions extends ArrayList<Region> implements IBaseGenericList<Region> {

    private static final String TAG = "AMESM> " + Regions.class.getSimpleName();
    /**
     * Region id that isInDevelopmentRegion looks for in the first list entry.
     */
    public static int DEVELOPMENT_REGION = -1000;
    public static int SAFETY_LV_NEW_REGION = 1000;
    public static int SAFETY_PAT_NEW_REGION = 2000;
    public static int SAFETY_ELECTRICAL_EQUIPMENT_REGION = 3000;
    public static int OLD_INSTRUMENTS_REGION = 4000;
    public static int SAFETY_HV_INSTALATION_REGION = 5000;
    /**
     * Turns on the debug logging in isInPreferenceRegion.
     */
    private static final boolean D = true;


    public Regions(int capacity) {
        super(capacity);
    }


    /**
     * The preference region is a parent carrying its selected child as the first child; returns
     * true when this list holds a region with the parent's id that also has a child with that
     * child's id. Only the first child is looked at.
     */
    public static boolean isInPreferenceRegion(Region preferenceRegion, Regions Regions) {
        if (preferenceRegion.getChildRegions() == null || preferenceRegion.getChildRegions().size() == 0) {
            Log.e(TAG, "Cant check master preferenceRegion, preferenceRegion must have childs");
            return false;
        }
        Region master = null;
        for (Region r : Regions) {
            if (r._id == preferenceRegion._id) {
                master = r;
                break;
            }
        }
        if (master == null) return false;
        int childId = preferenceRegion.getChildRegions().get(0)._id;
        for (Region region : master.getChildRegions()) {
            if (region._id == childId) {
                if (D) {
                    Log.d(TAG, "MASTER >" + master._id + "==" + preferenceRegion._id);
                    Log.d(TAG, "CHILD >" + region._id + "==" + preferenceRegion.getChildRegions().get(0)._id);
                }
                return true;
            }
        }
        return false;
    }

    public long CalculateRegionMask() {
        // ORs all mask values; masks 1 and 4 give 5, and an empty list gives 0.
        long maskValue = 0;
        for (Region reg : this) {
            maskValue |= reg.getMaskValue();
        }
        return maskValue;
    }

    public Regions CloneRegions() {
        Regions clone = new Regions(6);
        for (Region r : this) {
            // Each region is cloned deep, so the new list shares no Region objects with this one.
            clone.addRegion(r.cloneRegion(true));
        }
        return clone;
    }

    public Regions GetByMask(long Mask) {
        Regions MasterRegions = new Regions(6);
        int regcount = this.size();
        // The region at index i is tested against bit i: with Mask 5 and masks 1, 2, 4 in that
        // order, index 0 (5&1=1) and index 2 (5&4=4) are added, index 1 (5&2=0) is not. The
        // returned list holds the same objects, not copies.
        for (int i = 0; i < regcount; i++) {
            int bit = 1 << i;
            if (this.get(i).getMaskValue() == (Mask & bit))  //(bitand) == mask
                MasterRegions.addRegion(this.get(i));
        }
        return MasterRegions;
    }

    public Region GetRegionByMask(long Mask) {
        int regcount = this.size();
        Region region = null;
        // No break, so when several regions share the mask the last one wins; null when none
        // match.
        for (int i = 0; i < regcount; i++) {
            if (this.get(i).getMaskValue() == Mask)
                region = this.get(i);
        }
        return region;
    }

    public Boolean LoadFromDb(Context context, String DbName) {
        // Rows with no ParentRegion are added at once; child rows are grouped by parent id first
        // and attached only after every row is read, so a child row may come before its parent's
        // row.
        if (this.size() > 0) this.clear();

        SparseArray<ArrayList<Region>> regions = new SparseArray<>();

        SQLiteBaseManipulator dbManipulator = new SQLiteBaseManipulator(context, DbName);
        Cursor cursor = dbManipulator.getDataTable("DataBaseRegions", null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    Region newObj = new Region(context, cursor);
                    String sParent = cursor.getString(cursor.getColumnIndex("ParentRegion"));
                    if (sParent == null || sParent.isEmpty()) {
                        newObj.setParentRegion(null);
                        this.addRegion(newObj);
                    } else {
                        // ParentRegion holds the parent's MaskId, which getById matches against
                        // _id in this top-level list.
                        Integer parent = Integer.parseInt(sParent);
                        if (regions.get(parent) == null)
                            regions.put(parent, new ArrayList<Region>());
                        regions.get(parent).add(newObj);
                    }
                } catch (Exception e) {
                    // A failing row closes cursor and database and returns false, leaving the
                    // top-level regions read so far in the list with no children attached.
                    Log.e(TAG, String.format("Load from Db error! > %s", e));
                    if (!cursor.isClosed()) cursor.close();
                    dbManipulator.close();
                    return false;
                }
            } while (cursor.moveToNext());
        }

        for (int i = 0; i < regions.size(); i++) {
            int parentId = regions.keyAt(i);
            ArrayList<Region> children = regions.get(parentId);
            Region parent = this.getById(parentId);

            for (Region region : children) {
                region.setParentRegion(parent);
                parent.getChildRegions().addRegion(region);
            }
        }
        if (!cursor.isClosed()) cursor.close();
        dbManipulator.close();
        return true;
    }

    public boolean addRegion(Region region) {
        return super.add(region);
    }

    public long getMaskValue() {
        return this.CalculateRegionMask();
    }

    public boolean isInDevelopmentRegion() {
        return this.size() > 0 && this.get(0)._id == DEVELOPMENT_REGION;
    }

    @Override
    public boolean isInListById(int regionId) {
        for (Region region : this) {
            if (region._id == regionId)
                return true;
        }
        return false;
    }

    /**
     * checks if corrent preferenceRegion is part of given master Regions *
     *
     * @return true = inRegion
     * false = outRegion
     */
    public boolean isInMasterRegion(Region preferenceRegion) {
        // An empty list counts as no restriction, so every region is accepted.
        if (this.size() == 0) return true;  // region list empty, praktically no region
        return getById(preferenceRegion._id) != null;
    }

    /**
     * checks if corrent region is part of given Regions
     *
     * @return true = inRegion
     * false = outRegion
     */
    public boolean isInRegion(Region Region) {
        // First the top-level masks: this mask 5 covers a region of mask 4 (5&4=4) but not one of
        // mask 2 (5&2=0). Then the local region with the same id must cover all of the given
        // region's child mask bits; an empty child list gives mask 0 and always passes this second
        // test.
        if ((this.getMaskValue() & Region.getMaskValue()) != Region.getMaskValue()) return false;

        Region region = getById(Region._id);
        if (region != null && (region.getChildRegions().getMaskValue() & Region.getChildRegions().getMaskValue()) == Region.getChildRegions().getMaskValue())
            return true;
        return false;
    }

    public boolean isInRegions(Regions Regions) {
        // The combined mask must cover all of the given list's bits, but after that a single
        // matching region by id and child mask is enough to return true; an empty given list
        // returns false.
        if ((this.getMaskValue() & Regions.getMaskValue()) != Regions.getMaskValue())
            return false;
        for (Region region : Regions) {
            Region localregion = getById(region._id);
            if (localregion != null && (localregion.getChildRegions().getMaskValue() & region.getChildRegions().getMaskValue()) == region.getChildRegions().getMaskValue())
                return true;
        }
        return false;
    }

    public boolean isValueInRegions(Regions Regions) {
        // An empty list here means no regions are defined, so any value is accepted.
        if (this.size() == 0) return true;  //Value in This regions not defined - assume true
        return isInRegions(Regions);
    }

    @Override
    public Region getById(int Id) {
        for (Region region : this) {
            if (region._id == Id)
                return region;
        }
        return null;
    }


    /**
     * Same id search as isInListById, but, unlike isInMasterRegion(Region), an empty list returns
     * false.
     */
    public boolean isInMasterRegion(int regionId) {
        for (Region mRegion : this) {
            if (mRegion._id == regionId) return true;
        }
        return false;
    }
}
