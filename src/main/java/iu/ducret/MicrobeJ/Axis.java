package iu.ducret.MicrobeJ;

import ij.gui.Roi;

import java.io.Serializable;

/**
 * The medial axis of one outline, running from the tip of pole 1 to the tip of pole 2, with its
 * poles, sides and widths. Side 1 lies where the cross product of the axis direction and the
 * offset is positive, or on the other side once the sides are flipped. Lengths are in pixels.
 */
public class Axis implements Serializable {

    /**
     * The step, in pixels, at which a line axis is resampled, so widths and nearest vertices are
     * found about every pixel.
     */
    public static final double RESOLUTION = 1;
    private final Boundary parent;
    private final DoublePolygon outline;
    private DoublePolygon axis;
    private DoublePolygon core;
    private DoublePolygon[] sides;
    private Pole[] poles;
    private FloatPoint center;
    private double width;
    private boolean statusPoint;
    private int sideSign = 1;

    /**
     * A medial line of fewer than two distinct points makes a point axis at its first point, or
     * at the outline centroid, with the mean distance to the outline as half width.
     */
    public Axis(Boundary parent, DoublePolygon outline, DoublePolygon medial) {
        this.parent = parent;
        this.outline = outline;
        axis = new DoublePolygon(Roi.POLYLINE);
        for (int i = 0; medial != null && i < medial.npoints; i++) {
            axis.addPoint(medial.xpoints[i], medial.ypoints[i]);
        }
        // For example, two identical points have length 0 and make a point axis.
        statusPoint = axis.npoints < 2 || axis.getLength() <= 0;
        if (statusPoint) {
            FloatPoint c = axis.npoints > 0 ? new FloatPoint(axis.xpoints[0], axis.ypoints[0]) : outline.getCentroid();
            axis = new DoublePolygon(Roi.POLYLINE);
            axis.addPoint(c.x, c.y);
            double r = 0;
            for (int i = 0; i < outline.npoints; i++) {
                // Each term is divided by npoints as it is added, so r ends as the mean distance
                // from c to the outline.
                r += Geometry.getDist(c.x, c.y, outline.xpoints[i], outline.ypoints[i]) / outline.npoints;
            }
            // For example, a circular outline of radius 3 around c gives width 6.
            width = 2 * r;
            core = axis.duplicate();
            // A point axis has no poles, and both sides are the whole outline.
            poles = new Pole[0];
            sides = new DoublePolygon[]{outline.duplicate(), outline.duplicate()};
            center = c;
        } else {
            // The resampling comes first, so the widths below are read at every pixel.
            axis.interpolate(RESOLUTION);
            // The width has to be set before setPoles, because each Pole is built with it.
            width = getMidWidth();
            setPoles();
        }
    }

    /**
     * The median of the widths over the middle half of the axis, where rods and crescents are
     * widest and the caps do not count.
     */
    private double getMidWidth() {
        double[] w = getWidths(outline, axis, null);
        int n = w.length;
        // The middle half runs from index n/4 to 3n/4. For n = 8 that is indices 2 to 5. The max
        // keeps at least one entry, so n = 1 or 2 gives index 0.
        double[] mid = java.util.Arrays.copyOfRange(w, n / 4, Math.max(n / 4 + 1, 3 * n / 4));
        mid = Geometry.removeNullValues(mid);
        java.util.Arrays.sort(mid);
        // This takes the upper of the two middle values when the count is even, and gives 0 when
        // no width is left.
        return mid.length > 0 ? mid[mid.length / 2] : 0;
    }

