/*
 * A Kotlin Function1 that returns its IItem argument unchanged. super(1) records an arity of one,
 * and INSTANCE lets callers share a single object.
 */
package items;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.mikepenz.fastadapter.IItem;

public final class IdentityMapper extends Lambda implements Function1 {
   public static final IdentityMapper INSTANCE = new IdentityMapper();

   public IdentityMapper() {
      super(1);
   }

   public final IItem map(IItem it) {
      return it;
   }

   /**
    * Casts the argument to IItem; any other type throws ClassCastException.
    */
   @Override
   public Object invoke(Object value) {
      return this.map((IItem)value);
   }
}
