package app.listener;

import functions.ValueSupplier;

/**
 * A Source that also supplies its current value through get().
 */
public interface ValueHolder<SUBJECT, VALUE> extends Source<SUBJECT>, ValueSupplier<VALUE> {
    VALUE get();
}
