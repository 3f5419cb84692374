/*
 * One result slot with an index and a ResultKind, holding string values and UnitInfo values in two
 * lists plus an optional EndingPair. The single-value setters only fill an empty list, while the
 * list setters replace a list outright; the first-value getters read element 0.
 */
package app.measurement;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ResultEntry {

  /**
   * Log tag for the error messages of the single-value setters.
   */
  public static final String TAG = "h";

  public EndingPair meta;

  public int index;
  public ResultKind kind;

  public List <String> stringValues = new ArrayList <String> ();
  public List <UnitInfo> unitValues = new ArrayList <UnitInfo> ();

  public ResultEntry(int index, ResultKind kind) {
	this.index=index;
	this.kind=kind;	
  }

    public void addUnitValue(UnitInfo unitValue) {
	unitValues.add(unitValue);
  }

  /**
   * String values go into a new list; unit values are shared by reference with the copy. meta is
   * copied only when present.
   */
  public ResultEntry copy(){
	ResultEntry entCopy = new ResultEntry(getIndex(),getKind());
	entCopy.stringValues=new ArrayList <String> (stringValues) ;
	for(UnitInfo unValue:(List <UnitInfo>)unitValues)
	  entCopy.addUnitValue(unValue);
	if(meta != null) entCopy.setMeta(meta.copy());
	return entCopy;

  }

  public int getIndex() {
	return index;
  }

  public ResultKind getKind() {
	return kind;
  }

  public EndingPair getMeta() {
	return meta;
  }
  
  public String getFirstValue() {
	if (stringValues.size() > 0) {
	  return stringValues.get(0);
	} else {
	  return "";
	}
  }

  /**
   * Unlike getFirstValue, returns null when there are no unit values.
   */
  public UnitInfo getFirstUnitValue() {
	return unitValues.size() > 0 ?
	  unitValues.get(0)
	  : null;
  }

  /**
   * A null list, possible after setStringValues(null), yields a fresh empty list that is not
   * attached to this entry, so adding to it stores nothing.
   */
  public List <String> getStringValues(){
  	if (stringValues == null) {
  	  return new ArrayList <String> (0);
  	} else {
  	  return stringValues;
  	}
  }
  public List <UnitInfo> getUnitValues(){
  	if (unitValues == null) {
  	  return new ArrayList <UnitInfo> (0);
  	} else {
  	  return unitValues;
  	}
  }

  public void setMeta(EndingPair meta){
	this.meta = meta;
  }

  /**
   * Adds only into an empty list. When a value is already there, it logs an error, keeps the old
   * value and returns false.
   */
  public boolean setStringValue(String value){
	if(stringValues.size()==0)
	{
	  stringValues.add(value);
	  return true;
	}
	Log.e (TAG, "setValue:list allready has elements");
	return false;
  }

  public boolean setUnitValue(UnitInfo unitValue){
	if(unitValues.size() == 0) {
	  unitValues.add(unitValue);
	  return true;
	}
	Log.e (TAG, "setValueWithUnit:list allready has elements");
	return false;
  }

  /**
   * Keeps the caller's list object itself, so later changes made by the caller show up here.
   */
  public void setStringValues(List<String> list) {
	stringValues = list;
  }

    public void setUnitValues(List<UnitInfo> list) {
    unitValues = list;
  }

}
