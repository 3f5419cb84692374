/*
 * Finds the last element that a stepped integer range reaches without passing its end.
 */
package app.support;

public abstract class ProgressionUtils {
    public static final int differenceModulo(int a, int b, int c) {
        return floorMod(floorMod(a, c) - floorMod(b, c), c);
    }

    public static final int floorMod(int value, int divisor) {
        int m = value % divisor;
        return m >= 0 ? m : m + divisor;
    }

    /**
     * Start 0, end 10, step 3 gives 10 − floorMod(1 − 0, 3) = 9; start 10, end 0, step −3 gives 0
     * + 1 = 1; step 0 throws.
     */
    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            return start < end ? end - differenceModulo(end, start, step) : end;
        }
        if (step < 0) {
            return start > end ? end + differenceModulo(start, end, -step) : end;
        }
        throw new IllegalArgumentException("Step is zero.");
    }
}
