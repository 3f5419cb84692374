/*
 * Picks which IconSets SparseIntArray to use for drawing an object. The two methods share one
 * rule: base type 42 always uses typeSet; otherwise the "region" preference decides. The
 * preference is read on every call and falls back to RegionHelper.defaultRegion when unset.
 */
package app.measurements;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import app.appliance.RegionHelper;
import icons.IconSets;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.apat.PatApplication;

public abstract class RegionSparseArrays {
    public static SparseIntArray getIconSetForType(int objectType) {
        SharedPreferences currentConfig = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext());
        String temp = currentConfig.getString("region", RegionHelper.defaultRegion);
        RegionHelper.RegionCode currentRegion = new RegionHelper.RegionCode(temp);

        if(objectType == 42) return IconSets.typeSet;
        else if((currentRegion.category == 512) && (currentRegion.variant == 0)) { //region 512, variant 0 has its own icons
            return IconSets.regionSet; //use region set
        } else {
            return IconSets.defaultSet; //use default set
        }
    }
    /**
     * Same choice as getIconSetForType, keyed on the object's base object id; a null object is not
     * handled.
     */
    public static SparseIntArray getIconSetForObject(StructureObject object) {
        SharedPreferences currentConfig = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext());
        String temp = currentConfig.getString("region", RegionHelper.defaultRegion);
        RegionHelper.RegionCode currentRegion = new RegionHelper.RegionCode(temp);

        if(object.getBaseObjectId() == 42) return IconSets.typeSet;
        else if((currentRegion.category == 512) && (currentRegion.variant == 0)) { //region 512, variant 0 has its own icons
            return IconSets.regionSet; //use region set
        } else {
            return IconSets.defaultSet; //use default set
        }
    }
}
