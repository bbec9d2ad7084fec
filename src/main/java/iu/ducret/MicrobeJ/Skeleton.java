package iu.ducret.MicrobeJ;

import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.filter.EDM;
import ij.process.ByteProcessor;
import ij.process.FloatPolygon;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The medial axes of one outline. The outline is drawn into a mask at RESOLUTION_SKELETON times
 * its size and thinned; side branches shorter than the local width are pruned, the longest path
 * left becomes the axis and both its ends are carried on to the outline.
 */
public class Skeleton implements Serializable {

    private Boundary boundary;
    private Axis[] axes = new Axis[0];
    private Statistics[][] signals;
    private int poleCount;
    private int junctionCount;

    public void set(Boundary b) {
        boundary = b;
        DoublePolygon outline = b.getPolygon();
        // A polyline is its own axis and always has two poles. Otherwise getMedialAxis sets
        // poleCount again.
        poleCount = b.isPolyLine() ? 2 : 0;
        DoublePolygon medial = b.isPolyLine() ? outline : getMedialAxis(outline);
        axes = new Axis[]{new Axis(b, outline, medial)};
        update();
    }

    /**
     * Rebuilds the given axis, for example the parent's, on this boundary's outline.
     */
    public void set(Boundary b, Axis axis) {
        set(b, new Axis[]{axis});
    }

    public void set(Boundary b, Axis[] axes) {
        boundary = b;
        // Only the line of each given axis (get(0)) is reused. Widths, sides and poles are rebuilt
        // on b's outline. junctionCount is left as it was.
        this.axes = new Axis[axes.length];
        for (int i = 0; i < axes.length; i++) {
            this.axes[i] = new Axis(b, b.getPolygon(), axes[i].get(0));
        }
        poleCount = 2 * axes.length;
        update();
    }

    /**
     * Measures the boundary again, now from its axis, and sets the curvature (the inverse radius
     * of the circle through both tips and the axis middle), the sinuosity (axis length over the
     * tip-to-tip distance) and the angularity (the sharpest turn of the outline, in radians).
     */
    private void update() {
        boundary.setBoundaryProperty(boundary.getRoi());
        Axis axis = getFirst();
        if (axis != null && !axis.isStatusPoint()) {
            DoublePolygon a = axis.get(0);
            int n = a.npoints - 1;
            FloatPoint c = axis.getCenter();
            double d = Geometry.getDist(a.xpoints[0], a.ypoints[0], a.xpoints[n], a.ypoints[n]);
            double d1 = Geometry.getDist(a.xpoints[0], a.ypoints[0], c.x, c.y);
            double d2 = Geometry.getDist(a.xpoints[n], a.ypoints[n], c.x, c.y);
            // area2 is twice the area of the triangle tip, tip, centre, so 2 * area2 / (d * d1 *
            // d2) is the inverse circumradius. Tips (0,0) and (2,0) with centre (1,1) give area2 =
            // 2 and 4 / (2 * 1.414 * 1.414) = 1, a radius of 1.
            double area2 = Math.abs((a.xpoints[n] - a.xpoints[0]) * (c.y - a.ypoints[0]) - (c.x - a.xpoints[0]) * (a.ypoints[n] - a.ypoints[0]));
            // Collinear or coincident points give 0, a straight axis.
            double curvature = d * d1 * d2 > 0 ? 2 * area2 / (d * d1 * d2) : 0;
            boundary.setCurvature(curvature / boundary.getCalibration().getDistance(1.0));
            // Tips that coincide give d = 0, and sinuosity becomes NaN rather than infinity.
            boundary.setSinuosity(d > 0 ? axis.getLength() / d : Double.NaN);
        }
        DoublePolygon outline = boundary.getPolygon();
        if (outline.npoints > 2) {
            // Absolute values are taken, so left and right turns count alike and angularity is the
            // sharpest turn either way.
            double[] angle = outline.getSignedCurvature(2, true);
            for (int i = 0; i < angle.length; i++) {
                angle[i] = Math.abs(angle[i]);
            }
            Stat stat = new Stat(angle);
            boundary.setAngularityStat(stat);
            boundary.setAngularity(stat.max);
        }
        Value shape = boundary.getShapeValue();
        shape.set("curvature", boundary.getCurvature());
        shape.set("sinuosity", boundary.getSinuosity());
        shape.set("angularity", boundary.getAngularity());
    }

