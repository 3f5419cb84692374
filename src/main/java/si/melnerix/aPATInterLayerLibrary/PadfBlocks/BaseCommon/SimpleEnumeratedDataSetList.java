/*
 * An ArrayList that also indexes each element added through add by its base object's id in a
 * SparseArray, so getById finds it without scanning.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import android.util.SparseArray;

import java.util.ArrayList;

public class SimpleEnumeratedDataSetList<T extends StructureBaseCommon> extends ArrayList<T> {


    private SparseArray<T> dataBaseParameterHashtable_id = new SparseArray<>();

    public static final int INITIAL_SIZE_OF_SET =  3;

    public SimpleEnumeratedDataSetList(int size) {
        super(size);
    }

    public T getById(int id) {

        return dataBaseParameterHashtable_id.get(id);
    }

    @Override
    public boolean add(T entity)
    {
        // Only this method updates the index; removals leave stale ids behind, and a repeated id
        // replaces the earlier index entry.
        dataBaseParameterHashtable_id.put(entity.getBaseObject().getId(), entity);
        return super.add(entity);
    }

}
