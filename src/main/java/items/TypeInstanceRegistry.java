package items;

import android.util.SparseArray;

import ua.i_2;
import ua.j_2;

public final class TypeInstanceRegistry implements j_2 {
   public final SparseArray typeInstances = new SparseArray();

   @Override
   public boolean a(int type) {
      return this.typeInstances.indexOfKey(type) >= 0;
   }

   /**
    * The first registration for a type wins; later calls leave it in place and return false.
    */
   @Override
   public boolean b(int type, i_2 item) {
      if (this.typeInstances.indexOfKey(type) < 0) {
         this.typeInstances.put(type, item);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns null for a type that was never registered.
    */
   @Override
   public i_2 get(int type) {
      Object instance = this.typeInstances.get(type);
      return (i_2)instance;
   }
}
