/*
 * Turns a ';'-separated list of "id-mask" entries into Regions. Each entry becomes a copy of the
 * region found by that id in the shared InterLayerBase region list, and the copy keeps only those
 * child regions whose mask shares a bit with the entry's mask. ParseRegionsFromString can filter
 * on one selected id, handles negative ids and builds its copies through resolveChildRegions.
 * ParseRegionsFromStringRef takes every entry and builds reference copies. Both return an empty
 * Regions for null or empty input, and the ids they name must already be present in the shared
 * list.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers;

import android.util.Log;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Region;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class RegionParser {

    public static Regions ParseRegionsFromString(String regionString, int regionId){
        Regions regions = new Regions(5);

        if(regionString == null || regionString.isEmpty()) return regions;

        String[] regionsArray = regionString.split(";");
        for(String singleRegion : regionsArray)
        {
            String [] regionsIdAndMask = singleRegion.split("-");
            // A negative id leaves an empty first piece after split, so the entry is cut at its
            // last '-' instead: "-3-5" becomes id "-3" and mask "5".
            if(singleRegion.startsWith("-")){
                int regionNegativeIdSeparatorIndex = singleRegion.lastIndexOf('-');
                regionsIdAndMask[0] = singleRegion.substring(0, regionNegativeIdSeparatorIndex);
                regionsIdAndMask[1] = singleRegion.substring(regionNegativeIdSeparatorIndex + 1);
            }
            else
                regionsIdAndMask = singleRegion.split("-");

            String selectedRegionId = String.valueOf(regionId);
            // A regionId of 0 accepts every entry; any other value keeps only entries whose id
            // text equals it exactly, so 7 keeps "7-3" but not "07-3".
            if(regionId == 0 ||  regionsIdAndMask[0].equals(selectedRegionId) || regionString.isEmpty())
            {
                Region region = resolveChildRegions(regionsIdAndMask);
                regions.addRegion(region);
            }
        }

        regions.trimToSize();
        return regions;
    }

    /**
     * Unlike ParseRegionsFromString, takes every entry with no id filter, has no negative-id
     * handling and copies through referenceRegion rather than cloneRegion.
     */
    public static Regions ParseRegionsFromStringRef(String regionString)
    {
        Regions regions = new Regions(6);

        if(regionString == null || regionString.isEmpty()) return regions;

        String[] regionsArray = regionString.split(";");

        for(String singleRegion : regionsArray)
        {
            // format: regionId-Mask
            String [] regionsIdAndMask = singleRegion.split("-");

            // Get original
            Region baseRegion =  InterLayerBase.getInterLayer().getRegions().getById(Integer.parseInt(regionsIdAndMask[0]));
            // Create a reference copy
            Region currentRegion = baseRegion.referenceRegion(false);

            // The mask is parsed as an int before the try, so a non-numeric or out-of-range mask
            // throws to the caller.
            int currentRegionMask = Integer.parseInt(regionsIdAndMask[1]);

            try
            {
                int childCount = baseRegion.getChildRegions().size();
                for(int i =0; i< childCount; i++)
                {
                    // get original
                    Region pAddRegion = baseRegion.getChildRegions().get(i);
                    long childRegionMask = pAddRegion.getMaskValue();


                    // A child is kept when its mask shares any bit with the entry mask: mask 5
                    // (binary 101) keeps children masked 1, 4 or 5 but not 2.
                    if( (childRegionMask & currentRegionMask) > 0)
                        currentRegion.getChildRegions().add(pAddRegion);
                }
            }
            catch (Exception ex)
            {
                // Errors while walking the children are only logged, and the entry is still added
                // with whatever children were copied so far.
                Log.e("ParseRegionsFromString", String.format("Error parsing regions! > %s", ex));
            }

            regions.add(currentRegion);
        }

        return regions;
    }

    // This generates a new temporary chain of regions based on mask
    private static Region resolveChildRegions(String[] regionsIdAndMask) {
        // Parsing the id and looking it up sit before the try, so a bad id or an unknown region
        // fails to the caller instead of being logged.
        Region baseRegion = InterLayerBase.getInterLayer().getRegions().getById(Integer.parseInt(regionsIdAndMask[0]));
        Region currentRegion = baseRegion.cloneRegion(false);

        int currentRegionMask = Integer.parseInt(regionsIdAndMask[1]);

        try{
            for(Region region : baseRegion.getChildRegions()){
                long childRegionMask = region.getMaskValue();

                if( (childRegionMask & currentRegionMask) > 0)
                    currentRegion.getChildRegions().addRegion(region);
            }
        }
        catch (Exception ex)
        {
            Log.e("ParseRegionsFromString", String.format("Error parsing regions! > %s", ex));
        }

        return currentRegion;
    }
}
