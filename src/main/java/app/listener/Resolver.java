/*
 * Keyed source that resolves each key to a value and exposes a listener scope.
 */
package app.listener;

import kotlin.jvm.functions.Function1;

public interface Resolver<KEY, VALUE> extends Source<KEY>, Function1<KEY, VALUE> {
    interface ResolverScope<T> extends CompositeListener, Function1<T, Object> {
    }

    VALUE get(KEY key);
    ResolverScope getScope();
}
