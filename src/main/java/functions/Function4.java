/*
 * A four-argument function over Object values, invoked through apply.
 */
package functions;

import kotlin.Function;

public interface Function4 extends Function {
    Object apply(Object t1, Object t2, Object t3, Object t4);
}
