/*
 * ArrayList that indexes each added item by id in a SparseArray, so getById finds it without
 * scanning; an item added later with the same id replaces the earlier one in the index.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses;

import android.util.SparseArray;

import java.util.ArrayList;

public class SmartGetByGenericList<T extends RawBaseDataSetObject<T>> extends ArrayList<T> {

    private SparseArray<T> dataBaseParameterHashtable_id = new SparseArray<T>();

    public T getById(int id) {
        if (dataBaseParameterHashtable_id.get(id) == null) return null;
        return dataBaseParameterHashtable_id.get(id);
    }

    public T getByName(String name) {
        return null;
    }

    @Override
    public boolean add(T object) {

        dataBaseParameterHashtable_id.put(object.getId(), object);

        if (Config.ENABLE_FindBYName) {
        }
        return super.add(object);
    }
}
