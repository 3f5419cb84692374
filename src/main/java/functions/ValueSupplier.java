package functions;

import function.FunctionBase;

public interface ValueSupplier extends FunctionBase {
    /**
     * Takes no argument and returns a plain Object, which callers must cast.
     */
    Object get2();
}
