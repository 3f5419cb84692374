package items;

import java.util.ArrayList;
import java.util.List;

import ua.b_2;
import ua.d_2;
import ua.g_2;

public class ItemList extends AdapterBinding {
   public List items;

   @Override
   public void a(List items, int origin, d_2 dispatcher) {
      int newCount = items.size();
      // oldCount is read before the clear below; both counts are passed to the dispatcher.
      int oldCount = this.items.size();
      // If the caller passes this list itself, it is kept as it is, because clearing it first
      // would also empty the source.
      if (items != this.items) {
         if (!this.items.isEmpty()) {
            this.items.clear();
         }

         this.items.addAll(items);
      }

      b_2 adapter = this.getActiveAdapter();
      if (adapter != null) {
         d_2 resolved;
         if (dispatcher == null) {
            // A null dispatcher falls back to the shared default d_2.b.
            resolved = d_2.b;
         } else {
            resolved = dispatcher;
         }

         d_2 effectiveDispatcher = resolved;
         effectiveDispatcher.a(adapter, newCount, oldCount, origin);
      }
   }

   @Override
   public List b() {
      return this.items;
   }

   @Override
   public g_2 get(int index) {
      return (g_2)this.items.get(index);
   }

   @Override
   public int size() {
      return this.items.size();
   }

   public ItemList(List _items) {
      super();
      this.items = _items;
   }

   // Bit 0 of the mask selects a new empty list instead of the given one
   public ItemList(List list, int i, kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
      this((i & 1) != 0 ? new ArrayList() : list);
   }
}
