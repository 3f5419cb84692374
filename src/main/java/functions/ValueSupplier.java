/*
 * Supplies an Object value through get2, which takes no arguments.
 */
package functions;

import kotlin.Function;

public interface ValueSupplier extends Function {
    Object get2();
}
