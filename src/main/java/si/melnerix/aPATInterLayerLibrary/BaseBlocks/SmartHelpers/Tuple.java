package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers;

/**
 * A pair of values. The second one can be left out at construction and set later with setY.
 */
public class Tuple<X, Y> {
    private final X x;
    private Y y;

    public Tuple(X x) {
        this.x = x;
    }

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }

    public void setY(Y y) {
        this.y = y;
    }
}
