/*
 * Keeps measurement objects in a list, together with a map from each object's guid to the object,
 * so they can be found or removed by guid. add and remove keep the list and the map in step, and
 * each constructor builds the map.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import java.util.HashMap;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.SimpleEnumeratedDataSetList;

public class StructureMeasurementObjects extends SimpleEnumeratedDataSetList<StructureMeasurementObject>
{
	
	///region Private

	private HashMap<String, StructureMeasurementObject> dataBaseParameterHashtable_string;
	
	///End Region
	
	///region Public Methods
	
	public boolean RemoveByGui(String id)
	{
		StructureMeasurementObject o = dataBaseParameterHashtable_string.get(id);
		if (o != null)
			return remove(o);
		
		return false;
	}
	
	public StructureMeasurementObject getBySavingGui(String id)
	{
		return dataBaseParameterHashtable_string.get(id);
	}
	
	public boolean remove(Object value) 
	{
		if (!(value instanceof StructureMeasurementObject))
			return false; 
			
		boolean removed = super.remove(value);
		if (removed)
			dataBaseParameterHashtable_string.values().remove(value);
		return removed;	
	}
	
	public boolean add(StructureMeasurementObject structureObject) 
	{
		// A second object with the same guid replaces the first in the map, while the list keeps
		// both.
		dataBaseParameterHashtable_string.put(structureObject.getGuid(), structureObject);	
		return super.add(structureObject);
	}
	
	///Endregion
	
	///Region Constructor
	
	public StructureMeasurementObjects()
	{
		super(3);

		dataBaseParameterHashtable_string = new HashMap<String, StructureMeasurementObject>();
	}
	
	public StructureMeasurementObjects(int capacity)
	{
		super(capacity);
		
		dataBaseParameterHashtable_string = new HashMap<String, StructureMeasurementObject>();
	}
	
	///End Region
}
