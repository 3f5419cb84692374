package items;

import ua.h_2;

public abstract class AdapterBinding implements h_2 {
   public boolean enabled = true;
   public ua.b_2 adapter;

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Returns null while disabled, so ItemList skips notifying any adapter.
    */
   public final ua.b_2 getActiveAdapter() {
      return this.isEnabled() ? this.adapter : null;
   }

   public final void setAdapter(ua.b_2 fa) {
      this.adapter = fa;
   }
}
