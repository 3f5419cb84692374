/*
 * Caches one view-holder factory per item view type in a SparseArray. register keeps the first
 * factory for each type and returns false for later ones. get returns null for a type that was
 * never registered.
 */
package items;

import android.util.SparseArray;

import com.mikepenz.fastadapter.IItemVHFactory;
import com.mikepenz.fastadapter.IItemVHFactoryCache;

public final class TypeInstanceRegistry implements IItemVHFactoryCache {
   public final SparseArray typeInstances = new SparseArray();

   @Override
   public boolean contains(int type) {
      return this.typeInstances.indexOfKey(type) >= 0;
   }

   @Override
   public boolean register(int type, IItemVHFactory item) {
      if (this.typeInstances.indexOfKey(type) < 0) {
         this.typeInstances.put(type, item);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public IItemVHFactory get(int type) {
      Object instance = this.typeInstances.get(type);
      return (IItemVHFactory)instance;
   }

   @Override
   public void clear() {
      this.typeInstances.clear();
   }
}
