/*
 * Records a candidate pattern found on one scan row: an id, its run-length counts, and its two x
 * positions on that row as result points. Equality and hash code use the id alone, so candidates
 * with the same id are equal whatever their counts or points.
 */
package barcode.aztec.detector;

import com.google.zxing.ResultPoint;

public final class Candidate {
  public final int id;
  public final int[] counts;
  public final ResultPoint[] points;

  public Candidate(int id, int[] counts, int x1, int x2, int rowNumber) {
    this.id = id;
    this.counts = counts;
    this.points = new ResultPoint[]{new ResultPoint(x1, rowNumber), new ResultPoint(x2, rowNumber)};
  }

  public ResultPoint[] getPoints() {
    return points;
  }

  public int[] getCounts() {
    return counts;
  }

  public int getId() {
    return id;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Candidate)) {
      return false;
    }
    Candidate other = (Candidate) obj;
    return id == other.id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
