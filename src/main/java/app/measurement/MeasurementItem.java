/*
 * Describes one measurement by ids, instrument, unit, count and function objects: a single main
 * FunctionObject plus a list of further ones. copy yields a new item with its own function objects
 * and with name and label cleared.
 */
package app.measurement;

import java.util.ArrayList;
import java.util.List;

public class MeasurementItem
{
	public int measId;
	public int subMeasId;
	public String name;
	public String label;
	public String unit;
	public int count;
	public String instrument;
	public FunctionObject functionObject;
	public List <FunctionObject> functionObjects;	

	public MeasurementItem(int measId,int subMeasId, String instrument)
	{
		this.measId=measId;
		this.subMeasId=subMeasId;
		this.instrument=instrument;
		this.functionObjects=new ArrayList <FunctionObject> ();

	}

	/**
	 * Requires functionObject to be set, because it is copied without a null check. The copy keeps
	 * ids, instrument, unit and count, but name and label stay null.
	 */
	public MeasurementItem copy(){

		MeasurementItem itemCopy=new MeasurementItem(getMeasId(),getSubMeasId(),instrument);

		itemCopy.setUnit(getUnit());
		itemCopy.setCount((getCount()));
		itemCopy.name = null;
		itemCopy.setFunctionObject(this.functionObject.copy());
		itemCopy.setLabel(null);

		// Each list entry is copied with FunctionObject.copy, so changes to the copy's function
		// objects never reach this item.
		for(FunctionObject fo:(List <FunctionObject>)getFunctionObjects())
			itemCopy.getFunctionObjects().add(fo.copy());

		return itemCopy;

	}

	public String getUnit() {
		return unit;
	}

	public List <FunctionObject> getFunctionObjects() {
		return functionObjects;
	}

	public String getLabel() {
		return label;
	}

	public int getMeasId() {
		return measId;
	}

	public FunctionObject getFunctionObject() {
		return functionObject;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public int getSubMeasId() {
		return subMeasId;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setFunctionObject(FunctionObject functionObject) {
		this.functionObject = functionObject;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return String.format("MeasId:%s SubMeasId:%s Instrument:%s", measId, subMeasId, instrument);
	}

}
