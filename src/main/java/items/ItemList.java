/*
 * Keeps the items of one FastAdapter sub-adapter in a List and reports each change to the adapter.
 * Many methods take preItemCount, the number of items in the adapters before this one, to convert
 * between this list's local indexes and the adapter's global positions. Notifications go out only
 * while getFastAdapter returns an adapter, that is, while the binding is active.
 */
package items;

import java.util.ArrayList;
import java.util.List;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapterNotifier;
import com.mikepenz.fastadapter.IItem;

public class ItemList extends AdapterBinding {
   public List items;

   @Override
   public void set(List items, int origin, IAdapterNotifier dispatcher) {
      // Both counts are taken before copying: the new size from the argument and the old size from
      // the current list.
      int newCount = items.size();
      int oldCount = this.items.size();
      // Passing the current list itself skips the copy. Otherwise the contents are copied into the
      // existing list, which must be mutable.
      if (items != this.items) {
         if (!this.items.isEmpty()) {
            this.items.clear();
         }

         this.items.addAll(items);
      }

      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         IAdapterNotifier resolved;
         if (dispatcher == null) {
            // A null dispatcher falls back to the shared default IAdapterNotifier.DEFAULT.
            resolved = IAdapterNotifier.DEFAULT;
         } else {
            resolved = dispatcher;
         }

         IAdapterNotifier effectiveDispatcher = resolved;
         effectiveDispatcher.notify(adapter, newCount, oldCount, origin);
      }
   }

   @Override
   public List getItems() {
      return this.items;
   }

   @Override
   public IItem get(int index) {
      return (IItem)this.items.get(index);
   }

   @Override
   public int size() {
      return this.items.size();
   }

   @Override
   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   @Override
   public int getAdapterPosition(long identifier) {
      int size = this.items.size();

      // Scans linearly and returns the local index of the first item with a matching identifier,
      // or -1 if none matches.
      for(int i = 0; i < size; ++i) {
         if (((IItem)this.items.get(i)).getIdentifier() == identifier) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public void remove(int position, int preItemCount) {
      // position is global here. With preItemCount 2, position 5 removes local index 3 and
      // notifies position 5.
      this.items.remove(position - preItemCount);
      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         adapter.notifyAdapterItemRemoved(position);
      }
   }

   @Override
   public void removeRange(int position, int itemCount, int preItemCount) {
      // Caps the count at the items left from the start index. With 5 items, preItemCount 2,
      // position 5 and itemCount 10, the length is min(10, 5-5+2) = 2, which removes local indexes
      // 3 and 4. Each removal shifts the next item down into the same index.
      int length = Math.min(itemCount, this.items.size() - position + preItemCount);

      for(int i = 0; i < length; ++i) {
         this.items.remove(position - preItemCount);
      }

      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         adapter.notifyAdapterItemRangeRemoved(position, length);
      }
   }

   @Override
   public void move(int fromPosition, int toPosition, int preItemCount) {
      Object item = this.items.get(fromPosition - preItemCount);
      this.items.remove(fromPosition - preItemCount);
      // The insert uses the already shortened list, so toPosition becomes the item's final index.
      this.items.add(toPosition - preItemCount, item);
      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         adapter.notifyAdapterItemMoved(fromPosition, toPosition);
      }
   }

   @Override
   public void clear(int preItemCount) {
      int size = this.items.size();
      this.items.clear();
      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         // Reports the old size as removed, starting at global position preItemCount.
         adapter.notifyAdapterItemRangeRemoved(preItemCount, size);
      }
   }

   @Override
   public void set(int position, IItem item, int preItemCount) {
      // Unlike remove, position here is local. The notification adds preItemCount to get the
      // global position.
      this.items.set(position, item);
      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         adapter.notifyAdapterItemChanged(preItemCount + position);
      }
   }

   @Override
   public void addAll(List items, int preItemCount) {
      int countBefore = this.items.size();
      this.items.addAll(items);
      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         // New items go at the end, so they start at global position preItemCount plus the old
         // size.
         adapter.notifyAdapterItemRangeInserted(preItemCount + countBefore, items.size());
      }
   }

   @Override
   public void addAll(int position, List items, int preItemCount) {
      this.items.addAll(position, items);
      FastAdapter adapter = this.getFastAdapter();
      if (adapter != null) {
         adapter.notifyAdapterItemRangeInserted(preItemCount + position, items.size());
      }
   }

   @Override
   public void setNewList(List items, boolean notify) {
      // Copies the argument into a new ArrayList, so later changes to the argument do not reach
      // this list. When notify is false, no notification is sent.
      this.items = new ArrayList(items);
      if (notify) {
         FastAdapter adapter = this.getFastAdapter();
         if (adapter != null) {
            adapter.notifyAdapterDataSetChanged();
         }
      }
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
