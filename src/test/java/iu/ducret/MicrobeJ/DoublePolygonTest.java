/*
 * Checks DoublePolygon's geometry on small figures whose answers can be worked by hand: a 4 x 4
 * square, a right triangle, straight polylines and a 10 x 40 rectangle. The type passed at
 * construction makes the figure closed (POLYGON) or open (POLYLINE), which changes length,
 * interpolation, smoothing and projection. The last test runs AxisAdjuster and reads the polygon
 * it keeps after each pass.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.gui.OvalRoi;
import ij.gui.Roi;

import org.junit.Test;

public class DoublePolygonTest {

    /**
     * xy holds x, y pairs in order, so its length must be even.
     */
    private static DoublePolygon poly(int type, double... xy) {
        DoublePolygon p = new DoublePolygon(type);
        for (int i = 0; i < xy.length; i += 2) {
            p.addPoint(xy[i], xy[i + 1]);
        }
        return p;
    }

    private static DoublePolygon square() {
        return poly(Roi.POLYGON, 0, 0, 4, 0, 4, 4, 0, 4);
    }

    private static void assertPoint(double x, double y, DoublePolygon p, int i) {
        assertEquals(x, p.xpoints[i], 1e-9);
        assertEquals(y, p.ypoints[i], 1e-9);
    }

    @Test
    public void areaPerimeterCentroidCircularity() {
        DoublePolygon p = square();
        p.reverse();
        assertEquals(16, p.getArea(), 1e-9);
        assertEquals(16, p.getPerimeter(), 1e-9);
        // On the closed square length equals perimeter; as a polyline the closing side is left
        // out, giving 16 - 4 = 12.
        assertEquals(16, p.getLength(), 1e-9);
        assertEquals(12, p.duplicate(Roi.POLYLINE).getLength(), 1e-9);
        // 4π·area/perimeter² = 4π·16/256 = π/4.
        assertEquals(Math.PI / 4, p.getCircularity(), 1e-9);
        // For the triangle (0,0), (6,0), (0,3) the centroid is the mean of its vertices, (6/3,
        // 3/3) = (2, 1).
        FloatPoint c = poly(Roi.POLYGON, 0, 0, 6, 0, 0, 3).getCentroid();
        assertEquals(2, c.x, 1e-6);
        assertEquals(1, c.y, 1e-6);
        // The farthest point from (0, 0) is the corner (4, 4), at √32.
        assertEquals(Math.sqrt(32), p.getMaxDist(0, 0), 1e-9);
    }

    @Test
    public void rangesEndBeforeTheirEndIndex() {
        DoublePolygon p = poly(Roi.POLYLINE, 0, 0, 1, 0, 3, 0, 6, 0);
        // The points sit at x = 0, 1, 3 and 6; getLength(1, 3) covers only the segment from 1 to
        // 3, while getLength(0, 4) covers the whole 6.
        assertEquals(2, p.getLength(1, 3), 1e-9);
        assertEquals(6, p.getLength(0, 4), 1e-9);
        DoublePolygon s = p.sub(1, 3);
        assertEquals(2, s.npoints);
        assertPoint(3, 0, s, 1);
    }

    @Test
    public void interpolateSpacesPointsAlongThePath() {
        DoublePolygon open = poly(Roi.POLYLINE, 0, 0, 10, 0);
        open.interpolate(3);
        assertEquals(5, open.npoints);
        assertPoint(9, 0, open, 3);
        assertPoint(10, 0, open, 4);
        DoublePolygon closed = square();
        // A perimeter of 16 at spacing 2 gives 8 points, the last at (0, 2) on the closing side.
        closed.interpolate(2);
        assertEquals(8, closed.npoints);
        assertPoint(0, 2, closed, 7);
    }

    @Test
    public void smoothAndDilate() {
        DoublePolygon open = poly(Roi.POLYLINE, 0, 0, 1, 3, 2, 0);
        // The middle point becomes the mean of itself and its neighbours, ((0+1+2)/3, (0+3+0)/3) =
        // (1, 1), while the open end points stay where they are.
        open.smooth(1);
        assertPoint(0, 0, open, 0);
        assertPoint(1, 1, open, 1);
        DoublePolygon closed = square();
        closed.smooth(1);
        // Each corner becomes the mean of itself and its two neighbours, e.g. (0,0) with (4,0) and
        // (0,4) gives (4/3, 4/3), leaving a square of side 4/3 and area 16/9 centred at (2, 2).
        assertEquals(16.0 / 9, closed.getArea(), 1e-9);
        assertEquals(2, closed.getCentroid().x, 1e-6);
        // Dilation must grow and shrink the figure whatever its winding, so both orientations are
        // tried.
        for (boolean reversed : new boolean[]{false, true}) {
            DoublePolygon p = square();
            if (reversed) {
                p.reverse();
            }
            p.dilate(1);
            assertTrue(p.getArea() > 16);
            p.dilate(-2);
            assertTrue(p.getArea() < 16);
        }
    }

    @Test
    public void resizeAddsOrRemovesPointsAtTheChosenEnds() {
        DoublePolygon p = poly(Roi.POLYLINE, 0, 0, 1, 0, 2, 1);
        // The ends grow along their end segments in unit steps: two points before the start along
        // (1, 0) reach (-2, 0), and two after the end along (1, 1) reach (4, 3).
        p.resize(3, 2);
        assertEquals(7, p.npoints);
        assertPoint(-2, 0, p, 0);
        assertPoint(4, 3, p, 6);
        // The last point is removed, leaving (3, 2) at index 5.
        p.resize(-1);
        assertPoint(3, 2, p, 5);
        // Only the first two points remain, (-2, 0) and (-1, 0).
        p.setSize(2);
        assertPoint(-1, 0, p, 1);
    }

    @Test
    public void orthogonalProjection() {
        DoublePolygon p = poly(Roi.POLYLINE, 0, 0, 4, 0, 4, 4);
        // (3, -2) lands at (3, 0) on segment 0: 3 along the path, at distance 2, on a path 8 long
        // in total.
        assertArrayEquals(new double[]{3, 0, 3, 2, 0, 1, 8}, p.getProjectionOrthogonal(3, -2), 1e-9);
        // beyond the first point: on the extension, at a negative length along the path
        assertArrayEquals(new double[]{-2, 0, -2, 1, 0, 0, 8}, p.getProjectionOrthogonal(-2, -1), 1e-9);
        // (5, 2) falls on the second segment at (4, 2), 4 + 2 = 6 along the path and 1 away from
        // it.
        assertArrayEquals(new double[]{4, 2, 6, 1, 1, 1, 8}, p.getProjectionOrthogonal(5, 2), 1e-9);
        // a closed outline has its closing segment and no extension
        assertArrayEquals(new double[]{0, 1, 15, 1, 3, 1, 16}, square().getProjectionOrthogonal(-1, 1), 1e-9);
    }

    @Test
    public void containsOverlapsAndRois() {
        DoublePolygon p = square();
        assertTrue(p.contains(1f, 1f));
        assertFalse(p.contains(5, 1));
        assertTrue(p.overlaps(new OvalRoi(2, 2, 4, 4)));
        assertFalse(p.overlaps(new OvalRoi(5, 5, 2, 2)));
        assertEquals(Roi.POLYGON, p.getRoi().getType());
        // A DoublePolygon built from a Roi takes the type it is given, not the type of that Roi.
        assertEquals(Roi.POLYLINE, new DoublePolygon(p.getRoi(), Roi.POLYLINE).getRoi().getType());
        // A 4 x 4 oval turned into a polygon has an area close to π·2² = 4π, within 0.5.
        assertEquals(Math.PI * 4, new DoublePolygon(DoublePolygon.getOvalPolygon(0, 0, 4, 4)).getArea(), 0.5);
    }

    @Test
    public void axisAdjusterCentresTheAxisAndEndsItOnTheOutline() {
        DoublePolygon outline = poly(Roi.POLYGON, 0, 0, 10, 0, 10, 40, 0, 40);
        // The starting axis is a vertical line at x = 3 from y = 20 to 30, inside a rectangle 10
        // wide whose middle is x = 5.
        AxisAdjuster aa = new AxisAdjuster(poly(Roi.POLYLINE, 3, 20, 3, 30), 1);
        aa.run(outline, 5, 1);
        DoublePolygon p = aa.getAdjustedPolygon();
        // The adjusted axis must end on the top side, y = 40, at the middle, x = 5.
        assertPoint(5, 40, p, p.npoints - 1);
        assertEquals(5, p.xpoints[p.npoints / 2], 1e-6);
        // each pass moves by at most 1; passes stop once nothing moves
        assertEquals(4, aa.temp[0].xpoints[0], 1e-6);
        assertEquals(5, aa.temp[1].xpoints[0], 1e-6);
        // Two passes take the axis from x = 3 to 4 and then to 5, so the third slot stays null.
        assertNull(aa.temp[2]);
    }
}
