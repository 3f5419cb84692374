/*
 * A list of StructureParameters with a SparseArray index keyed by each parameter's base object id.
 * Only add fills the index.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class StructureParameters extends ArrayList<StructureParameter> {
	/**
	 * Marked transient, so serialization leaves this index out.
	 */
	private transient SparseArray<StructureParameter> dataBaseParameterHashtable_id = new SparseArray<StructureParameter>();

    /**
     * Returns null when no parameter has that id.
     */
    public StructureParameter getById(int id) {
        return dataBaseParameterHashtable_id.get(id);
    }

	public boolean hasObjectById(int id) {
		return dataBaseParameterHashtable_id.get(id) != null;
	}
	
    @Override
    public boolean add(StructureParameter dbParameter) {
        // Add to HashTable
        dataBaseParameterHashtable_id.put(dbParameter.getBaseObject().getId(), dbParameter);

        return super.add(dbParameter);
    }
	
	public StructureParameter getByName(String nameRegex) {
		return null;
	}

	public List<StructureParameter> getByRegex(String regex) {
		return null;
	}
}
