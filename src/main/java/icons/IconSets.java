package icons;

import android.util.SparseIntArray;

/**
 * Maximum input lengths per parameter id. typeSet is used for base object 42, regionSet for
 * region 512 variant 0 and defaultSet for everything else (see RegionSparseArrays); an id that is
 * missing reads as 0. maxFieldLengths limits the values written into QR codes; ids missing there
 * fall back to the caller's own limit.
 * The lengths are chosen values (ids: 194 appliance id, 195 name, 212 location, 215 retest
 * period in months, 255 shortcode, 308 building, 331 site).
 */
public abstract class IconSets {
    public static final SparseIntArray defaultSet = createLengthSet();
    public static final SparseIntArray regionSet = createLengthSet();
    public static final SparseIntArray typeSet = createLengthSet();

    public static final SparseIntArray maxFieldLengths = new SparseIntArray();

    static {
        maxFieldLengths.put(194, 15);
    }

    private static SparseIntArray createLengthSet() {
        SparseIntArray set = new SparseIntArray();
        set.put(194, 15);
        set.put(195, 15);
        set.put(212, 15);
        set.put(215, 2);
        set.put(255, 3);
        set.put(308, 15);
        set.put(331, 15);
        return set;
    }
}
