package com.google.zxing.common;

import com.google.zxing.ReaderException;

public final class BlackPointEstimator {

  private BlackPointEstimator() {}

  /**
   * Takes a histogram of brightness buckets and returns the threshold bucket index. An empty or
   * all-zero array throws.
   */
  public static int estimate(int[] array) throws ReaderException {
    int numBuckets = array.length;
    int maxBucketCount = 0;
    int firstPeak = 0;
    int firstPeakSize = 0;
    for (int x = 0; x < numBuckets; x++) {
      if (array[x] > firstPeakSize) {
        firstPeak = x;
        firstPeakSize = array[x];
      }
      if (array[x] > maxBucketCount) {
        maxBucketCount = array[x];
      }
    }

    // Find second-tallest peak -- well, another peak that is tall and sufficiently
    // far away
    // from the first one
    int secondPeak = 0;
    int secondPeakScore = 0;
    for (int x = 0; x < numBuckets; x++) {
      int distanceToBiggest = x - firstPeak;
      // Encourage more distant second peaks by multiplying by square of distance:
      int score = array[x] * distanceToBiggest * distanceToBiggest;
      if (score > secondPeakScore) {
        secondPeak = x;
        secondPeakScore = score;
      }
    }

    // Make sure firstPeak corresponds to the black peak.
    if (firstPeak > secondPeak) {
      int temp = firstPeak;
      firstPeak = secondPeak;
      secondPeak = temp;
    }

    // If there is too little contrast in the picture, give up now.
    if (secondPeak - firstPeak <= numBuckets >> 4) {
      throw ReaderException.getInstance();
    }

    // Find a valley between them that is lowest and closer to the white peak.
    int bestValley = secondPeak - 1;
    int bestValleyScore = -1;
    for (int x = secondPeak - 1; x > firstPeak; x--) {
      int fromFirstPeak = x - firstPeak;
      // Favor a "valley" that is not too close to either peak -- especially not
      // the black peak --
      // and that has a low value of course
      int score = fromFirstPeak * fromFirstPeak * (secondPeak - x) * (maxBucketCount - array[x]);
      if (score > bestValleyScore) {
        bestValley = x;
        bestValleyScore = score;
      }
    }

    return bestValley;
  }

}
