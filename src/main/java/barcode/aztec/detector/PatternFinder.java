package barcode.aztec.detector;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

/**
 * Scanning state and helpers built on OneDReader. The class holds fixed-size scratch arrays for
 * pattern counts (eight), corner counts, scores and weights (four each), and side and other counts
 * (half the pattern length). Its getters return these arrays themselves, so callers share and
 * mutate the same storage. Static helpers sum counts, adjust the count with the lowest or highest
 * weight, test bullseye proportions, and match counts against reference patterns.
 */
public abstract class PatternFinder extends OneDReader {	

  public final int[] cornerCounts = new int[4];
  public final int[] patternCounts = new int[8];
  public final float[] cornerScores = new float[4];
  public final float[] cornerWeights = new float[4];
  public final int[] sideCounts = new int[patternCounts.length / 2];
  public final int[] otherCounts = new int[patternCounts.length / 2];

  public final int[] getPatternCounts() {
	  return patternCounts;
  }
  
  public final int[] getCornerCounts() {
	  return cornerCounts;
  }
  
  public final int[] getOtherCounts() {
	  return otherCounts;
  }
  
  public final float[] getCornerWeights() {
	  return cornerWeights;
  }
  
  public final int[] getSideCounts() {
	  return sideCounts;
  }
  
  public final float[] getCornerScores() {
	  return cornerScores;
  }

  public static int sum(int[] patternCounts) {
    int result = 0;
    for (int count : patternCounts) {
      result += count;
    }
    return result;
  }

  /**
   * Ties keep the lowest index. weights must be at least as long as cornerCounts, since it is read
   * at every index of cornerCounts.
   */
  public static void decrementMin(int[] cornerCounts, float[] weights) {
    int minValueIndex = 0;
    float minValue = weights[0];
    for (int i = 1; i < cornerCounts.length; i++) {
      if (weights[i] < minValue) {
        minValue = weights[i];
        minValueIndex = i;
      }
    }
    cornerCounts[minValueIndex]--;
  }

  /**
   * Mirrors decrementMin: the first index holding the largest weight gets one more.
   */
  public static void incrementMax(int[] cornerCounts, float[] weights) {
    int maxValueIndex = 0;
    float maxValue = weights[0];
    for (int i = 1; i < cornerCounts.length; i++) {
      if (weights[i] > maxValue) {
        maxValue = weights[i];
        maxValueIndex = i;
      }
    }
    cornerCounts[maxValueIndex]++;
  }

  public static boolean isBullseyeRatio(int[] patternCounts) {
    // Only the first four counts enter this ratio, so patternCounts needs at least four entries.
    float value = (float) (patternCounts[0] + patternCounts[1]) / (float) (patternCounts[0] + patternCounts[1]
            + patternCounts[2] + patternCounts[3]);
    // The share of the first two runs within the first four must fall between 19/24 and 25/28. For
    // example, counts 10,9,2,2 give 19/23, about 0.826, which passes.
    if (value < 0.7916667f || value > 0.89285713f) { // [19/24 .. 25/28]
      return false;
    }
    int maxValue = Integer.MIN_VALUE;
    int minValue = Integer.MAX_VALUE;
    for (int patternCount : patternCounts) {
      if (patternCount > maxValue) {
        maxValue = patternCount;
      }
      if (patternCount < minValue) {
        minValue = patternCount;
      }
    }
    // Also rejects counts where the widest run is ten or more times the narrowest. With
    // non-negative counts, any zero count fails, because max < 0 cannot hold.
    return maxValue < minValue * 10;
  }

  public static int findBestMatch(int[] patternCounts, int[][] patterns) throws NotFoundException {
    for (int i = 0; i < patterns.length; i++) {
		  // Patterns are tried in order, and the first whose variance is below 0.2 wins; 0.45 is
		  // the per-element limit passed to patternMatchVariance.
		  float score = OneDReader.patternMatchVariance(patternCounts, patterns[i], 0.45f);
		  if (score < 0.2f) {
			  return i;
		  }
	  }
    throw NotFoundException.getNotFoundInstance();
  }
}
