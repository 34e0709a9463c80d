package com.google.zxing.common;

import static org.junit.Assert.assertEquals;

import com.google.zxing.ReaderException;

import org.junit.Test;

public class BlackPointEstimatorTest {

    @Test
    public void twoPeaksGiveAValleyNearerTheWhitePeak() throws ReaderException {
        int[] histogram = new int[32];
        histogram[4] = 50;
        histogram[26] = 40;
        // With empty buckets between, the valley score is (x-4)^2 * (26-x) * 50: greatest at
        // x = 19 (225 * 7 = 1575, against 1568 at 18 and 1536 at 20).
        assertEquals(19, BlackPointEstimator.estimate(histogram));
    }

    @Test(expected = ReaderException.class)
    public void aFlatImageHasTooLittleContrast() throws ReaderException {
        // An even grey image fills two neighbouring buckets: the peaks are 1 apart, under 32 >> 4.
        int[] histogram = new int[32];
        histogram[15] = 300;
        histogram[16] = 200;
        BlackPointEstimator.estimate(histogram);
    }
}
