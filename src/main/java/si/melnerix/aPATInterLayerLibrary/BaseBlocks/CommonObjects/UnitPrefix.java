/*
 * Holds a unit prefix with its own caption, a numeric factor and notes; the two-argument
 * constructor leaves Caption null and Factor 0. Notes is transient, so it is skipped whenever the
 * object is serialized.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;

public class UnitPrefix extends RawBaseDataSetObject<UnitPrefix> {
    private String Caption;
    private double Factor;
    private transient String Notes;

    public UnitPrefix(int idx, String Name) {
        super(idx, Name);
    }

    @Override
    public String getCaption() {
        return Caption;
    }

    public double getFactor() {
        return Factor;
    }


    public UnitPrefix(int idx, String Name, String Caption, double Factor, String Note) {
        super(idx, Name);
        this.Caption = Caption;
        this.Factor = Factor;
        this.Notes = Note;
    }
}
