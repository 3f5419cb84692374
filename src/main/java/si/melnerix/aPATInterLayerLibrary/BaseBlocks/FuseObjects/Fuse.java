package si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;

/*
This is a class that stores information about a Fuse.

Current values are Value, RatedCurrent, DisconnectionTime data members
Value can be represented either as Loop Impedance or Short Circuit current.
 */

public class Fuse extends RawBaseDataSetObject<Fuse> {
    /**
     * A fuse row. What Value means, impedance or current, depends on FuseValueType.
     */
    public double Value;
    public double RatedCurrent;
    public double DisconnectionTime;
    String Notes;
    private EFuseValueType.FuseValueType FuseValueType;//This property represents the type of fuse the object has.

    public Fuse(int id, String name) {
        super(id, name);
    }

    public Fuse(int id, EFuseValueType.FuseValueType fuseValueType, double disconnectionTime, double ratedCurrent, double value, String notes) {

        // The name comes from the id, e.g. id 12 gives "Fuse12".
        super(id, String.format("Fuse%s",id));
        setFuseValueType(fuseValueType);
        setDisconnectionTime(disconnectionTime);
        setRatedCurrent(ratedCurrent);
        setValue(value);
        setNotes(notes);
    }

    //Getters and setters
    private void setDisconnectionTime(double disconnectionTime) {
        this.DisconnectionTime = disconnectionTime;
    }

    private void setFuseValueType(EFuseValueType.FuseValueType fuseValueType){
        this.FuseValueType = fuseValueType;
    }

    private void setRatedCurrent(double ratedcurrent) {
        this.RatedCurrent = ratedcurrent;
    }

    private void setValue(double value) {
        this.Value = value;
    }

    public double getDisconnectionTime() {
        return DisconnectionTime;
    }

    public EFuseValueType.FuseValueType getFuseValueType() {
        return FuseValueType;
    }

    @Override
    public String getNotes() {
        return Notes;
    }

    public double getRatedCurrent() {
        return RatedCurrent;
    }

    public double getValue() {
        return Value;
    }

    @Override
    public void setNotes(String notes) {
        this.Notes = notes;
    }
}
