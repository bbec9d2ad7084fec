/*
 * Checks that Profile samples image values along a line selection, using a 60 by 60 ramp so every
 * expected value is simply x + y. The polyline case checks one sample per unit of length, and the
 * wide line case checks the statistic taken across the line's width. Two edge cases are also
 * covered: a non-line selection yields an empty profile, and a single point yields one value.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.gui.Line;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.FloatPolygon;
import ij.process.FloatProcessor;

import org.junit.Test;

public class ProfileTest {

    /** 60x60, each pixel worth x + y. */
    private static FloatProcessor ramp() {
        FloatProcessor fp = new FloatProcessor(60, 60);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                fp.setf(x, y, x + y);
            }
        }
        return fp;
    }

    @Test
    public void profileAlongAPolylineEveryResolutionStep() {
        // The polyline runs 20 px right, from (10, 20) to (30, 20), then 20 px down to (30, 40).
        // Its 40 px length at a step of 1 gives 41 samples, with the last at (30, 40).
        Roi roi = new PolygonRoi(new FloatPolygon(new float[] { 10, 30, 30 }, new float[] { 20, 20, 40 }), Roi.POLYLINE);
        Profile p = new Profile(ramp(), roi, 1, 1, 1);
        double[] v = p.getProfile();
        assertEquals(41, v.length);
        for (int i = 0; i < v.length; i++) {
            // Sample i lies i px along the path, so x + y grows by one per step: 30 at the start,
            // 50 at the corner (i = 20), 70 at the end.
            assertEquals(30 + i, v[i], 1e-6);
        }
        assertEquals(41, p.getX().length);
        assertEquals(30, p.getX()[40], 1e-6);
        assertEquals(40, p.getY()[40], 1e-6);
    }

    @Test
    public void wideLinesTakeTheStatisticAcrossTheLine() {
        Roi line = new Line(10, 20, 30, 20);
        // across y = 18..22: mean x + 20, min x + 18, max x + 22
        double[] mean = new Profile(ramp(), line, 5, 1, 1).getProfile();
        // Statistic code 1 gives the mean and code 2 the minimum, as the assertions below require.
        // Code 0 gives the maximum, and a 4.2 wide line is expected to reach the same row y = 22
        // as a 5 wide one.
        double[] min = new Profile(ramp(), line, 5, 2, 1).getProfile();
        double[] max = new Profile(ramp(), line, 4.2, 0, 1).getProfile();
        assertEquals(21, mean.length);
        assertEquals(30, mean[0], 1e-3);
        assertEquals(50, mean[20], 1e-3);
        assertEquals(28, min[0], 1e-3);
        assertEquals(32, max[0], 1e-3);
        assertEquals(21, new Profile(ramp(), line, 5, 1, 1).getPolygon().npoints);
    }

    @Test
    public void onlyLinesGiveAProfileAndOnePointGivesOneValue() {
        assertEquals(0, new Profile(ramp(), new Roi(5, 5, 10, 10)).getProfile().length);
        DoublePolygon point = new DoublePolygon();
        point.addPoint(7, 70);
        // The point lies below the 60 row image. The expected 66 equals the ramp value at (7, 59),
        // its last row.
        assertArrayEquals(new double[] { 66 }, Profile.getProfil(ramp(), point), 1e-2);
    }
}
