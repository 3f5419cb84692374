/*
 * Base for item lists bound to a FastAdapter. It stores the adapter and an active flag. While the
 * binding is inactive, getFastAdapter hides the adapter, so subclasses still change their data but
 * skip change notifications.
 */
package items;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemList;

public abstract class AdapterBinding implements IItemList {
   public boolean enabled = true;
   public FastAdapter adapter;

   @Override
   public boolean getActive() {
      return this.enabled;
   }

   @Override
   public void setActive(boolean active) {
      this.enabled = active;
   }

   @Override
   public IItem peek(int position) {
      // peek returns the same item as get.
      return this.get(position);
   }

   public final FastAdapter getFastAdapter() {
      return this.getActive() ? this.adapter : null;
   }

   public final void setFastAdapter(FastAdapter fa) {
      this.adapter = fa;
   }
}
