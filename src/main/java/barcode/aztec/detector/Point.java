/*
 * Immutable integer point compared by both coordinates. The hash XORs x and y, so (1,2) and (2,1)
 * share a hash while staying unequal. toString prints x followed by y in parentheses.
 */
package barcode.aztec.detector;

public class Point {
  public final int x;
  public final int y;

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final int getY() {
    return y;
  }

  public final int getX() {
    return x;
  }

  @Override
  public final boolean equals(Object other) {
    if (!(other instanceof Point)) {
      return false;
    }
    Point otherPoint = (Point) other;
    return x == otherPoint.x && y == otherPoint.y;
  }

  @Override
  public final int hashCode() {
    return x ^ y;
  }

  @Override
  public final String toString() {
    return x + "(" + y + ")";
  }
}
