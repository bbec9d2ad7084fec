package iu.ducret.MicrobeJ;

import ij.gui.Roi;

/**
 * A detected object held by the particle lists.
 */
public class Particle extends Boundary {

    public Particle(String name, Roi roi, int position, Parameter parameter) {
        super(name, roi, position, parameter);
    }

    /**
     * True when the particle has an axis along which other particles are placed.
     */
    public boolean isRelevant() {
        return getSkeleton() != null;
    }

    /**
     * The link from this particle's center to (x, y), a single point when they meet.
     */
    public DoublePolygon getLinkPolygon(double x, double y) {
        DoublePolygon link = new DoublePolygon();
        link.addPoint(getX(), getY());
        if (x != getX() || y != getY()) link.addPoint(x, y);
        return link;
    }

    /**
     * The link from this particle's center to the nearest point of the segment (x1, y1)-(x2, y2).
     */
    public DoublePolygon getLinkPolygon(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
        double t = len2 > 0 ? Math.max(0, Math.min(1, ((getX() - x1) * dx + (getY() - y1) * dy) / len2)) : 0;
        return getLinkPolygon(x1 + t * dx, y1 + t * dy);
    }
}
