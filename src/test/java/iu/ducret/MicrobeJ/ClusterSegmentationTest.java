package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.plugin.filter.GaussianBlur;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;

import org.junit.Test;

/**
 * Segmentation of touching rods with the default outline mode (Medial Axis).
 */
public class ClusterSegmentationTest {

    /**
     * Bright rods 11 pixels wide on a dark background, brightest along their axis (x1, y1, x2, y2).
     */
    static ByteProcessor rods(int width, int height, int[][] axes) {
        FloatProcessor fp = new FloatProcessor(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int[] a : axes) {
                    double dx = a[2] - a[0], dy = a[3] - a[1];
                    // t is the projection onto the segment, clamped to 0..1 so the rod ends are
                    // round.
                    double t = Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / (dx * dx + dy * dy)));
                    // Dividing by 5.5 gives d < 1 inside a rod 11 pixels wide.
                    double d = Math.hypot(x - a[0] - t * dx, y - a[1] - t * dy) / 5.5;
                    if (d < 1) {
                        // Intensity runs from 60 at the edge to 100 on the axis. Taking the max
                        // keeps overlapping rods from adding up.
                        fp.setf(x, y, Math.max(fp.getf(x, y), (float) (60 + 40 * Math.sqrt(1 - d * d))));
                    }
                }
            }
        }
        new GaussianBlur().blurGaussian(fp, 1, 1, 0.002);
        fp.add(10);
        fp.setMinAndMax(0, 255);
        // With min and max set to 0 and 255, the byte conversion keeps the values (peak about 110)
        // instead of stretching them.
        return (ByteProcessor) fp.convertToByte(true);
    }

    @Test
    public void touchingRodsAreSplitAndSingleRodsKept() {
        // three single rods, two pairs end to end, one pair side by side
        ByteProcessor ip = rods(220, 120, new int[][]{{15, 15, 35, 15}, {65, 15, 85, 15}, {115, 15, 115, 35},
            {15, 55, 35, 55}, {46, 55, 66, 55}, {155, 55, 155, 75}, {155, 86, 155, 106}, {105, 55, 125, 55}, {105, 65, 125, 65}});
        Property p = new Property();
        p.set("BACKGROUND", 0);
        // A single rod covers about 20 * 11 + pi * 5.5² ≈ 315 pixels, inside 200 to 450. A
        // touching pair (about 630) is above the maximum unless split.
        p.set("AREA_MIN", 200);
        p.set("AREA_MAX", 450);
        p.set("SEGMENTATION", true);
        // the default methods, then Shape Index, Watershed, Watershed Irregular and LoG + Watershed
        // each alone (user-defined): each splits the pairs end to end, the shape index the pair side
        // by side too; a single rod split, or a pair left whole, is refused and lowers the count
        int[] filters = {-1, 1, 3, 4, 5};
        // 9 means every pair was split. 7 means the side-by-side pair, whose axes are only 10
        // apart, stayed whole and was refused.
        int[] cells = {9, 9, 7, 7, 7};
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] >= 0) {
                p.set("SEGMENTATION_AUTO", false);
                // Only the first method slot is active, running the filter under test.
                p.set("SEGMENTATION_METHOD_ACTIVE", new boolean[]{true, false, false, false, false});
                p.set("SEGMENTATION_FILTER", new int[]{filters[i], 0, 0, 0, 0});
            }
            Parameter param = new Parameter(p);
            ListOfBacteria list = new ListOfBacteria(p);
            list.set(new ImMask(ip, 0, 0, 1, param), 0, 0, param);
            int accepted = 0;
            for (Particle c : list.toArray()) {
                accepted += c.isAccepted() ? 1 : 0;
            }
            assertEquals(filters[i] < 0 ? "default" : ClusterSegmentation.FILTER_NAME[filters[i]], cells[i], accepted);
        }
    }
}
