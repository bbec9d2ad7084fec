/*
 * Derives one pole of a shape from its outline and a path running toward that end, and keeps three
 * landmark points plus the pole polygon. The constructor calls getPoleAxes to walk the path until
 * a mode-specific stopping rule fires, which gives a short longitudinal axis and the transversal
 * cut at that point. getPolePolygon then cuts the outline along that transversal. Origin is the
 * cut point on the path, tip is the path's first point, and center is their midpoint. The index is
 * set by callers and only stored.
 */
package iu.ducret.MicrobeJ;

import ij.gui.Overlay;
import ij.gui.Roi;

import java.awt.Color;
import java.io.Serializable;

public class Pole implements Serializable {

    private int index;
    /**
     * Pole polygon; null when built in MODE_BASIC, and an empty polygon when the outline cannot be
     * cut.
     */
    private final DoublePolygon pPole;
    public final FloatPoint origin;
    public final FloatPoint center;
    public final FloatPoint tip;

    public static final int MODE_BASIC = -1;
    public static final int MODE_WIDTH = 0;
    public static final int MODE_EQUIDISTANT = 1;
    public static final int MODE_ADVANCED = 2;

    /**
     * Default sampling step for the path, used by the short constructor and whenever a
     * non-positive resolution is passed.
     */
    public static final double RESOLUTION = .5;

    public static final String[] MODE_NAME = new String[]{"Default","Equidistant"};

    public Pole(DoublePolygon outline, DoublePolygon pole, int mode, double width) {
        this(outline, pole, mode, width, RESOLUTION);
    }

