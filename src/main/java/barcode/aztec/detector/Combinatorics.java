/*
 * Integer combinatorics helpers. binomial computes nCr. countPatterns adds, for each element but
 * the last and each smaller width it could have had, binomial counts of ways the remaining width
 * splits over the remaining elements, minus splits with an element wider than tobl.
 */
package barcode.aztec.detector;

public abstract class Combinatorics {

  /**
   * @return binomial coefficient or nCr value.
   */
  public static int binomial(int n, int r) {
    // Swaps so that r holds the larger of r and n-r, which shortens the multiply loop. For
    // example, binomial(5,2) multiplies 5*4, divides by 1*2, and returns 10.
    int numerator = n - r;
    if (numerator > r) {
      int temp = r;
      r = numerator;
      numerator = temp;
    }
    int result = 1;
    int denominator = 1;
    while (n > r) {
      // Dividing by 1, 2, 3 and so on in step keeps every division exact, because a product of k
      // consecutive integers is divisible by k!.
      result *= n;
      if (denominator <= numerator) {
        result /= denominator;
        denominator++;
      }
      n--;
    }
    while (denominator <= numerator) {
      result /= denominator;
      denominator++;
    }
    return result;
  }

  /**
   * @return count of the patterns ranked before the given counts, leaving out elements wider than tobl.
   */
  public static int countPatterns(int[] counts, int tobl, boolean correction) {
    int numberOfValues = counts.length;
    int sumCounts = 0;
    for (int v : counts) {
      sumCounts += v;
    }

    int result = 0;
    int bound = 0;
    for (int i = 0; i < numberOfValues - 1; i++) {
      bound |= 1 << i;
      int val;
      for (val = 1; val < counts[i]; val++) {
        int sr = sumCounts - val;
        int n = numberOfValues - i;
        int tempResult = binomial(sr - 1, n - 2);
        // Remove invalid results.
        if (correction && bound == 0 && sr - (n - 1) >= n - 1) {
          tempResult -= binomial(sr - n, n - 2);
        }
        if (n - 1 > 1) {
          int ignore = 0;
          for (int s = sr - (n - 2); s > tobl; s--) {
            ignore += binomial(sr - s - 1, n - 3);
          }
          tempResult -= ignore * (numberOfValues - 1 - i);
        } else if (sr > tobl) {
          tempResult--;
        }
        result += tempResult;
        bound &= ~(1 << i);
      }
      // After the inner loop, val equals counts[i] (or 1 if smaller), so the remaining sum covers
      // only later elements.
      sumCounts -= val;
    }
    return result;
  }

}
