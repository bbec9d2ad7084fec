/*
 * Checks Stat and StatValue on five values with one NaN, which is ignored, leaving 2, 4, 6 and 8,
 * with a mean and median of 5.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatTest {

    private static final double[] DATA = {2, Double.NaN, 4, 6, 8};
    /**
     * Sample deviation: the squared deviations 9 + 1 + 1 + 9 = 20 are divided by n - 1 = 3.
     */
    private static final double SD = Math.sqrt(20 / 3d);

    @Test
    public void statSummarisesWithoutNaNAndWritesScaledKeys() {
        Stat s = new Stat(DATA);
        assertEquals(5, s.mean, 1e-6);
        assertEquals(5, s.median, 1e-6);
        assertEquals(2, s.min, 0);
        assertEquals(8, s.max, 0);
        assertEquals(4, s.mid, 0);
        assertEquals(SD, s.stdev, 1e-5);
        assertEquals(SD / 5, s.variation, 1e-5);
        assertEquals(6, s.amplitude, 0);
        // All-NaN input leaves the mean as NaN.
        assertTrue(Float.isNaN(new Stat(new double[]{Double.NaN}).mean));

        ImCalibration cal = new ImCalibration();
        cal.pixelWidth = 0.5;
        Property p = new Property();
        // A calibration with a pixel width of 0.5 halves the mean to 2.5, while variation, a
        // ratio, is unchanged.
        s.setToProperty(p, cal);
        assertEquals(2.5, p.getD("mean"), 1e-6);
        assertEquals(SD / 5, p.getD("variation"), 1e-5);
        assertEquals(2.5, s.duplicate(cal).mean, 1e-6);
    }

    @Test
    public void amplitudeIsWrittenScaledLikeMinAndMax() {
        Property p = new Property();
        new Stat(DATA).setToProperty(p, 0.5);
        // The written amplitude equals the scaled max minus the scaled min, 4 - 1 = 3.
        assertEquals(p.getD("max") - p.getD("min"), p.getD("amplitude"), 1e-6);
    }

    @Test
    public void statValueAnswersEachLabelScaledByPixelWidth() {
        StatValue v = new StatValue(DATA, 0.5);
        // The expected values are scaled by 0.5, except variation, which stays SD / 5.
        float[] expected = {2.5f, 1, 4, 2, 2.5f, (float) SD / 2, (float) SD / 5};
        for (int i = 0; i < StatValue.LABELS.length; i++) {
            assertEquals(StatValue.LABELS[i], expected[i], (Float) v.get(StatValue.LABELS[i]), 1e-5);
        }
        // get() with no label gives the first value, the scaled mean.
        assertEquals(2.5f, (Float) v.get(), 1e-6);
        // An unknown label gives null, and empty input gives NaN.
        assertNull(v.get("sum"));
        assertTrue(Float.isNaN((Float) new StatValue(new double[0]).get("max")));
    }
}
