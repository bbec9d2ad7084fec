package iu.ducret.MicrobeJ;

import ij.gui.PolygonRoi;
import ij.process.FloatPolygon;

/**
 * The outline of one particle traced in a mask, with the outlines of its holes and whether it
 * touches the edge of the mask.
 */
public class ContourRoi extends PolygonRoi {
    private ContourRoi[] holes;
    private boolean onEdge;
    private static final long serialVersionUID = 1L;

    public ContourRoi(int[] xpoints, int[] ypoints, int npoints, int type) {
        super(xpoints, ypoints, npoints, type);
    }

    public ContourRoi(FloatPolygon polygon, int type) {
        super(polygon, type);
    }

    public void setHoles(ContourRoi[] holes) {
        this.holes = holes;
    }

    /**
     * Gets the holes.
     *
     * @return the outlines of the holes, or <code>null</code> if they were not traced
     */
    public ContourRoi[] getHoles() {
        return holes;
    }

    public void setOnEdge(boolean onEdge) {
        this.onEdge = onEdge;
    }

    /**
     * Returns a copy, holes included, with every point multiplied by the factor.
     */
    public ContourRoi scale(double scaleFactor) {
        // No offset: each point is simply multiplied by the factor.
        return transform(0, 0, scaleFactor);
    }

    /**
     * Returns a copy, holes included, moved from a mask enlarged by scaleFactor and cut at
     * (xOffset, yOffset) back to image coordinates: each point p becomes p / scaleFactor + offset.
     * A factor of 0 or less means the mask was not enlarged.
     */
    public ContourRoi translate(int xOffset, int yOffset, double scaleFactor) {
        double factor = scaleFactor > 0 ? scaleFactor : 1;
        // transform gives (p + offset·factor)·(1/factor) = p / factor + offset. With factor 2 and
        // offset (10, 5), point (8, 4) becomes (14, 7).
        return transform(xOffset * factor, yOffset * factor, 1 / factor);
    }

    /**
     * Each point p becomes (p + d) * factor.
     */
    private ContourRoi transform(double dx, double dy, double factor) {
        ContourRoi c = new ContourRoi(ListOfRoi.getPolygonWithFactor(getFloatPolygon(), dx, dy, factor), getType());
        // The copy keeps the stack position and the edge flag.
        c.setPosition(getPosition());
        c.onEdge = onEdge;
        if (holes != null) {
            c.holes = new ContourRoi[holes.length];
            for (int i = 0; i < holes.length; i++) {
                // Holes move with the outline, by the same offset and factor.
                c.holes[i] = holes[i].transform(dx, dy, factor);
            }
        }
        return c;
    }

    public int getHolesCount() {
        return holes != null ? holes.length : 0;
    }
}