    public Pole(DoublePolygon outline, DoublePolygon pole, int mode, double width, double resolution) {
        DoublePolygon[] axes = getPoleAxes(mode, outline, pole,width, (resolution <= 0) ? RESOLUTION : resolution);
        // With fewer than two axis points there are no landmarks, so all three points fall back to
        // the FloatPoint default.
        if (axes[0] != null && axes[0].npoints > 1) {
            origin = new FloatPoint(axes[0].xpoints[0], axes[0].ypoints[0]);
            tip = new FloatPoint(axes[0].xpoints[axes[0].npoints - 1], axes[0].ypoints[axes[0].npoints - 1]);
            center = new FloatPoint( (origin.x + tip.x) / 2, (origin.y + tip.y) / 2);
        } else {
            tip = new FloatPoint();
            origin = new FloatPoint();
            center = new FloatPoint();
        }
        // MODE_BASIC skips the outline split entirely, so getPolygon and getRoi return null.
        pPole = (mode != MODE_BASIC) ? getPolePolygon(outline, axes) : null;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public DoublePolygon getPolygon() {
        return pPole;
    }

    public Roi getRoi() {
        final DoublePolygon p = getPolygon();
        return (p != null) ? p.getRoi() : null;
    }

    /**
     * Needs pPole, so it cannot be used on a MODE_BASIC pole. With split, the polygon is drawn as
     * a polyline plus a separate straight segment joining its two ends; otherwise the polygon is
     * added as one Roi.
     */
    public void setToOverlay(Overlay overlay, Color color, double width, boolean split) {
        if (split) {
            DoublePolygon straightPole = pPole.duplicate(Roi.POLYLINE);
            straightPole.resize(-1);
            overlay.add(straightPole.getRoi("", color, width, true));
            DoublePolygon edge = new DoublePolygon(Roi.POLYLINE);
            edge.addPoint(straightPole, 0);
            edge.addPoint(straightPole, straightPole.npoints - 1);
            overlay.add(edge.getRoi("", color, width, false));
        } else {
            overlay.add(pPole.getRoi("", color, width, false));
        }
    }

    /**
     * Returns {longitudinal axis, transversal axis}. Both stay null if the outline is missing, the
     * path has two or fewer points, or no sampled point meets the stopping rule.
     */
    public static DoublePolygon[] getPoleAxes(int mode, DoublePolygon outline, DoublePolygon pole, double poleWidth, double resolution) {
        DoublePolygon[] axes = new DoublePolygon[2];
        if (outline == null || pole.npoints <= 2) {
            return axes;
        }
        DoublePolygon resolvedAxis;
        // A path longer than twice the pole width is cut to its first half plus one point, so the
        // walk stays near the first end; e.g. 11 points gives sub(0, 7).
        if(pole.getLength()>2*poleWidth)
        {
            resolvedAxis = pole.sub(0, (int) Math.ceil(pole.npoints / 2d) + 1);
        }else{
            resolvedAxis = pole.duplicate();
        }
        resolvedAxis.interpolate(resolution);
        // acc is the arc length walked from the path start to point i.
        double acc = 0;
        for (int i = 1; i < resolvedAxis.npoints; i++) {
            acc += Geometry.getDist(resolvedAxis.xpoints[i], resolvedAxis.ypoints[i], resolvedAxis.xpoints[i - 1], resolvedAxis.ypoints[i - 1]);
            final DoublePolygon transversalAxis = Axis.getTransversalAxis(i, resolvedAxis, outline);
            // Only a three-point transversal gives a usable width; any other result counts as NaN.
            final double axisLength = (transversalAxis.npoints == 3) ? transversalAxis.getLength(true) : Double.NaN;
            boolean isPole;
            // Equidistant stops once the walked distance reaches half the local width, or the
            // width reaches poleWidth, and never while the width is unknown. Every other mode
            // stops at half of poleWidth or at a wide enough section; e.g. with poleWidth 1 and
            // points 0.5 apart it stops at i = 1, because acc = 0.5.
            switch (mode) {
                case MODE_EQUIDISTANT: {
                    isPole = !Double.isNaN(axisLength) && (acc >= axisLength / 2 || axisLength >= poleWidth);
                    break;
                }
                default: {
                    isPole = acc >= poleWidth / 2 || (!Double.isNaN(axisLength) && axisLength >= poleWidth);
                    break;
                }
            }
            if (isPole) {
                // Reversed so the axis runs from the cut point back to the path start, which makes
                // that start the tip.
                axes[0] = resolvedAxis.sub(0, i);
                axes[0].reverse();
                axes[1] = transversalAxis.duplicate();
                break;
            }
        }
        return axes;
    }

    /**
     * The outline is split at the first end of the transversal, and that piece is then split at
     * the transversal's third point, leaving the pole side and the remainder.
     */
    public static DoublePolygon getPolePolygon(DoublePolygon outline, DoublePolygon[] axes) {
        if (outline == null || outline.npoints <= 0
                || axes == null
                || axes[0] == null || axes[0].npoints <= 0
                || axes[1] == null || axes[1].npoints <= 2) {
            return new DoublePolygon();
        }
        DoublePolygon[] poly = outline.split(axes[1].xpoints[0], axes[1].ypoints[0]);
        if (poly.length > 0 && poly[0].npoints > 0) {
            poly = poly[0].split(axes[1].xpoints[2], axes[1].ypoints[2]);
            if (poly.length > 1) {
                final double x = axes[0].xpoints[axes[0].npoints - 1];
                final double y = axes[0].ypoints[axes[0].npoints - 1];
                // Keeps the piece whose farthest vertex is closer to the tip, which is the pole
                // side; on a tie poly[0] is kept.
                final DoublePolygon polePolygon = (poly[0].getMaxDist(x, y)> poly[1].getMaxDist(x, y)) ? poly[1] : poly[0];
                // Adds the transversal's middle point, so the polygon closes across the cut.
                polePolygon.addPoint(axes[1].xpoints[1], axes[1].ypoints[1]);
                polePolygon.setType(Roi.POLYGON);
                return polePolygon;
            }
        }
        return new DoublePolygon();
    }

    /**
     * Each distance method returns NaN when its reference point has NaN coordinates, and the Pole
     * overload also returns NaN when p is null.
     */
    public double getDistWith(double x, double y) {
        if (!Double.isNaN(origin.x) && !Double.isNaN(origin.y)) {
            return Geometry.getDist(x, y, origin.x, origin.y);
        }
        return Double.NaN;
    }
    
    public double getCenterDistWith(double x, double y) {
        if (!Double.isNaN(center.x) && !Double.isNaN(center.y)) {
            return Geometry.getDist(x, y, center.x, center.y);
        }
        return Double.NaN;
    }
    
    public double getCenterDistWith(Pole p) {
        if (!Double.isNaN(center.x) && !Double.isNaN(center.y) && p != null) {
            return Geometry.getDist(p.center.x, p.center.y, center.x, center.y);
        }
        return Double.NaN;
    }
    
    public double getTipDistWith(double x, double y) {
        if (!Double.isNaN(tip.x) && !Double.isNaN(tip.y)) {
            return Geometry.getDist(x, y, tip.x, tip.y);
        }
        return Double.NaN;
    }
}
