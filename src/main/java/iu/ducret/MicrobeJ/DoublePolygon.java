package iu.ducret.MicrobeJ;

import ij.gui.Line;
import ij.gui.OvalRoi;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.ShapeRoi;
import ij.process.FloatPolygon;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A polygon or polyline with double coordinates. Its type is an ImageJ Roi type: a line type
 * (Roi.POLYLINE, LINE, FREELINE, ANGLE) or POINT makes it open, any other type closed. Ranges
 * given as (start, end) take the points start to end - 1.
 */
public class DoublePolygon implements Serializable {

    /**
     * The arrays may be longer than npoints; only the first npoints entries are points.
     */
    public double[] xpoints = new double[0];
    public double[] ypoints = new double[0];
    public int npoints;
    private int type;

    public DoublePolygon() {
        this(Roi.POLYLINE);
    }

    public DoublePolygon(int type) {
        this.type = type;
    }

    public DoublePolygon(Roi roi) {
        this(roi, roi.getType());
    }

    /**
     * A line roi gives its two end points, whatever its width.
     */
    public DoublePolygon(Roi roi, int type) {
        this(roi instanceof Line ? ((Line) roi).getFloatPoints() : roi.getFloatPolygon(), type);
    }

    public DoublePolygon(FloatPolygon p) {
        this(p, Roi.POLYGON);
    }

    public DoublePolygon(FloatPolygon p, int type) {
        this(type);
        for (int i = 0; i < p.npoints; i++) {
            addPoint(p.xpoints[i], p.ypoints[i]);
        }
    }

