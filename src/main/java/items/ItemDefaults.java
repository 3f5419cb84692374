package items;

import functions.l_2;

public interface ItemDefaults {
   Companion COMPANION = Companion.INSTANCE;
   /**
    * IDENTITY maps each item to itself, unchanged.
    */
   l_2 IDENTITY = IdentityMapper.INSTANCE;

   final class Companion {
      public static final Companion INSTANCE = new Companion();
   }
}
