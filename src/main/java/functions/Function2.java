/*
 * A two-argument function over Object values, invoked through apply2.
 */
package functions;

import kotlin.Function;

public interface Function2 extends Function {
    Object apply2(Object t1, Object t2);
}
