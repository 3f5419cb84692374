/*
 * Exposes shared constants: the Companion singleton, and IDENTITY, the mapping that returns each
 * item unchanged.
 */
package items;

import kotlin.jvm.functions.Function1;

public interface ItemDefaults {
   Companion COMPANION = Companion.INSTANCE;
   Function1 IDENTITY = IdentityMapper.INSTANCE;

   final class Companion {
      public static final Companion INSTANCE = new Companion();
   }
}
