/*
 * Base list of data set objects that keeps a SparseArray index from id to item alongside the list.
 * Every add goes through the overridden add, including each item passed to addAll, so the index
 * stays in step; addAll returns true even for an empty collection. If two items share an id, both
 * stay in the list, while getById returns the later one.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IBaseGenericList;

public abstract class RawBaseDataSetList<T extends RawBaseDataSetObject<T>> extends ArrayList<T> implements IBaseGenericList<T> {
    private SparseArray<T> dataBaseParameterHashtable_id = new SparseArray<T>();
    public RawBaseDataSetList(int capacity) {
        super(capacity);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        for (T item : collection) {
            this.add(item);
        }
        return true;
    }

    public boolean isInListById(int id){
        return (dataBaseParameterHashtable_id.get(id)!=null);
    }

    @Override
    public boolean add(T object) {
        dataBaseParameterHashtable_id.put(object.getId(), object);
        return super.add(object);
    }

    public T getById(int id) {
        if (dataBaseParameterHashtable_id.get(id) == null) return null;
        return dataBaseParameterHashtable_id.get(id);
    }
}
