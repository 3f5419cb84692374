/*
 * A unit with a trimmed display text on top of the id, name and caption kept by
 * RawBaseDataSetObject; Display must not be null because it is trimmed.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;

public class Unit extends RawBaseDataSetObject<Unit> {
    private String displayValue;

    public Unit(int idx, String Name, String Display, String caption) {
        super(idx, Name);
        displayValue = Display.trim();
        super.setCaption(caption);
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
