package items;

import functions.l_2;

import sd.m_2;

import ua.g_2;

public final class IdentityMapper extends m_2 implements l_2 {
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
   public Object j(Object value) {
      return this.map((g_2)value);
   }
}