    public final void addPoint(double x, double y) {
        if (npoints == xpoints.length) {
            // Capacity doubles, starting at 8, so adding n points costs O(n) copies in all.
            xpoints = Arrays.copyOf(xpoints, Math.max(8, 2 * npoints));
            // Both arrays keep the same length, so x and y stay paired.
            ypoints = Arrays.copyOf(ypoints, xpoints.length);
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
    }

    public void addPoint(DoublePolygon p, int index) {
        addPoint(p.xpoints[index], p.ypoints[index]);
    }

    public void setType(int type) {
        this.type = type;
    }

    private boolean isClosed() {
        // Line types and POINT make the polygon open; every other type closes it.
        return type != Roi.POLYLINE && type != Roi.LINE && type != Roi.FREELINE && type != Roi.ANGLE && type != Roi.POINT;
    }

    public DoublePolygon duplicate() {
        return duplicate(type);
    }

    public DoublePolygon duplicate(int type) {
        return sub(0, npoints, type);
    }

    public DoublePolygon sub(int start, int end) {
        return sub(start, end, type);
    }

    private DoublePolygon sub(int start, int end, int type) {
        DoublePolygon p = new DoublePolygon(type);
        for (int i = start; i < end; i++) {
            p.addPoint(xpoints[i], ypoints[i]);
        }
        return p;
    }

    /**
     * Takes p's arrays without copying; it is called only with polygons just built inside this
     * class.
     */
    private void set(DoublePolygon p) {
        xpoints = p.xpoints;
        ypoints = p.ypoints;
        npoints = p.npoints;
    }

    public FloatPoint getFirst() {
        // An empty polygon gives a default FloatPoint.
        return npoints > 0 ? new FloatPoint(xpoints[0], ypoints[0]) : new FloatPoint();
    }

    public void setFirst(FloatPoint p) {
        if (npoints > 0) {
            xpoints[0] = p.x;
            ypoints[0] = p.y;
        }
    }

    public void reverse() {
        for (int i = 0, j = npoints - 1; i < j; i++, j--) {
            final double x = xpoints[i], y = ypoints[i];
            xpoints[i] = xpoints[j];
            ypoints[i] = ypoints[j];
            xpoints[j] = x;
            ypoints[j] = y;
        }
    }

    private double getDist(int i, int j) {
        return Geometry.getDist(xpoints[i], ypoints[i], xpoints[j], ypoints[j]);
    }

    /**
     * The length of the open path through the points start to end - 1.
     */
    public double getLength(int start, int end) {
        double length = 0;
        for (int i = start + 1; i < end; i++) {
            length += getDist(i - 1, i);
        }
        return length;
    }

    /**
     * The open length, or with the closing segment back to the first point when open is false.
     */
    public double getLength(boolean open) {
        // The closing segment is added only when closed and there are at least 2 points. The unit
        // square is 3 long open and 4 long closed.
        return getLength(0, npoints) + (!open && npoints > 1 ? getDist(npoints - 1, 0) : 0);
    }

    public double getLength() {
        return getLength(!isClosed());
    }

    public double getPerimeter() {
        return getLength(false);
    }

    public double getMaxDist(double x, double y) {
        double max = 0;
        for (int i = 0; i < npoints; i++) {
            max = Math.max(max, Geometry.getDist(xpoints[i], ypoints[i], x, y));
        }
        return max;
    }

    /**
     * Twice the signed area (shoelace); positive when the points turn counter-clockwise in x-right,
     * y-up axes.
     */
    private double getSignedArea2() {
        double a = 0;
        for (int i = 0; i < npoints; i++) {
            // j wraps to 0, which closes the polygon. The unit square (0,0),(1,0),(1,1),(0,1)
            // gives 2, so its area is 1.
            final int j = (i + 1) % npoints;
            a += xpoints[i] * ypoints[j] - xpoints[j] * ypoints[i];
        }
        return a;
    }

    public double getArea() {
        return Math.abs(getSignedArea2()) / 2;
    }

    /**
     * The centroid of the enclosed area; the mean of the points when that area is 0.
     */
    public FloatPoint getCentroid() {
        final double a2 = getSignedArea2();
        double cx = 0, cy = 0;
        for (int i = 0; i < npoints; i++) {
            final int j = (i + 1) % npoints;
            // With zero area, each point weighs 1 and the result is the mean of the points; an
            // empty polygon gives NaN.
            final double c = a2 != 0 ? xpoints[i] * ypoints[j] - xpoints[j] * ypoints[i] : 1;
            cx += a2 != 0 ? (xpoints[i] + xpoints[j]) * c : xpoints[i];
            cy += a2 != 0 ? (ypoints[i] + ypoints[j]) * c : ypoints[i];
        }
        // 3·a2 is six times the signed area; the sign cancels with the sums above.
        final double d = a2 != 0 ? 3 * a2 : npoints;
        return new FloatPoint(cx / d, cy / d);
    }

    /**
     * 4π·area/perimeter², 1 for a circle and at most 1, as ImageJ measures it.
     */
    public double getCircularity() {
        final double perimeter = getPerimeter();
        return perimeter > 0 ? Math.min(1, 4 * Math.PI * getArea() / (perimeter * perimeter)) : 0;
    }

    /**
     * Resamples the path every step along its length from the first point. An open path keeps its
     * last point; a closed one runs on along its closing segment.
     */
    public void interpolate(double step) {
        if (npoints < 2) {
            return;
        }
        final boolean closed = isClosed();
        // For a closed path, the total includes the closing segment.
        final double total = getLength(!closed);
        DoublePolygon p = new DoublePolygon(type);
        double acc = 0, pos = 0;
        // A closed path also walks the closing segment, since j wraps to 0.
        for (int i = 1; i <= (closed ? npoints : npoints - 1); i++) {
            final int j = i % npoints;
            final double seg = getDist(i - 1, j);
            // Stopping just short of the total keeps a closed path from repeating its first point
            // at the end. A closed unit square with step 1 gives points at lengths 0, 1, 2 and 3.
            for (; pos <= acc + seg && pos < total - step * 1e-6; pos += step) {
                // A zero-length segment gives its start point.
                final double t = seg > 0 ? (pos - acc) / seg : 0;
                p.addPoint(xpoints[i - 1] + t * (xpoints[j] - xpoints[i - 1]), ypoints[i - 1] + t * (ypoints[j] - ypoints[i - 1]));
            }
            acc += seg;
        }
        if (!closed) {
            // The exact end point is added, so the last gap of an open path may be shorter than
            // step.
            p.addPoint(this, npoints - 1);
        }
        set(p);
    }

    /**
     * Replaces each point by the mean of the points up to radius on either side; a closed path
     * wraps, an open one keeps its ends and narrows the window near them.
     */
    public void smooth(int radius) {
        final boolean closed = isClosed();
        DoublePolygon p = new DoublePolygon(type);
        for (int i = 0; i < npoints; i++) {
            // A closed path caps the radius at (n - 1) / 2 so no point is counted twice. An open
            // path narrows the window to the points available, so its first and last points have r
            // = 0 and stay put.
            final int r = closed ? Math.min(radius, (npoints - 1) / 2) : Math.min(radius, Math.min(i, npoints - 1 - i));
            double x = 0, y = 0;
            for (int k = i - r; k <= i + r; k++) {
                // The wrap matters only for a closed path; the open radius keeps k within
                // 0..npoints - 1.
                final int j = (k + npoints) % npoints;
                x += xpoints[j];
                y += ypoints[j];
            }
            p.addPoint(x / (2 * r + 1), y / (2 * r + 1));
        }
        set(p);
    }

    /**
     * Moves each point of the closed outline by d along its outward normal (inward when d < 0).
     */
    public void dilate(int d) {
        // The sign follows the winding, so a positive d moves outward whichever way the points
        // turn.
        final double sign = getSignedArea2() >= 0 ? 1 : -1;
        DoublePolygon p = new DoublePolygon(type);
        for (int i = 0; i < npoints; i++) {
            final int prev = (i + npoints - 1) % npoints, next = (i + 1) % npoints;
            // The tangent runs from the previous point to the next; when they coincide, the point
            // is not moved.
            final double tx = xpoints[next] - xpoints[prev], ty = ypoints[next] - ypoints[prev];
            final double norm = Math.sqrt(tx * tx + ty * ty);
            p.addPoint(xpoints[i] + (norm > 0 ? sign * d * ty / norm : 0), ypoints[i] + (norm > 0 ? -sign * d * tx / norm : 0));
        }
        set(p);
    }

    /**
     * Adds n points (n > 0) or removes -n points (n < 0) at the ends chosen by the bits of ends: 1
     * the first, 2 the last. Each added point carries on the end segment by its own length.
     */
    public void resize(int ends, int n) {
        if ((ends & 1) != 0) {
            // The first end is done by reversing, changing the last end and reversing back.
            reverse();
            resize(2, n);
            reverse();
        }
        if ((ends & 2) != 0) {
            // A negative n drops points but never below 0; a positive n keeps them all.
            npoints = Math.max(0, npoints + Math.min(n, 0));
            // Extending needs at least 2 points; each new point repeats the last step, so
            // (0,0),(1,0) plus 2 points adds (2,0) and (3,0).
            for (int k = 0; k < n && npoints > 1; k++) {
                addPoint(2 * xpoints[npoints - 1] - xpoints[npoints - 2], 2 * ypoints[npoints - 1] - ypoints[npoints - 2]);
            }
        }
    }

    /**
     * Adds n points at the end, or removes -n points from it.
     */
    public void resize(int n) {
        resize(2, n);
    }

    /**
     * Cuts or extends the end so the polygon has n points.
     */
    public void setSize(int n) {
        resize(2, n - npoints);
    }

    /**
     * The orthogonal projection of (x, y) on the nearest segment: {x, y, length along the path to
     * it, distance to it, segment index, 1 if it falls on the path or 0 if it falls on the
     * extension of an open path's first or last segment, whole length}.
     */
    public double[] getProjectionOrthogonal(double x, double y) {
        final boolean closed = isClosed();
        final int nseg = closed ? npoints : npoints - 1;
        double best = Double.POSITIVE_INFINITY, bestT = 0, bestAcc = 0, acc = 0;
        int bestSeg = 0;
        for (int i = 0; i < nseg; i++) {
            final int j = (i + 1) % npoints;
            final double dx = xpoints[j] - xpoints[i], dy = ypoints[j] - ypoints[i];
            final double len2 = dx * dx + dy * dy;
            // t is the position along the segment, 0 at point i and 1 at point j; a zero-length
            // segment gives 0.
            final double t = len2 > 0 ? ((x - xpoints[i]) * dx + (y - ypoints[i]) * dy) / len2 : 0;
            // The clamped t is used for the distance, so a far point is measured to the nearest
            // end of the segment.
            final double tc = Math.max(0, Math.min(1, t));
            final double d = Geometry.getDist(xpoints[i] + tc * dx, ypoints[i] + tc * dy, x, y);
            if (d < best) {
                best = d;
                bestSeg = i;
                bestAcc = acc;
                // an open path runs on beyond its ends
                bestT = (!closed && ((i == 0 && t < 0) || (i == nseg - 1 && t > 1))) ? t : tc;
            }
            // After the loop, acc is the whole length, returned as the last entry.
            acc += Math.sqrt(len2);
        }
        // A single point has no segment, so the loop above finds nothing and it is answered here.
        if (npoints == 1) {
            return new double[]{xpoints[0], ypoints[0], 0, Geometry.getDist(xpoints[0], ypoints[0], x, y), 0, 1, 0};
        }
        final int j = (bestSeg + 1) % npoints;
        final double px = xpoints[bestSeg] + bestT * (xpoints[j] - xpoints[bestSeg]);
        final double py = ypoints[bestSeg] + bestT * (ypoints[j] - ypoints[bestSeg]);
        // Past an open path's first end, bestT < 0, so the length along the path is negative
        // there.
        return new double[]{px, py, bestAcc + bestT * getDist(bestSeg, j), Geometry.getDist(px, py, x, y), bestSeg,
            bestT >= 0 && bestT <= 1 ? 1 : 0, acc};
    }

    public FloatPolygon getFloatPolygon() {
        return new FloatPolygon(Geometry.toFloat(Arrays.copyOf(xpoints, npoints)), Geometry.toFloat(Arrays.copyOf(ypoints, npoints)), npoints);
    }

    public boolean contains(double x, double y) {
        return getFloatPolygon().contains(x, y);
    }

    /**
     * True when the areas of this polygon and of the roi share some part.
     */
    public boolean overlaps(Roi roi) {
        // The intersection has empty bounds exactly when the two areas share nothing.
        return !new ShapeRoi(getRoi()).and(new ShapeRoi(roi)).getBounds().isEmpty();
    }

    public static FloatPolygon getOvalPolygon(double x, double y, double width, double height) {
        return new OvalRoi(x, y, width, height).getFloatPolygon();
    }

    public Roi getRoi() {
        return new PolygonRoi(getFloatPolygon(), isClosed() ? Roi.POLYGON : Roi.POLYLINE);
    }

    public Roi getRoi(String name, int position, Color color) {
        Roi roi = getRoi();
        roi.setName(name);
        roi.setPosition(position);
        roi.setStrokeColor(color);
        return roi;
    }

    /**
     * With splineFit, the roi is drawn as a spline through the points.
     */
    public Roi getRoi(String name, Color color, double width, boolean splineFit) {
        PolygonRoi roi = (PolygonRoi) getRoi();
        roi.setName(name);
        roi.setStrokeColor(color);
        roi.setStrokeWidth(width);
        if (splineFit) {
            roi.fitSpline();
        }
        return roi;
    }

    public void addPoint(FloatPoint p) {
        addPoint(p.x, p.y);
    }

    /**
     * The point at the fraction r of the length from the first point.
     */
    public FloatPoint getPointRelative(double r) {
        double target = r * getLength(0, npoints), acc = 0;
        for (int i = 1; i < npoints; i++) {
            final double d = getDist(i - 1, i);
            if (acc + d >= target && d > 0) {
                final double t = (target - acc) / d;
                return new FloatPoint(xpoints[i - 1] + t * (xpoints[i] - xpoints[i - 1]), ypoints[i - 1] + t * (ypoints[i] - ypoints[i - 1]));
            }
            acc += d;
        }
        return npoints > 0 ? new FloatPoint(xpoints[npoints - 1], ypoints[npoints - 1]) : new FloatPoint();
    }

    /**
     * Opens the path at (x, y) projected on it: a closed polygon gives one polyline from that
     * point round to it again, an open one the two polylines before and after it.
     */
    public DoublePolygon[] split(double x, double y) {
        if (npoints < 2) {
            return new DoublePolygon[0];
        }
        final double[] p = getProjectionOrthogonal(x, y);
        final int seg = (int) p[4];
        double px = p[0], py = p[1];
        if (p[5] == 0) {
            // A projection off an open end snaps to that end point.
            final int end = p[2] <= 0 ? 0 : npoints - 1;
            px = xpoints[end];
            py = ypoints[end];
        }
        DoublePolygon a = new DoublePolygon(Roi.POLYLINE);
        a.addPoint(px, py);
        if (isClosed()) {
            // k = 1..npoints visits every point once, starting after seg and ending at seg, before
            // returning to the projected point.
            for (int k = 1; k <= npoints; k++) {
                a.addPoint(this, (seg + k) % npoints);
            }
            a.addPoint(px, py);
            return new DoublePolygon[]{a};
        }
        // b holds points 0..seg then the projected point; a holds the projected point then seg + 1
        // to the end, so both share the split point.
        DoublePolygon b = sub(0, seg + 1, Roi.POLYLINE);
        b.addPoint(px, py);
        for (int k = seg + 1; k < npoints; k++) {
            a.addPoint(this, k);
        }
        return new DoublePolygon[]{b, a};
    }

    /**
     * Opens the path at point index, as split(x, y) does at that point.
     */
    public DoublePolygon[] split(int index) {
        // An index past the last point gives no pieces.
        return npoints > index ? split(xpoints[index], ypoints[index]) : new DoublePolygon[0];
    }

    /**
     * The two points farthest apart, as a line.
     */
    public DoublePolygon getFeretPolygon() {
        int a = 0, b = 0;
        double max = -1;
        // All pairs are compared, O(n²); on ties the first pair found is kept.
        for (int i = 0; i < npoints; i++) {
            for (int j = i + 1; j < npoints; j++) {
                final double d = getDist(i, j);
                if (d > max) {
                    max = d;
                    a = i;
                    b = j;
                }
            }
        }
        DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
        if (npoints > 0) {
            p.addPoint(this, a);
            p.addPoint(this, b);
        }
        return p;
    }

    /**
     * At each point, the turn between the directions from the point size steps back and to the
     * point size steps on, over the mean of the two distances (radians per pixel), positive when
     * turning from x towards y. A closed path wraps; an open one stops the steps at its ends.
     */
    public double[] getSignedCurvature(int size, boolean closed) {
        double[] c = new double[npoints];
        for (int i = 0; i < npoints; i++) {
            // The double modulo keeps i - size in range when it is negative.
            final int a = closed ? ((i - size) % npoints + npoints) % npoints : Math.max(0, i - size);
            final int b = closed ? (i + size) % npoints : Math.min(npoints - 1, i + size);
            final double d = (getDist(a, i) + getDist(i, b)) / 2;
            final double ax = xpoints[i] - xpoints[a], ay = ypoints[i] - ypoints[a];
            final double bx = xpoints[b] - xpoints[i], by = ypoints[b] - ypoints[i];
            // atan2(cross, dot) is the signed turn in (-π, π]. A right-angle turn with steps of
            // length 1 gives π/2 ≈ 1.571.
            c[i] = d > 0 ? Math.atan2(ax * by - ay * bx, ax * bx + ay * by) / d : 0;
        }
        return c;
    }

    public boolean overlaps(DoublePolygon p) {
        return p != null && overlaps(p.getRoi());
    }

    /**
     * {area shared with p, its fraction of this area, its fraction of the area of p}.
     */
    public double[] getOverlapArea(DoublePolygon p) {
        double shared = 0;
        // The intersection may come in several pieces; their areas are summed.
        for (Roi r : new ShapeRoi(getRoi()).and(new ShapeRoi(p.getRoi())).getRois()) {
            shared += new DoublePolygon(r).getArea();
        }
        return new double[]{shared, shared / getArea(), shared / p.getArea()};
    }

    /**
     * True when r1, grown by d on every side, meets r2.
     */
    public static boolean overlaps(java.awt.Rectangle r1, java.awt.Rectangle r2, int d) {
        // r1 is grown by d on all four sides before the test.
        return r1 != null && r2 != null && new java.awt.Rectangle(r1.x - d, r1.y - d, r1.width + 2 * d, r1.height + 2 * d).intersects(r2);
    }

    /**
     * True when the area of this polygon shares some part with the rectangle (x1, y1)-(x2, y2).
     */
    public boolean overlaps(double x1, double y1, double x2, double y2) {
        // (x1, y1) is taken as the top-left corner; the width and height are the differences.
        return overlaps(new Roi(x1, y1, x2 - x1, y2 - y1));
    }
}