    /**
     * The longest path of the thinned mask, in image coordinates, carried on from both ends to
     * the outline; one point for a round outline, none for an outline of fewer than 3 vertices.
     */
    private DoublePolygon getMedialAxis(DoublePolygon outline) {
        DoublePolygon medial = new DoublePolygon(Roi.POLYLINE);
        int n = outline.npoints;
        poleCount = junctionCount = 0;
        if (n < 3) {
            return medial;
        }
        // The mask is drawn s times finer. m adds background on every side so the EDM and the
        // thinning see the shape's edge. An extent of 10 with s = 4 gives w = 40 + 4 + 1 = 45.
        final int s = Boundary.RESOLUTION_SKELETON, m = 2;
        double bx = Double.MAX_VALUE, by = Double.MAX_VALUE, ex = -Double.MAX_VALUE, ey = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            bx = Math.min(bx, outline.xpoints[i]);
            by = Math.min(by, outline.ypoints[i]);
            ex = Math.max(ex, outline.xpoints[i]);
            ey = Math.max(ey, outline.ypoints[i]);
        }
        int w = (int) Math.ceil((ex - bx) * s) + 2 * m + 1, h = (int) Math.ceil((ey - by) * s) + 2 * m + 1;
        float[] fx = new float[n], fy = new float[n];
        for (int i = 0; i < n; i++) {
            fx[i] = (float) ((outline.xpoints[i] - bx) * s + m);
            fy[i] = (float) ((outline.ypoints[i] - by) * s + m);
        }
        ByteProcessor bp = new ByteProcessor(w, h);
        bp.setColor(255);
        bp.fill(new PolygonRoi(new FloatPolygon(fx, fy, n), Roi.POLYGON));
        // The EDM is taken before skeletonize overwrites bp. It holds each pixel's distance to the
        // background, in mask pixels, for prune and for r.
        FloatProcessor edm = new EDM().makeFloatEDM(bp, 0, false);
        bp.skeletonize(255);
        boolean[] on = new boolean[w * h];
        int start = -1;
        for (int i = 0; i < on.length; i++) {
            on[i] = bp.get(i) == 255;
            start = on[i] && start < 0 ? i : start;
        }
        // A shape too thin to leave a pixel after filling yields an empty axis.
        if (start < 0) {
            return medial;
        }
        // Pruning comes first, so poles and junctions are counted on the pruned skeleton.
        prune(on, w, h, edm);
        ArrayList<Integer> junctions = new ArrayList<Integer>();
        start = -1;
        for (int i = 0; i < on.length; i++) {
            if (on[i]) {
                int d = getNeighbours(on, w, h, i).length;
                poleCount += d == 1 ? 1 : 0;
                if (d > 2) {
                    junctions.add(i);
                }
                // start prefers an end pixel, the last one found. A closed loop has none and keeps
                // its first pixel.
                start = d == 1 || start < 0 ? i : start;
            }
        }
        // Touching junction pixels form one junction.
        junctionCount = getClusterCount(junctions, w);
        int[] parent = new int[on.length];
        // Two breadth-first sweeps. The pixel farthest from start is one end; the pixel farthest
        // from that end is the other. The parent links of the second sweep trace the path from b
        // back to a.
        int a = getFarthest(on, w, h, start, parent);
        int b = getFarthest(on, w, h, a, parent);
        // The walk stops right after adding a.
        for (int p = b; p >= 0; p = p == a ? -1 : parent[p]) {
            // The pixel centre (+0.5) is taken back to image coordinates. With s = 4, m = 2 and bx
            // = 10, mask column 6 maps to (6.5 - 2) / 4 + 10 = 11.125.
            medial.addPoint((p % w + 0.5 - m) / s + bx, (p / w + 0.5 - m) / s + by);
        }
        // A single point, from a round shape, is neither smoothed nor extended.
        if (medial.npoints > 1) {
            medial = smooth(medial, s);
            // The width at end a, in image units, is used as the look-back distance for both ends.
            double r = edm.getf(a) / s;
            // Each call extends the far end and reverses the line. Two calls extend both ends and
            // restore the b-to-a order.
            medial = extend(extend(medial, outline, r), outline, r);
        }
        return medial;
    }

    /**
     * The 8-connected neighbours of pixel p, leaving out a diagonal one that already touches an
     * edge neighbour of p, so a staircase counts as a plain line.
     */
    private static int[] getNeighbours(boolean[] on, int w, int h, int p) {
        int x = p % w, y = p / w;
        int[] nb = new int[8];
        int k = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, ny = y + dy;
                // Pixels outside the mask and off pixels are skipped.
                if ((dx == 0 && dy == 0) || nx < 0 || ny < 0 || nx >= w || ny >= h || !on[ny * w + nx]) {
                    continue;
                }
                // With the right and upper-right pixels on, the diagonal one is dropped, so a
                // pixel in a staircase has two neighbours, not three.
                if (dx != 0 && dy != 0 && (on[y * w + nx] || on[ny * w + x])) {
                    continue;
                }
                nb[k++] = ny * w + nx;
            }
        }
        return Arrays.copyOf(nb, k);
    }

    /**
     * Removes, up to three times over, every branch that runs from an end to a junction in fewer
     * pixels than 1.5 times the distance from that junction to the background, plus 2. All the
     * branches of one round go together, so the forks at the end of a line go both at once.
     */
    private static void prune(boolean[] on, int w, int h, FloatProcessor edm) {
        boolean changed = true;
        // The loop stops early once a round removes nothing.
        for (int iter = 0; iter < 3 && changed; iter++) {
            changed = false;
            ArrayList<Integer> removed = new ArrayList<Integer>();
            for (int p = 0; p < on.length; p++) {
                if (!on[p] || getNeighbours(on, w, h, p).length != 1) {
                    continue;
                }
                ArrayList<Integer> branch = new ArrayList<Integer>();
                int prev = -1, cur = p;
                // The size bound ends the walk on a cycle, where no junction is ever reached.
                while (branch.size() < on.length) {
                    int[] nb = getNeighbours(on, w, h, cur);
                    // The junction pixel itself is not in the branch and survives.
                    if (nb.length > 2) {
                        // The junction's EDM is in mask pixels. A value of 4 removes branches
                        // shorter than 1.5 * 4 + 2 = 8 pixels.
                        if (branch.size() < 1.5 * edm.getf(cur) + 2) {
                            removed.addAll(branch);
                            changed = true;
                        }
                        break;
                    }
                    int next = -1;
                    for (int q : nb) {
                        // The neighbour that is not prev is taken. At the start pixel there is
                        // only one.
                        next = q != prev ? q : next;
                    }
                    // Reaching the other end of a line with no junction keeps the whole line.
                    if (next < 0) {
                        break;
                    }
                    branch.add(cur);
                    prev = cur;
                    cur = next;
                }
            }
            // Removal waits until the round ends, so every walk of a round sees the same skeleton.
            for (int q : removed) {
                on[q] = false;
            }
        }
    }

    /**
     * Pixels are clustered by 8-connectivity through a pairwise scan, which is quadratic in the
     * number of junction pixels.
     */
    private static int getClusterCount(ArrayList<Integer> pixels, int w) {
        int count = 0;
        boolean[] seen = new boolean[pixels.size()];
        for (int i = 0; i < seen.length; i++) {
            if (seen[i]) {
                continue;
            }
            count++;
            ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
            queue.add(i);
            seen[i] = true;
            while (!queue.isEmpty()) {
                int p = pixels.get(queue.poll());
                for (int j = 0; j < seen.length; j++) {
                    int q = pixels.get(j);
                    if (!seen[j] && Math.abs(q % w - p % w) <= 1 && Math.abs(q / w - p / w) <= 1) {
                        seen[j] = true;
                        queue.add(j);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Breadth-first walk over the 8-connected pixels from start; returns the last pixel reached
     * and leaves in parent the step back towards start.
     */
    private static int getFarthest(boolean[] on, int w, int h, int start, int[] parent) {
        // -2 marks unvisited and -1 marks start, where the path walk stops.
        Arrays.fill(parent, -2);
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        queue.add(start);
        parent[start] = -1;
        int last = start;
        while (!queue.isEmpty()) {
            last = queue.poll();
            int x = last % w, y = last / w;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    // This uses plain 8-connectivity, not getNeighbours, so diagonal steps are
                    // always allowed.
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h && on[ny * w + nx] && parent[ny * w + nx] == -2) {
                        parent[ny * w + nx] = last;
                        queue.add(ny * w + nx);
                    }
                }
            }
        }
        return last;
    }

    /**
     * Running mean over 2 * k + 1 points, the window shrinking near the ends so they stay put.
     */
    private static DoublePolygon smooth(DoublePolygon p, int k) {
        DoublePolygon q = new DoublePolygon(Roi.POLYLINE);
        for (int i = 0; i < p.npoints; i++) {
            // Near an end the window shrinks to the points available, down to r = 0 at the ends.
            // With k = 2, point 1 averages points 0 to 2.
            int r = Math.min(k, Math.min(i, p.npoints - 1 - i));
            double x = 0, y = 0;
            for (int j = i - r; j <= i + r; j++) {
                x += p.xpoints[j];
                y += p.ypoints[j];
            }
            q.addPoint(x / (2 * r + 1), y / (2 * r + 1));
        }
        return q;
    }

    /**
     * Carries the last end of the line on to the outline, in the direction from the point about
     * r back to that end, and returns the line reversed so the next call treats the other end.
     */
    private static DoublePolygon extend(DoublePolygon line, DoublePolygon outline, double r) {
        int n = line.npoints - 1;
        int j = n;
        double back = 0;
        // The walk goes back at least 1 unit, or r, so the direction is taken over a stretch
        // rather than one pixel step. Short lines stop at point 0.
        while (j > 0 && back < Math.max(r, 1)) {
            back += Geometry.getDist(line.xpoints[j], line.ypoints[j], line.xpoints[j - 1], line.ypoints[j - 1]);
            j--;
        }
        DoublePolygon q = new DoublePolygon(Roi.POLYLINE);
        for (int i = n; i >= 0; i--) {
            q.addPoint(line.xpoints[i], line.ypoints[i]);
        }
        double dx = line.xpoints[n] - line.xpoints[j], dy = line.ypoints[n] - line.ypoints[j];
        double d = Math.sqrt(dx * dx + dy * dy);
        double t = d > 0 ? Axis.getRayDist(outline, line.xpoints[n], line.ypoints[n], dx / d, dy / d) : Double.NaN;
        // With no direction or a NaN ray distance, the end is left as it is but the line is still
        // reversed.
        if (Double.isNaN(t)) {
            return q;
        }
        DoublePolygon e = new DoublePolygon(Roi.POLYLINE);
        // The hit point is put first, because q starts with the old last end.
        e.addPoint(line.xpoints[n] + t * dx / d, line.ypoints[n] + t * dy / d);
        for (int i = 0; i < q.npoints; i++) {
            e.addPoint(q.xpoints[i], q.ypoints[i]);
        }
        return e;
    }

    /**
     * The outline fitted on the first axis: the axis itself for a polyline, a crescent whose
     * width tapers to both tips, or a rod of the axis width with round caps.
     */
    public Roi getBoundary() {
        Axis axis = getFirst();
        if (boundary.isPolyLine()) {
            return axis.get(0).getRoi();
        }
        DoublePolygon a = axis.get(0);
        double r = axis.getWidth() / 2;
        FloatPolygon fp = new FloatPolygon();
        // A point axis, or one no longer than its width, becomes a 64-point circle of radius r
        // around the centre.
        if (axis.isStatusPoint() || axis.getLength() <= 2 * r) {
            FloatPoint c = axis.getCenter();
            for (int i = 0; i < 64; i++) {
                fp.addPoint(c.x + r * Math.cos(i * Math.PI / 32), c.y + r * Math.sin(i * Math.PI / 32));
            }
        } else if (boundary.isInterpolated(Boundary.INTERPOLATION_MODE_CRESCENTSHAPED)) {
            double length = axis.getLength(), acc = 0;
            double[] half = new double[a.npoints];
            for (int i = 0; i < a.npoints; i++) {
                acc += i > 0 ? Geometry.getDist(a.xpoints[i], a.ypoints[i], a.xpoints[i - 1], a.ypoints[i - 1]) : 0;
                // u runs from -1 to 1 along the axis, so the half width is r at the middle and 0
                // at the tips. u = 0.6 gives 0.8 r.
                double u = 2 * acc / length - 1;
                half[i] = r * Math.sqrt(Math.max(0, 1 - u * u));
            }
            addOffset(fp, a, half, 0, a.npoints - 1, 1);
            // Walking back along the left side of the reverse walk traces the right side, which
            // closes the polygon.
            addOffset(fp, a, half, a.npoints - 1, 0, -1);
        } else {
            int i0 = 0, i1 = a.npoints - 1;
            // i0 and i1 move inward until at least r of axis lies outside them, so caps of radius
            // r centred there reach about as far as the tips.
            for (double acc = 0; i0 < i1 && acc < r; i0++) {
                acc += Geometry.getDist(a.xpoints[i0], a.ypoints[i0], a.xpoints[i0 + 1], a.ypoints[i0 + 1]);
            }
            for (double acc = 0; i1 > i0 && acc < r; i1--) {
                acc += Geometry.getDist(a.xpoints[i1], a.ypoints[i1], a.xpoints[i1 - 1], a.ypoints[i1 - 1]);
            }
            double[] half = new double[a.npoints];
            Arrays.fill(half, r);
            addOffset(fp, a, half, i0, i1, 1);
            addCap(fp, a, i1, r, 1);
            addOffset(fp, a, half, i1, i0, -1);
            addCap(fp, a, i0, r, -1);
        }
        return new PolygonRoi(fp, Roi.POLYGON);
    }

    /**
     * Adds the points half[i] away from the axis on its left (seen along the walk from i0 to i1).
     */
    private static void addOffset(FloatPolygon fp, DoublePolygon a, double[] half, int i0, int i1, int step) {
        for (int i = i0; step > 0 ? i <= i1 : i >= i1; i += step) {
            // The direction is a central difference, one-sided at the ends. step -1 reverses it,
            // which swaps the side.
            int p = Math.max(0, i - 1), q = Math.min(a.npoints - 1, i + 1);
            double dx = (a.xpoints[q] - a.xpoints[p]) * step, dy = (a.ypoints[q] - a.ypoints[p]) * step;
            double d = Math.sqrt(dx * dx + dy * dy);
            fp.addPoint(a.xpoints[i] + half[i] * dy / d, a.ypoints[i] - half[i] * dx / d);
        }
    }

    /**
     * Adds a half circle of radius r around vertex i, turning from the left of the walk to its
     * right through the point ahead.
     */
    private static void addCap(FloatPolygon fp, DoublePolygon a, int i, double r, int step) {
        int p = Math.max(0, i - 1), q = Math.min(a.npoints - 1, i + 1);
        double angle = Math.atan2((a.ypoints[q] - a.ypoints[p]) * step, (a.xpoints[q] - a.xpoints[p]) * step);
        // k runs from 1 to 15 and leaves out both ends of the half circle, which are the side
        // points already added.
        for (int k = 1; k < 16; k++) {
            double t = angle - Math.PI / 2 + k * Math.PI / 16;
            fp.addPoint(a.xpoints[i] + r * Math.cos(t), a.ypoints[i] + r * Math.sin(t));
        }
    }

    public Axis getFirst() {
        return axes.length > 0 ? axes[0] : null;
    }

    public Axis getNearestAxis(double x, double y) {
        Axis nearest = null;
        double min = Double.MAX_VALUE;
        for (Axis axis : axes) {
            DoublePolygon a = axis.get(0);
            int i = axis.getNearestIndex(x, y);
            // The distance is to the nearest axis vertex. On a tie the earlier axis is kept.
            double d = Geometry.getDist(x, y, a.xpoints[i], a.ypoints[i]);
            if (d < min) {
                min = d;
                nearest = axis;
            }
        }
        return nearest;
    }

    public int getPoleCount() {
        return poleCount;
    }

    public int getJunctionCount() {
        return junctionCount;
    }

    /**
     * The position of (x, y) relative to the nearest axis, measured from the given origin
     * (RelativePosition.ORIGIN_CENTER, ORIGIN_POLE1 or ORIGIN_POLE2).
     */
    public RelativePosition getRelativePosition(double x, double y, int origin) {
        Axis axis = getNearestAxis(x, y);
        if (axis == null) {
            // With no axis, the position is taken from the boundary's own x and y.
            return new RelativePosition(boundary.getX(), boundary.getY(), x, y);
        }
        RelativePosition p = new RelativePosition(axis, x, y, origin);
        p.setIndiceAxis(Arrays.asList(axes).indexOf(axis));
        return p;
    }

    public void flipPoles() {
        for (Axis axis : axes) {
            axis.flipPoles();
        }
    }

    public void flipSides() {
        for (Axis axis : axes) {
            axis.flipSides();
        }
    }

    /**
     * Turns the first axis so that its poles face those of the other skeleton's first axis;
     * false when either has no line axis.
     */
    public boolean setPolarity(Skeleton skeleton) {
        Axis axis = getFirst();
        Axis other = skeleton != null ? skeleton.getFirst() : null;
        if (axis == null || other == null || axis.isStatusPoint() || other.isStatusPoint()) {
            return false;
        }
        Pole p1 = axis.getPole(0), p2 = axis.getPole(1), q1 = other.getPole(0), q2 = other.getPole(1);
        double same = p1.getTipDistWith(q1.tip.x, q1.tip.y) + p2.getTipDistWith(q2.tip.x, q2.tip.y);
        double crossed = p1.getTipDistWith(q2.tip.x, q2.tip.y) + p2.getTipDistWith(q1.tip.x, q1.tip.y);
        // The pairing with the smaller total tip distance wins. On a tie the poles stay as they
        // are.
        if (crossed < same) {
            axis.flipPoles();
        }
        return true;
    }

    /**
     * Orders the poles by the longitudinal rule and the sides by the lateral rule (see
     * ShapeFilter.ORIENTATION_LONGITUDINAL and ORIENTATION_LATERAL). Returns
     * ORIENTATION_DEFINED when every rule in use could tell its two parts apart by more than 5%,
     * ORIENTATION_UNDEFINED when one could not (that rule then leaves the order as it is), and
     * ORIENTATION_UNDETERMINED without a line axis.
     */
    public int setPolarity(String lateral, String longitudinal) {
        Axis axis = getFirst();
        if (axis == null || axis.isStatusPoint()) {
            return Boundary.ORIENTATION_UNDETERMINED;
        }
        boolean defined = true;
        int rule = Arrays.asList(ShapeFilter.ORIENTATION_LONGITUDINAL).indexOf(longitudinal);
        if (rule > 0) {
            double[] w = axis.getWidths(axis.get(0), null);
            // A quarter of the widths is taken at each end, at least one. 20 widths give the first
            // 5 and the last 5.
            int q = w.length / 4;
            double w1 = Geometry.mean(Geometry.removeNullValues(Arrays.copyOfRange(w, 0, Math.max(q, 1))));
            double w2 = Geometry.mean(Geometry.removeNullValues(Arrays.copyOfRange(w, w.length - Math.max(q, 1), w.length)));
            // 5% of the wider end. Ends of 1.00 and 1.04 are too close to tell apart.
            defined = Math.abs(w1 - w2) > 0.05 * Math.max(w1, w2);
            // Rule 1 flips when the first end is narrower, so pole 1 becomes the wider. Rule 2
            // flips when it is wider.
            if (defined && (rule == 1) == (w1 < w2)) {
                axis.flipPoles();
            }
        }
        rule = Arrays.asList(ShapeFilter.ORIENTATION_LATERAL).indexOf(lateral);
        if (rule > 0) {
            double l1 = axis.get(1).getLength(), l2 = axis.get(2).getLength();
            boolean apart = Math.abs(l1 - l2) > 0.05 * Math.max(l1, l2);
            // An undecided side makes the result undefined even when the poles were decided.
            defined &= apart;
            if (apart && (rule == 1) == (l1 < l2)) {
                axis.flipSides();
            }
        }
        return defined ? Boundary.ORIENTATION_DEFINED : Boundary.ORIENTATION_UNDEFINED;
    }

    /**
     * Statistics of channel c along each axis, a line as wide as scale, the background set with
     * bgStatistics and zscore; returns those of the first axis and keeps all of them for
     * getIntensityValues.
     */
    public Statistics getSignal(int c, ImageProcessor ip, double zscore, Statistics bgStatistics, int scale) {
        // Earlier results are kept while the axis count is unchanged. Each axis's channel array
        // grows to c + 1, keeping the channels already measured.
        signals = signals != null && signals.length == axes.length ? signals : new Statistics[axes.length][];
        for (int i = 0; i < axes.length; i++) {
            signals[i] = signals[i] != null && c < signals[i].length ? signals[i] : Arrays.copyOf(signals[i] != null ? signals[i] : new Statistics[0], c + 1);
            signals[i][c] = Boundary.getSignal(ip, axes[i].get(0).getRoi(), zscore, scale, bgStatistics);
        }
        // With no axis, the boundary itself is measured and nothing is stored.
        return axes.length > 0 ? signals[0][c] : Boundary.getSignal(ip, boundary.getRoi(), zscore, scale, bgStatistics);
    }

    /**
     * The statistics measured along each axis by getSignal, per axis and channel; null before.
     */
    public Statistics[][] getIntensityValues() {
        return signals;
    }

    public ArrayList<Particle> getFeatures(ImageProcessor[] ip, FeatureParameter parameter) {
        ArrayList<Particle> features = new ArrayList<Particle>();
        for (Axis axis : axes) {
            features.addAll(Arrays.asList(Section.getSection(axis, ip, parameter)));
        }
        return features;
    }

    /**
     * Draws, for each axis, the long axis, the transversal axis at the center, both sides and
     * both poles in their display colours.
     */
    public void setToOverlay(Overlay overlay, Display display, boolean showDisplayed) {
        for (Axis axis : axes) {
            add(overlay, axis.get(0), display.longAxis, display, showDisplayed);
            if (!axis.isStatusPoint()) {
                add(overlay, axis.get(6), display.transAxis, display, showDisplayed);
                add(overlay, axis.get(1), display.side1, display, showDisplayed);
                add(overlay, axis.get(2), display.side2, display, showDisplayed);
                add(overlay, axis.getPole(0).getPolygon(), display.pole1, display, showDisplayed);
                add(overlay, axis.getPole(1).getPolygon(), display.pole2, display, showDisplayed);
            }
        }
    }

    private static void add(Overlay overlay, DoublePolygon p, Display.Item item, Display display, boolean showDisplayed) {
        // A missing or empty polygon, such as the sides of a point axis, is not drawn.
        if (p != null && p.npoints > 0) {
            Roi roi = p.getRoi();
            roi.setStrokeColor(item.color);
            Boundary.addToOverlay(roi, overlay, item.active, showDisplayed, false, item.thickness, display.rejected.color);
        }
    }
}
