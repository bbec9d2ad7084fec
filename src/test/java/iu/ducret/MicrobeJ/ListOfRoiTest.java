/*
 * Covers both sides of ListOfRoi. The first is the static tracing of contours from a binary mask,
 * with edge exclusion, hole tracing, dropping of small holes and respect for the processor's roi.
 * The second is the list itself, which pads with nulls, tracks the range of roi positions and
 * notifies listeners unless it is silent. blobs() gives a shared mask of three squares, one
 * holding a 5 x 5 hole and one reaching the right border. The remaining tests move traced contours
 * and their holes by translating and scaling them.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.process.ByteProcessor;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class ListOfRoiTest {

    /** A 60x40 mask: a square, a square with a 5x5 hole, and a square on the right edge. */
    private static ByteProcessor blobs() {
        ByteProcessor bp = new ByteProcessor(60, 40);
        bp.setValue(255);
        bp.fill(new Roi(5, 5, 10, 10));
        bp.fill(new Roi(25, 5, 15, 15));
        bp.fill(new Roi(50, 20, 10, 10));
        bp.setValue(0);
        bp.fill(new Roi(29, 9, 5, 5));
        return bp;
    }

    @Test
    public void getContourRoiGivesOneContourABlobWithEdgeFlagAndHoles() {
        ContourRoi[] c = ListOfRoi.getContourRoi(blobs(), false, true);
        assertEquals(3, c.length);
        assertEquals(new Rectangle(5, 5, 10, 10), c[0].getBounds());
        // A contour without holes gives null rather than an empty array.
        assertNull(c[0].getHoles());
        assertEquals(new Rectangle(25, 5, 15, 15), c[1].getBounds());
        assertEquals(1, c[1].getHoles().length);
        assertEquals(new Rectangle(29, 9, 5, 5), c[1].getHoles()[0].getBounds());
    }

    @Test
    public void excludeDropsEdgeContoursAndHolesAreTracedOnlyWithFillHoles() {
        // With true, false the square on the right border is dropped and no holes are traced,
        // unlike the false, true call above.
        ContourRoi[] c = ListOfRoi.getContourRoi(blobs(), true, false);
        assertEquals(2, c.length);
        for (ContourRoi r : c) {
            assertNull(r.getHoles());
        }
    }

    @Test
    public void listAddsSetsRemovesAndTellsListeners() {
        ListOfRoi list = new ListOfRoi();
        int[] calls = { 0 };
        list.addListRoiListener(() -> calls[0]++);
        // b has position 4 and is set at index 2 of an empty list, so index 1 is padded with null
        // and maxPosition follows b.
        Roi a = new Roi(0, 0, 5, 5), b = new Roi(10, 10, 5, 5);
        b.setPosition(4);
        list.add(a);
        list.set(2, b);
        assertEquals(3, list.size());
        assertNull(list.get(1));
        assertSame(b, list.get(2));
        assertEquals(4, list.maxPosition);
        assertEquals(4, calls[0]);
        assertSame(a, list.remove(0));
        assertFalse(list.remove(a));
        // Only one notification comes from the two removals; the second finds nothing to remove
        // and returns false.
        assertEquals(5, calls[0]);
        list.setSilent(true);
        list.add(a);
        // In silent mode an add no longer notifies.
        assertEquals(5, calls[0]);
    }

    @Test
    public void positionZeroIsNoMinimumPosition() {
        ListOfRoi list = new ListOfRoi();
        // Position 0 is ImageJ's "no particular slice", so minPosition passes over it and becomes
        // 3.
        for (int position : new int[] { 3, 0, 5 }) {
            Roi r = new Roi(0, 0, 5, 5);
            r.setPosition(position);
            list.add(r);
        }
        list.updateRangePosition();
        assertEquals(3, list.minPosition);
        assertEquals(5, list.maxPosition);
    }

    @Test
    public void duplicateKeepsTheNullPadding() {
        ListOfRoi list = new ListOfRoi();
        // Setting index 1 on an empty list leaves a null at index 0, which the copy must keep.
        list.set(1, new Roi(0, 0, 10, 10));
        ListOfRoi copy = list.duplicate();
        assertNull(copy.get(0));
        assertEquals(new Rectangle(0, 0, 10, 10), copy.get(1).getBounds());
    }

    @Test
    public void containsSkipsTheNullPadding() {
        ListOfRoi list = new ListOfRoi();
        list.set(1, new Roi(0, 0, 10, 10));
        // The null at index 0 has to be passed over for the roi at index 1 to be found.
        assertTrue(list.contains(5, 5, 0));
    }

    @Test
    public void containsAndOverlapsAnswerByPosition() {
        Roi a = new Roi(0, 0, 10, 10);
        a.setPosition(2);
        ListOfRoi list = new ListOfRoi(a);
        assertTrue(list.contains(5, 5, 2));
        // Position -1 matches any roi, while 3 matches none here because a is on position 2.
        assertTrue(list.contains(5, 5, -1));
        assertFalse(list.contains(5, 5, 3));
        assertFalse(list.contains(15, 5, 2));
        assertTrue(list.overlaps(8, 8, 12, 12, 2));
        assertFalse(list.overlaps(8, 8, 12, 12, 3));
        // Starting at x = 10, just past a's last column of 9, the area no longer overlaps.
        assertFalse(list.overlaps(10, 8, 12, 12, 2));
    }

    @Test
    public void listDrawsItselfOnTheOverlay() {
        ImagePlus imp = new ImagePlus("", new ByteProcessor(20, 20));
        ListOfRoi list = new ListOfRoi(new Roi[] { new Roi(0, 0, 5, 5), new OvalRoi(8, 8, 6, 6) });
        list.setOverlayTo(imp);
        assertEquals(2, imp.getOverlay().size());
        // The overlay holds the list's own roi objects, not copies.
        assertSame(list.get(1), imp.getOverlay().get(1));
    }

    @Test
    public void holesOfFiveBoundingPixelsOrLessAreDropped() {
        ByteProcessor bp = new ByteProcessor(30, 30);
        bp.setValue(255);
        bp.fill(new Roi(2, 2, 20, 20));
        bp.setValue(0);
        // The 1 x 5 hole has a bounding area of 5 and is dropped; the 2 x 3 hole, with an area of
        // 6, is kept.
        bp.fill(new Roi(5, 5, 1, 5));
        bp.fill(new Roi(10, 10, 2, 3));
        ContourRoi[] c = ListOfRoi.getContourRoi(bp, false, true);
        assertEquals(1, c.length);
        assertEquals(1, c[0].getHoles().length);
        assertEquals(new Rectangle(10, 10, 2, 3), c[0].getHoles()[0].getBounds());
    }

    @Test
    public void edgesAndOffsetsFollowTheProcessorRoi() {
        ByteProcessor bp = new ByteProcessor(30, 30);
        bp.setValue(255);
        bp.fill(new Roi(5, 10, 8, 8));
        // This square covers x = 20 to 28 in an image 30 wide, stopping one column before the last
        // column, 29.
        bp.fill(new Roi(20, 5, 9, 8));
        bp.setValue(0);
        bp.fill(new Roi(7, 12, 3, 3));
        // one pixel short of the right edge is not on it
        assertEquals(2, ListOfRoi.getContourRoi(bp, true, false).length);

        // The roi covers x and y from 3 to 22, so the second square is clipped to x = 20 to 22
        // (width 3) and now ends on the roi's right edge, where exclusion drops it; bounds stay in
        // image coordinates.
        bp.setRoi(3, 3, 20, 20);
        ContourRoi[] c = ListOfRoi.getContourRoi(bp, false, true);
        assertEquals(2, c.length);
        assertEquals(new Rectangle(5, 10, 8, 8), c[0].getBounds());
        assertEquals(new Rectangle(7, 12, 3, 3), c[0].getHoles()[0].getBounds());
        assertEquals(new Rectangle(20, 5, 3, 8), c[1].getBounds());
        assertEquals(1, ListOfRoi.getContourRoi(bp, true, false).length);
        // Tracing leaves the mask's pixels as they were, even inside the roi.
        assertEquals(255, bp.get(21, 6));
    }

    @Test
    public void translateAndScaleMoveTheContourWithItsHoles() {
        ContourRoi c = ListOfRoi.getContourRoi(blobs(), false, true)[1];
        c.setPosition(3);
        // traced in a mask enlarged 5 times and cut at (10, 20): p / 5 + offset
        ContourRoi t = ListOfRoi.translate(new ContourRoi[] { c }, 10, 20, 5)[0];
        // The square (25, 5, 15, 15) divided by 5 and moved by (10, 20) gives (15, 21) with a side
        // of 3.
        assertEquals(new Rectangle2D.Double(15, 21, 3, 3), t.getFloatBounds());
        // The hole at (29, 9) of size 5 maps to (15.8, 21.8) of size 1; rounding to thousandths
        // absorbs floating error.
        assertEquals(new Rectangle2D.Double(15.8, 21.8, 1, 1), round(t.getHoles()[0].getFloatBounds()));
        assertEquals(3, t.getPosition());
        // The extra argument overrides the contour's position, giving 7 instead of 3.
        assertEquals(7, ListOfRoi.translate(new ContourRoi[] { c }, 0, 0, 1, 7)[0].getPosition());

        ContourRoi s = ListOfRoi.scale(new ContourRoi[] { c }, 2)[0];
        // Scaling by 2 doubles every coordinate: (25, 5, 15, 15) becomes (50, 10, 30, 30) and the
        // hole (29, 9, 5, 5) becomes (58, 18, 10, 10).
        assertEquals(new Rectangle(50, 10, 30, 30), s.getBounds());
        assertEquals(new Rectangle(58, 18, 10, 10), s.getHoles()[0].getBounds());
    }

    /**
     * Rounds each field to three decimals so that Rectangle2D.Double equality can compare exact
     * values.
     */
    private static Rectangle2D round(Rectangle2D r) {
        return new Rectangle2D.Double(Math.round(r.getX() * 1e3) / 1e3, Math.round(r.getY() * 1e3) / 1e3,
                Math.round(r.getWidth() * 1e3) / 1e3, Math.round(r.getHeight() * 1e3) / 1e3);
    }
}
