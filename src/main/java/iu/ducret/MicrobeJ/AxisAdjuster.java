package iu.ducret.MicrobeJ;

import ij.gui.Roi;

/**
 * Adjusts an axis, a polyline running from inside a cell towards its outline, against that
 * outline. The axis is first fitted onto the outline: the points past it are cut and the last
 * segment is carried on to meet it. Each pass then resamples the axis every step, moves each point
 * but the last along its normal towards the middle between the two sides of the outline (by at
 * most maxShift), drops the last point, smooths the axis and fits it onto the outline again.
 * temp keeps the axis after each pass but the one that gives the adjusted polygon; passes stop
 * early once no point moves by a tenth of the step, and the entries of passes not run stay null.
 */
public class AxisAdjuster {

    private final DoublePolygon axis;
    private final double maxShift;
    private DoublePolygon adjusted;
    public DoublePolygon[] temp;

    public AxisAdjuster(DoublePolygon axis, double maxShift) {
        this.axis = axis;
        this.maxShift = maxShift;
    }

    public void run(DoublePolygon outline, int passes, double step) {
        // The axis is fitted to the outline before the first pass, so every pass starts from an
        // axis that ends on the outline.
        DoublePolygon p = fitEnd(axis.duplicate(Roi.POLYLINE), outline);
        temp = new DoublePolygon[passes];
        for (int k = 0; k < passes; k++) {
            p.interpolate(step);
            double moved = 0;
            DoublePolygon c = new DoublePolygon(Roi.POLYLINE);
            // the last point, on the outline, is left out and fitted again from the moved axis
            for (int i = 0; i < p.npoints - 1; i++) {
                final int a = Math.max(i - 1, 0);
                // The tangent runs from the previous point to the next one, and from the point
                // itself to the next at the first point.
                final double tx = p.xpoints[i + 1] - p.xpoints[a], ty = p.ypoints[i + 1] - p.ypoints[a];
                final double norm = Math.sqrt(tx * tx + ty * ty);
                // A zero tangent gives a zero normal, so that point is not moved.
                final double nx = norm > 0 ? -ty / norm : 0, ny = norm > 0 ? tx / norm : 0;
                final double d1 = Axis.getRayDist(outline, p.xpoints[i], p.ypoints[i], nx, ny);
                final double d2 = Axis.getRayDist(outline, p.xpoints[i], p.ypoints[i], -nx, -ny);
                // Half the difference moves the point to the middle. For example, d1 = 5 and d2 =
                // 1 give shift 2, leaving 3 on each side. A ray that misses the outline leaves the
                // point where it is.
                final double shift = Double.isNaN(d1) || Double.isNaN(d2) ? 0
                        : Math.max(-maxShift, Math.min(maxShift, (d1 - d2) / 2));
                moved = Math.max(moved, Math.abs(shift));
                c.addPoint(p.xpoints[i] + shift * nx, p.ypoints[i] + shift * ny);
            }
            // The axis is smoothed after all the shifts of a pass, and before it is fitted to the
            // outline again.
            c.smooth(1);
            p = fitEnd(c, outline);
            // The check comes before temp is filled, so the pass that stops early is never stored.
            if (moved < step / 10) {
                break;
            }
            if (k < passes - 1) {
                temp[k] = p.duplicate();
            }
        }
        adjusted = p;
    }

    public DoublePolygon getAdjustedPolygon() {
        return adjusted;
    }

    /**
     * Cuts the axis before its first point (after the first) outside the outline, then carries
     * its last segment on to the outline.
     */
    private static DoublePolygon fitEnd(DoublePolygon p, DoublePolygon outline) {
        int n = 1;
        // The first point is kept even when it lies outside the outline.
        while (n < p.npoints && outline.contains(p.xpoints[n], p.ypoints[n])) {
            n++;
        }
        p.setSize(n);
        if (n > 1) {
            final double dx = p.xpoints[n - 1] - p.xpoints[n - 2], dy = p.ypoints[n - 1] - p.ypoints[n - 2];
            // The direction is not normalised, so t counts lengths of the last segment. For
            // example, a segment of length 2 with the outline 6 away gives t = 3.
            final double t = Axis.getRayDist(outline, p.xpoints[n - 1], p.ypoints[n - 1], dx, dy);
            // When the ray misses, the axis ends at its last point inside the outline.
            if (!Double.isNaN(t)) {
                p.addPoint(p.xpoints[n - 1] + t * dx, p.ypoints[n - 1] + t * dy);
            }
        }
        return p;
    }
}