    /**
     * Builds the two poles walking in from each tip, the core between their origins, the sides
     * and the center; called again whenever the direction changes.
     */
    private void setPoles() {
        DoublePolygon reversed = axis.duplicate();
        reversed.reverse();
        // The second pole walks the reversed axis, so each pole is found from its own tip.
        poles = new Pole[]{new Pole(outline, axis, Pole.MODE_WIDTH, width), new Pole(outline, reversed, Pole.MODE_WIDTH, width)};
        poles[0].setIndex(0);
        poles[1].setIndex(1);
        // A pole without an origin (NaN) falls back to its tip, index 0 or the last index.
        int a = Double.isNaN(poles[0].origin.x) ? 0 : getNearestIndex(poles[0].origin.x, poles[0].origin.y);
        int b = Double.isNaN(poles[1].origin.x) ? axis.npoints - 1 : getNearestIndex(poles[1].origin.x, poles[1].origin.y);
        // When the pole origins meet or cross, the core is the single vertex midway between them.
        // For example, a = 10 and b = 8 give index 9.
        if (b > a) {
            core = axis.sub(a, b + 1);
        } else {
            core = new DoublePolygon(Roi.POLYLINE);
            core.addPoint(axis.xpoints[(a + b) / 2], axis.ypoints[(a + b) / 2]);
        }
        // The center sits at half the axis arc length, not at the middle of the core.
        double[] half = getPointAt(axis, axis.getLength() / 2);
        center = new FloatPoint(half[0], half[1]);
        // The sides are rebuilt last, because which piece is side 1 depends on the direction just
        // set.
        setSides();
    }

    /**
     * Cuts the outline at the vertices nearest to the two tips, runs both pieces from pole 1 to
     * pole 2 and puts the piece on the positive side first.
     */
    private void setSides() {
        int n = outline.npoints;
        int i1 = getNearestIndex(outline, axis.xpoints[0], axis.ypoints[0]);
        int i2 = getNearestIndex(outline, axis.xpoints[axis.npoints - 1], axis.ypoints[axis.npoints - 1]);
        DoublePolygon s1 = new DoublePolygon(Roi.POLYLINE);
        DoublePolygon s2 = new DoublePolygon(Roi.POLYLINE);
        // This walks forward from i1 to i2, wrapping past the end. The loop below walks backward,
        // so both pieces hold both cut vertices. When i1 == i2 each piece is a single point.
        for (int i = i1; ; i = (i + 1) % n) {
            s1.addPoint(outline.xpoints[i], outline.ypoints[i]);
            if (i == i2 || n == 0) {
                break;
            }
        }
        for (int i = i1; ; i = (i - 1 + n) % n) {
            s2.addPoint(outline.xpoints[i], outline.ypoints[i]);
            if (i == i2 || n == 0) {
                break;
            }
        }
        int m = s1.npoints / 2;
        // Only the middle vertex of s1 decides which piece lies on the positive side.
        boolean first = s1.npoints > 0 && getSide(s1.xpoints[m], s1.ypoints[m]) > 0;
        sides = first ? new DoublePolygon[]{s1, s2} : new DoublePolygon[]{s2, s1};
    }

    /**
     * The sign of the cross product between the axis direction at the vertex nearest (x, y) and
     * the offset from that vertex; 1 when the point is on the axis.
     */
    private int getSide(double x, double y) {
        int i = getNearestIndex(x, y);
        double[] t = getTangent(axis, i);
        // For example, tangent (1, 0) and offset (0, 1) give cross 1, which is side 1.
        double cross = t[0] * (y - axis.ypoints[i]) - t[1] * (x - axis.xpoints[i]);
        // A point on the axis line, with cross 0, counts as positive.
        return cross < 0 ? -1 : 1;
    }

    /**
     * The unit direction of line at vertex i, from its neighbours; {0, 0} for a single point.
     */
    private static double[] getTangent(DoublePolygon line, int i) {
        // This is a central difference inside the line and a one-sided difference at its ends.
        int a = Math.max(0, i - 1), b = Math.min(line.npoints - 1, i + 1);
        double dx = line.xpoints[b] - line.xpoints[a], dy = line.ypoints[b] - line.ypoints[a];
        double d = Math.sqrt(dx * dx + dy * dy);
        return d > 0 ? new double[]{dx / d, dy / d} : new double[]{0, 0};
    }

