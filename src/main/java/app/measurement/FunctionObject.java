/*
 * Describes one parameter by an index string, a ResultKind, and text for unit, capture and
 * quantity, plus two lists: ResultEntry links and EnumMapping entries. The constructor starts both
 * lists empty, and callers fill them through the live lists the getters return. copy builds an
 * independent instance, and getMappingsByIndex picks out the enum mappings that share one index.
 */
package app.measurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionObject 
{
	public String paramIndex;
	public ResultKind paramType;
	public String parameterUnit;
	public String parameterCapture;
	public String paramQuantity;
	public List <ResultEntry> links;
	public List <EnumMapping> enumMappings;
	
	public FunctionObject(String paramIndex)
	{
		this.paramIndex=paramIndex;
		this.links= new ArrayList <ResultEntry> ();
		this.enumMappings=new ArrayList <EnumMapping> ();		
	}
	
	
	/**
	 * Strings and the enum value are shared as they are, since neither can change. Both lists are
	 * rebuilt, so adding to or removing from the copy's lists leaves this object alone.
	 */
	public FunctionObject copy() {

		FunctionObject copy=new FunctionObject(getParamIndex());
		
		copy.setParamType(getParamType());
		copy.setParameterUnit(getParameterUnit());
		copy.setParameterCapture(getParameterCapture());
		copy.setParamQuantity(getParamQuantity());
		
		// Each link goes through ResultEntry.copy, so the copy's list holds its own entry objects.
		for(ResultEntry rLink:(List <ResultEntry>) getLinks())
			copy.getLinks().add(rLink.copy());
		
		
		for(EnumMapping eMapping:(List <EnumMapping>) getEnumMappings())
			copy.getEnumMappings().add(new EnumMapping(eMapping.getName(),eMapping.getValue(),eMapping.getIndex()));
		
		return copy;
	}


	public List <EnumMapping> getEnumMappings() {
		return enumMappings;
	}
	
	/**
	 * Scans every mapping and keys the matches by name into a new map, so an index with no match
	 * gives an empty map. Equal names at one index collide and the later one wins: (A,1,0),
	 * (B,2,1), (A,3,0) with index 0 give {A → (A,3,0)}.
	 */
	public Map <String,EnumMapping> getMappingsByIndex(int index) 
	{
		Map <String,EnumMapping> result = new HashMap <String,EnumMapping> ();
		for(EnumMapping eMapping:(List <EnumMapping>) getEnumMappings())
			if (eMapping.getIndex()==index)
				result.put(eMapping.getName(),eMapping);
																
		return result;
	}

	
	public List <ResultEntry> getLinks()
	{
		return links;
	}


	public String getParamIndex() {
		return paramIndex;
	}


	public String getParamQuantity() {
		return paramQuantity;
	}


	public ResultKind getParamType() {
		return paramType;
	}


	public String getParameterCapture() {
		return parameterCapture;
	}


	public String getParameterUnit() {
		return parameterUnit;
	}


	public void setParamQuantity(String paramQuantity) {
		this.paramQuantity = paramQuantity;
	}


	public void setParamType(ResultKind paramType) {
		this.paramType = paramType;
	}


	public void setParameterCapture(String parameterCapture) {
		this.parameterCapture = parameterCapture;
	}


	public void setParameterUnit(String parameterUnit) {
		this.parameterUnit = parameterUnit;
	}


	@Override
	public String toString() {
		return "FunctionObject{" +
				"paramIndex='" + paramIndex + '\'' +
				", paramType=" + paramType +
				", parameterUnit='" + parameterUnit + '\'' +
				", parameterCapture='" + parameterCapture + '\'' +
				", paramQuantity='" + paramQuantity + '\'' +
				", links=" + links +
				", enumMappings=" + enumMappings +
				'}';
	}
}
