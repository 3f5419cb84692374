package functions;

import function.FunctionBase;

/**
 * A one-argument function.
 */
public interface Function1 extends FunctionBase {
    /**
     * Both the argument and the result are plain Object, so callers cast.
     */
    Object apply(Object t1);
}