    public int getNearestIndex(double x, double y) {
        return getNearestIndex(axis, x, y);
    }

    private static int getNearestIndex(DoublePolygon p, double x, double y) {
        int index = 0;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < p.npoints; i++) {
            // Squared distances are enough to compare. The first vertex wins a tie, and an empty
            // polygon gives 0.
            double d = (p.xpoints[i] - x) * (p.xpoints[i] - x) + (p.ypoints[i] - y) * (p.ypoints[i] - y);
            if (d < min) {
                min = d;
                index = i;
            }
        }
        return index;
    }

    /**
     * The point at arc length s along line, clamped to its ends.
     */
    private static double[] getPointAt(DoublePolygon line, double s) {
        double acc = 0;
        for (int i = 1; i < line.npoints; i++) {
            double d = Geometry.getDist(line.xpoints[i - 1], line.ypoints[i - 1], line.xpoints[i], line.ypoints[i]);
            // Zero-length segments are skipped. s below 0 is clamped to the first point, and s
            // past the length falls through to the last point.
            if (acc + d >= s && d > 0) {
                double f = Math.max(0, (s - acc) / d);
                return new double[]{line.xpoints[i - 1] + f * (line.xpoints[i] - line.xpoints[i - 1]), line.ypoints[i - 1] + f * (line.ypoints[i] - line.ypoints[i - 1])};
            }
            acc += d;
        }
        int n = line.npoints - 1;
        return new double[]{line.xpoints[n], line.ypoints[n]};
    }

    /**
     * The distance from (x0, y0) along the ray through (dx, dy) to the first crossing with the
     * closed outline, or NaN when the ray leaves without crossing it.
     */
    public static double getRayDist(DoublePolygon outline, double x0, double y0, double dx, double dy) {
        double best = Double.NaN;
        int n = outline.npoints;
        for (int i = 0; i < n; i++) {
            double ax = outline.xpoints[i], ay = outline.ypoints[i];
            double bx = outline.xpoints[(i + 1) % n] - ax, by = outline.ypoints[(i + 1) % n] - ay;
            // An edge parallel to the ray (den 0) never counts as a crossing.
            double den = dx * by - dy * bx;
            if (den == 0) {
                continue;
            }
            // t is the distance along the ray in units of (dx, dy), and u is the place on the
            // edge, from 0 to 1. For example, from (0, 0) along (1, 0), the edge (2, -1) to (2, 1)
            // gives den 2, t 2 and u 0.5.
            double t = ((ax - x0) * by - (ay - y0) * bx) / den;
            double u = ((ax - x0) * dy - (ay - y0) * dx) / den;
            // t > 1e-9 ignores a crossing at the start point itself. !(t >= best) is true while
            // best is NaN, so the first crossing found is taken before the nearest one is kept.
            if (t > 1e-9 && u >= 0 && u <= 1 && !(t >= best)) {
                best = t;
            }
        }
        return best;
    }

    /**
     * The line across the outline through vertex i of line, perpendicular to it: {positive side
     * crossing, vertex, negative side crossing}. A side that the ray never crosses is left out,
     * so only a three-point result spans the whole width.
     */
    public static DoublePolygon getTransversalAxis(int i, DoublePolygon line, DoublePolygon outline) {
        DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
        double[] t = getTangent(line, i);
        if (t[0] == 0 && t[1] == 0) {
            return p;
        }
        double x = line.xpoints[i], y = line.ypoints[i];
        // d1 is along the tangent turned +90 degrees and d2 along the opposite way. The d1
        // crossing is added first.
        double d1 = getRayDist(outline, x, y, -t[1], t[0]);
        double d2 = getRayDist(outline, x, y, t[1], -t[0]);
        if (!Double.isNaN(d1)) {
            p.addPoint(x - t[1] * d1, y + t[0] * d1);
        }
        p.addPoint(x, y);
        if (!Double.isNaN(d2)) {
            p.addPoint(x + t[1] * d2, y - t[0] * d2);
        }
        return p;
    }

    /**
     * The transversal line at vertex i of this axis, starting on side 1.
     */
    public DoublePolygon getTransversalAxis(int i) {
        DoublePolygon p = getTransversalAxis(Math.max(0, Math.min(axis.npoints - 1, i)), axis, outline);
        // The line is reversed once the sides are flipped, so its first point stays on side 1.
        if (sideSign < 0) {
            p.reverse();
        }
        return p;
    }

    public DoublePolygon getTransversalAxis(double x, double y) {
        return getTransversalAxis(getNearestIndex(x, y));
    }

    /**
     * The band of the outline between the transversal lines at vertices s and k of line, closed
     * through the side-1 crossings out and the side-2 crossings back.
     */
    public DoublePolygon getTransversalSection(int s, int k, DoublePolygon line) {
        DoublePolygon p = new DoublePolygon(Roi.POLYGON);
        for (int j = s; j <= k && j < line.npoints; j++) {
            DoublePolygon t = getTransversalAxis(j, line, outline);
            // Only vertices whose line crosses both sides add a corner, so the band can have fewer
            // corners than vertices.
            if (t.npoints == 3) {
                p.addPoint(t.xpoints[0], t.ypoints[0]);
            }
        }
        // The band comes back along side 2 in reverse, so the polygon closes without crossing
        // itself.
        for (int j = Math.min(k, line.npoints - 1); j >= s; j--) {
            DoublePolygon t = getTransversalAxis(j, line, outline);
            if (t.npoints == 3) {
                p.addPoint(t.xpoints[2], t.ypoints[2]);
            }
        }
        return p;
    }

    /**
     * The full width across outline at each vertex of line, calibrated when calibration is not
     * null; NaN where the transversal line does not cross both sides.
     */
    public static double[] getWidths(DoublePolygon outline, DoublePolygon line, ImCalibration calibration) {
        double[] w = new double[line.npoints];
        for (int i = 0; i < w.length; i++) {
            DoublePolygon t = getTransversalAxis(i, line, outline);
            w[i] = t.npoints == 3 ? t.getLength() : Double.NaN;
            w[i] = calibration != null ? calibration.getDistance(w[i]) : w[i];
        }
        return w;
    }

    public double[] getWidths(DoublePolygon line, ImCalibration calibration) {
        return getWidths(outline, line, calibration);
    }

    public double[] getWidths(DoublePolygon line) {
        return getWidths(outline, line, getCalibration());
    }

    /**
     * The distance from (x0, y0) to the outline along the ray towards (x, y), signed by the side
     * of the axis the ray points to; a ray of zero length goes towards side 1.
     */
    public double getDistFromBoundary(double x0, double y0, double x, double y) {
        double dx = x - x0, dy = y - y0;
        double d = Math.sqrt(dx * dx + dy * dy);
        int i = getNearestIndex(x0, y0);
        double[] t = getTangent(axis, i);
        if (d == 0) {
            // A zero-length ray is pointed at side 1, with sideSign taken into account.
            dx = -t[1] * sideSign;
            dy = t[0] * sideSign;
            d = 1;
        }
        double cross = t[0] * dy - t[1] * dx;
        // The sign is multiplied by sideSign, so it follows flipSides.
        int sign = (cross < 0 ? -1 : 1) * sideSign;
        return sign * getRayDist(outline, x0, y0, dx / d, dy / d);
    }

    /**
     * Gives the profile divided by its largest value when method is not 0, and the values as
     * they are otherwise.
     */
    public double[] getProfile(double[] profile, int method) {
        if (method == 0) {
            return profile;
        }
        double max = Geometry.max(profile);
        double[] p = new double[profile.length];
        for (int i = 0; i < p.length; i++) {
            // Each value is divided by the largest, so the largest becomes 1.
            p[i] = profile[i] / max;
        }
        return p;
    }

    /**
     * Maps a fraction of the core (0 at its pole-1 end, 1 at its pole-2 end) to the relative
     * axis coordinate, 1 at pole 1 and -1 at pole 2.
     */
    public double getXrel(double r) {
        // For example, r = 0 gives 1, r = 0.5 gives 0 and r = 1 gives -1.
        return 1 - 2 * r;
    }

    /**
     * The outline drawn at ratio times the distance of each vertex from the core, pushed out by
     * offset pixels; ratio 1 and offset 0 give the outline as seen from the axis.
     */
    public DoublePolygon getConcentricAxis(double ratio, double offset) {
        DoublePolygon p = new DoublePolygon(Roi.POLYGON);
        for (int i = 0; i < outline.npoints; i++) {
            int j = getNearestIndex(core, outline.xpoints[i], outline.ypoints[i]);
            double cx = core.xpoints[j], cy = core.ypoints[j];
            double dx = outline.xpoints[i] - cx, dy = outline.ypoints[i] - cy;
            double d = Math.sqrt(dx * dx + dy * dy);
            // The new distance from the core is d*ratio + offset. For example, d = 4, ratio 0.5
            // and offset 1 give 3. A vertex lying on the core stays on it.
            double f = d > 0 ? ratio + offset / d : 0;
            p.addPoint(cx + f * dx, cy + f * dy);
        }
        return p;
    }

    /**
     * Slots: 0 the axis, 1 and 2 sides 1 and 2, 6 the transversal line at the center, 13 the
     * core between the pole origins, 14 the straight line from tip to tip; null otherwise.
     */
    public DoublePolygon get(int index) {
        switch (index) {
            case 0:
                return axis;
            case 1:
                // sideSign picks the piece, so flipSides swaps sides 1 and 2 without rebuilding
                // them.
                return sides[sideSign > 0 ? 0 : 1];
            case 2:
                return sides[sideSign > 0 ? 1 : 0];
            case 6:
                return getTransversalAxis(center.x, center.y);
            case 13:
                return core;
            case 14:
                DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
                p.addPoint(axis.xpoints[0], axis.ypoints[0]);
                p.addPoint(axis.xpoints[axis.npoints - 1], axis.ypoints[axis.npoints - 1]);
                return p;
            default:
                return null;
        }
    }

    public Pole getPole(int i) {
        return i >= 0 && i < poles.length ? poles[i] : null;
    }

    /**
     * The pole whose center is nearer (x, y); null for a point axis.
     */
    public Pole getPole(double x, double y) {
        Pole pole = null;
        // The loop gives null when there are no poles.
        for (Pole p : poles) {
            if (pole == null || p.getCenterDistWith(x, y) < pole.getCenterDistWith(x, y)) {
                pole = p;
            }
        }
        return pole;
    }

    /**
     * Swaps the poles by running the axis the other way; the sides follow the new direction.
     */
    public void flipPoles() {
        if (!statusPoint) {
            // Reversing the axis and rebuilding the poles, core, center and sides swaps the poles.
            // A point axis has nothing to flip.
            axis.reverse();
            setPoles();
        }
    }

    public void flipSides() {
        // Only the sign changes. Sides, transversal lines and signed distances read it each time
        // they are asked for.
        sideSign = -sideSign;
    }

    public boolean isStatusPoint() {
        return statusPoint;
    }

    public FloatPoint getCenter() {
        return center;
    }

    public double getWidth() {
        return width;
    }

    public double getLength() {
        // A point axis always has length 0, even though its width is set.
        return statusPoint ? 0 : axis.getLength();
    }

    public Boundary getParent() {
        return parent;
    }

    public ImCalibration getCalibration() {
        return parent.getCalibration();
    }

    public int getChannel() {
        return parent.channel;
    }

    public int getPosition() {
        return parent.position;
    }
}
