package util;

/**
 * Two values returned together, read through the fields a and b.
 */
public class ValuePair<A, B> {
    public final A a;
    public final B b;

    public ValuePair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
