/*
 * Checks Geometry's statistics on one array, {4, 1, NaN, 3, 2, 10}, where the NaN must be skipped.
 * It also checks the float forms, which take an explicit value to skip, and the empty and
 * one-value cases.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeometryTest {

    private static final double[] V = {4, 1, Double.NaN, 3, 2, 10};

    @Test
    public void statisticsSkipNaNEntries() {
        // The five real values sum to 20, so the mean is 4; sorted as 1, 2, 3, 4, 10 they give a
        // median of 3 and quartiles of 2 and 4.
        assertEquals(4, Geometry.mean(V), 1e-9);
        assertEquals(3, Geometry.median(V, Float.NaN), 1e-9);
        assertEquals(1, Geometry.min(V), 1e-9);
        assertEquals(10, Geometry.max(V), 1e-9);
        // The squared gaps from 4 are 0, 9, 1, 4 and 36, which sum to 50; divided by n - 1 = 4
        // that gives 12.5.
        assertEquals(Math.sqrt(12.5), Geometry.stdev(V), 1e-9);
        assertEquals(2, Geometry.lowerQuartile(V), 1e-9);
        assertEquals(4, Geometry.higherQuartile(V), 1e-9);
        assertArrayEquals(new double[]{4, 1, 3, 2, 10}, Geometry.removeNullValues(V), 0);
    }

    @Test
    public void floatFormsAlsoSkipTheirNullValue() {
        float[] f = Geometry.toFloat(V);
        assertEquals(4, Geometry.mean(f, Float.NaN), 1e-6);
        // Skipping 1 as well as NaN leaves 4, 3, 2 and 10: a mean of 19/4, a median of 3.5 and a
        // minimum of 2; skipping 10 leaves a maximum of 4.
        assertEquals(4.75, Geometry.mean(f, 1), 1e-6);
        assertEquals(3.5, Geometry.median(f, 1), 1e-6);
        assertEquals(2, Geometry.min(f, 1), 1e-6);
        assertEquals(4, Geometry.max(V, 10), 1e-9);
        assertEquals(5, Geometry.removeNullValues(f).length);
    }

    @Test
    public void emptyOrSingleValues() {
        assertTrue(Double.isNaN(Geometry.mean(new double[]{Double.NaN})));
        assertTrue(Float.isNaN(Geometry.max(new float[0], Float.NaN)));
        assertTrue(Double.isNaN(Geometry.median(new double[0], Float.NaN)));
        assertEquals(0, Geometry.stdev(new double[]{7}), 0);
    }

    @Test
    public void getStatPicksTheStatisticByIndex() {
        // The last two statistics are the sum, 20, and the count, 5, of the values that are not
        // NaN.
        double[] expected = {4, 4, 1, 10, 3, 3, Math.sqrt(12.5), Math.sqrt(12.5) / 4, 20, 5};
        for (int stat = 0; stat < expected.length; stat++) {
            assertEquals("stat " + stat, expected[stat], Geometry.getStat(stat, V), 1e-9);
        }
    }

    @Test
    public void distanceAndPearsonOfPairs() {
        // The values are read as x, y pairs: (1,2), (2,4) and (3,6) lie on y = 2x, and the pair
        // holding NaN is dropped.
        assertEquals(1, Geometry.getPearsonCoefficient(new double[]{1, 2, 2, 4, 3, 6, 9, Double.NaN}), 1e-9);
        // (1,3), (2,2) and (3,1) lie on y = 4 - x, which gives -1.
        assertEquals(-1, Geometry.getPearsonCoefficient(new double[]{1, 3, 2, 2, 3, 1}), 1e-9);
    }
}
