package app.listener;

import kotlin.jvm.functions.Function0;

/**
 * A Source that also supplies its current value through get() (and invoke()).
 */
public interface ValueHolder<SUBJECT, VALUE> extends Source<SUBJECT>, Function0<VALUE> {
    VALUE get();
}
