package iu.ducret.MicrobeJ;

import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Fills and erases outlines traced by the wand in a mask, and cuts out the mask of one outline.
 */
public class RoiFiller {
    private final PolygonRoi roi;
    private boolean holes;

    public RoiFiller(Polygon polygon) {
        roi = toRoi(polygon);
    }

    /**
     * PolygonRoi makes the arrays it is given relative to its bounds, so it gets a copy and the
     * polygon keeps its coordinates.
     */
    private static PolygonRoi toRoi(Polygon polygon) {
        return new PolygonRoi(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints), Roi.TRACED_ROI);
    }

    /**
     * Returns the mask of the outline over its bounding box (255 inside, 0 outside) and clears the
     * outline, holes included, from ip with ip's current value.
     *
     * @param ip
     *            the mask the outline was traced in
     * @param withHoles
     *            if <code>true</code>, the pixels inside the outline that are 0 in ip are given
     *            holeValue in the returned mask
     * @param holeValue
     *            the value of the holes
     * @return the mask
     */
    public ImageProcessor getMask(ImageProcessor ip, boolean withHoles, int holeValue) {
        ImageProcessor mask = roi.getMask().duplicate();
        Rectangle r = roi.getBounds();
        holes = false;
        if (withHoles) {
            for (int y = 0; y < r.height; y++) {
                for (int x = 0; x < r.width; x++) {
                    if (mask.get(x, y) != 0 && ip.getPixel(r.x + x, r.y + y) == 0) {
                        mask.set(x, y, holeValue);
                        holes = true;
                    }
                }
            }
        }
        ip.fill(roi);
        return mask;
    }

    /**
     * Tells whether the last mask made with holes had any.
     */
    public boolean containsHoles() {
        return holes;
    }

    public static void fill(ByteProcessor bp, Polygon polygon) {
        fill(bp, polygon, 255);
    }

    public static void erase(ImageProcessor ip, Polygon polygon) {
        fill(ip, polygon, 0);
    }

    private static void fill(ImageProcessor ip, Polygon polygon, int value) {
        ip.setValue(value);
        ip.fill(toRoi(polygon));
    }
}
