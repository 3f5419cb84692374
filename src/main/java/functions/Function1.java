package functions;

import kotlin.Function;

/**
 * A one-argument function.
 */
public interface Function1 extends Function {
    /**
     * Both the argument and the result are plain Object, so callers cast.
     */
    Object apply(Object t1);
}
