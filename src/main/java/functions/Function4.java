package functions;

import function.FunctionBase;

public interface Function4 extends FunctionBase {
    /**
     * Takes four Object arguments and returns an Object that callers cast.
     */
    Object apply(Object t1, Object t2, Object t3, Object t4);
}
