/*
 * Hands out missing item ids counting down from -3, the first decrementAndGet on -2, so no
 * generated id equals the -1 unset marker.
 */
package items;

import java.util.concurrent.atomic.AtomicLong;

import com.mikepenz.fastadapter.IIdentifyable;

public final class DecrementingIdAssigner extends AbstractIdentifiableProcessor {
   public final AtomicLong counter = new AtomicLong(-2L);

   @Override
   public long nextId(IIdentifyable identifiable) {
      return this.counter.decrementAndGet();
   }
}
