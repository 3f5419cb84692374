/*
 * Parses region codes of the form "category:variant" and uses them to test child region masks and
 * to map the stored region preference to a type number.
 */
package app.appliance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Region;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.apat.PatApplication;

public abstract class RegionHelper {
    public static String defaultRegion = "256:0";

    /**
     * Finds the region whose _id equals region and returns true if any of its child masks contains
     * every bit of the category; the variant is ignored. For example, category 256 matches a child
     * mask of 768 but not one of 512.
     */
    public static boolean hasMaskedChild(int region, String maskCategory, Regions regions) {
        boolean hasMask = false;
        RegionCode regionCode = new RegionCode(maskCategory);
        for (Region r : regions) {
            if (r._id == region) {
                for (Region cr : r.getChildRegions()) {
                    if ((cr.getMaskValue() & regionCode.category) == regionCode.category) {
                        hasMask = true;
                        break;
                    }
                }

                if (hasMask) {
                    break;
                }
            }
        }

        return hasMask;
    }

    public static class RegionCode {
        public final int category;
        public final int variant;

        /**
         * Expects at least two colon-separated integers; anything else throws from the split
         * indexing or from Integer.parseInt.
         */
        public RegionCode(String region) {
            final String[] split = region.split(":");
            category = Integer.parseInt(split[0]);
            variant = Integer.parseInt(split[1]);
        }
    }

    public static int getRegionType() {
        final Context context = PatApplication.getContext();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to defaultRegion when the preference is unset. Unlisted combinations keep 2,
        // so "512:1" gives 2 while "256:1" gives 21.
        String region = preferences.getString("region", defaultRegion);
        RegionCode currentregion = new RegionCode(region);
        int rType = 2;

        if (currentregion.category == 256 && currentregion.variant == 1)
            rType = 21;
        if (currentregion.category == 256 && currentregion.variant == 0)
            rType = 2;
        if (currentregion.category == 256 && currentregion.variant == 2)
            rType = 22;
        if (currentregion.category == 512 && currentregion.variant == 0)
            rType = 3;

        return rType;
    }
}
