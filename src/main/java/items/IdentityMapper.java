package items;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import ua.g_2;

public final class IdentityMapper extends Lambda implements Function1 {
   public static final IdentityMapper INSTANCE = new IdentityMapper();

   public IdentityMapper() {
      super(1);
   }

   public final g_2 map(g_2 it) {
      return it;
   }

   /**
    * Casts the argument to g_2; any other type throws ClassCastException.
    */
   @Override
   public Object invoke(Object value) {
      return this.map((g_2)value);
   }
}
