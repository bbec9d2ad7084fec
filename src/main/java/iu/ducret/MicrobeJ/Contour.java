package iu.ducret.MicrobeJ;

import ij.gui.EllipseRoi;
import ij.gui.PointRoi;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.measure.Measurements;
import ij.process.ByteProcessor;
import ij.process.FloatPolygon;
import ij.process.ImageStatistics;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * The outline of one particle with its place in the stack (0-based position, slice, frame and
 * channel) and its shape measurements, calibrated. The raw roi is the first one set; later rois
 * (smoothed or fitted) replace the current one only.
 */
public class Contour implements Serializable {

    protected Roi roi;
    protected Roi rawRoi;
    protected Roi[] holes;
    protected int position, slice, frame, channel;
    protected ImCalibration calibration;
    protected double area, rawArea, perimeter, circularity, solidity, feret, feretMin, length, width;
    protected FloatPoint center, centroid;
    protected Color color;
    protected int shapeIndex;
    protected Particle parent;
    private DoublePolygon polygon;

    /**
     * A point particle at (x, y).
     */
    public Contour(double x, double y, int position, ImCalibration calibration) {
        this(new PointRoi(x, y), position, calibration);
    }

    /**
     * A traced ContourRoi brings its holes.
     */
    public Contour(Roi roi, int position, ImCalibration calibration) {
        this.position = position;
        // Only a traced ContourRoi has holes; any other roi leaves holes null.
        this.holes = roi instanceof ContourRoi ? ((ContourRoi) roi).getHoles() : null;
        // A default calibration stands in for null, because setBoundaryProperty calls it for every
        // measurement.
        this.calibration = calibration != null ? calibration : new ImCalibration();
        setRoi(roi);
    }

    public Contour(Contour c) {
        this.position = c.position;
        this.slice = c.slice;
        this.frame = c.frame;
        this.channel = c.channel;
        this.calibration = c.calibration;
        this.holes = c.holes;
        this.shapeIndex = c.shapeIndex;
        this.color = c.color;
        this.parent = c.parent;
        // The raw roi is copied before setRoi runs, so the copy keeps the source's raw roi rather
        // than taking the clone as its raw roi.
        this.rawRoi = c.rawRoi;
        // The current roi is cloned, so later changes to this copy's roi leave c's roi as it was;
        // the raw roi and holes stay shared.
        setRoi(c.roi != null ? (Roi) c.roi.clone() : null);
    }

    public final void setRoi(Roi roi) {
        this.roi = roi;
        // Only the first non-null roi becomes the raw roi; later calls replace the current roi
        // alone.
        rawRoi = rawRoi != null ? rawRoi : roi;
        // A colour set earlier through setColor is applied to each new roi.
        if (roi != null && color != null) {
            roi.setStrokeColor(color);
        }
        setBoundaryProperty(roi);
    }

    /**
     * Measures the roi. Length and width are those of the medial axis when there is one, the
     * length of a line, and the largest and smallest Feret diameters otherwise; the center is the
     * middle of the axis, or the centroid.
     */
    public void setBoundaryProperty(Roi roi) {
        if (roi == null) {
            return;
        }
        polygon = new DoublePolygon(roi);
        // Only an area roi has an area; for a line it is 0, and the perimeter below is the length
        // of the path.
        rawArea = roi.isArea() ? polygon.getArea() : 0;
        area = calibration.getArea(rawArea);
        double rawPerimeter = roi.isArea() ? polygon.getPerimeter() : polygon.getLength();
        perimeter = calibration.getDistance(rawPerimeter);
        // Computed from raw pixel values and capped at 1, as ImageJ does. A 10×10 square gives
        // 4π·100/40² ≈ 0.785.
        circularity = rawPerimeter > 0 ? Math.min(1, 4 * Math.PI * rawArea / (rawPerimeter * rawPerimeter)) : 0;
        centroid = polygon.getCentroid();
        // In ImageJ's Feret values, index 0 is the largest diameter and index 2 the smallest.
        double[] f = roi.getFeretValues();
        feret = calibration.getDistance(f[0]);
        feretMin = calibration.getDistance(f[2]);
        FloatPolygon hull = roi.isArea() ? roi.getFloatConvexHull() : null;
        double hullArea = hull != null ? new DoublePolygon(new PolygonRoi(hull, Roi.POLYGON)).getArea() : 0;
        // NaN for a line, or when the hull has no area.
        solidity = hullArea > 0 ? rawArea / hullArea : Double.NaN;
        Skeleton skeleton = getSkeleton();
        Axis axis = skeleton != null ? skeleton.getFirst() : null;
        // A point-status axis, or a line roi, falls back to the Feret diameters below.
        if (axis != null && !axis.isStatusPoint() && !roi.isLine()) {
            length = calibration.getDistance(axis.getLength());
            width = calibration.getDistance(axis.getWidth());
            center = axis.getCenter();
        } else {
            // For a line, the length is its calibrated path length and the width is 0.
            length = roi.isLine() ? perimeter : feret;
            width = roi.isLine() ? 0 : feretMin;
            center = centroid;
        }
    }

    /**
     * The medial axes; Boundary keeps them, a plain contour has none.
     */
    public Skeleton getSkeleton() {
        return null;
    }

    /**
     * The shape measurements under the names the "SHAPE" value lists.
     */
    public Property getShapeProperty() {
        Property p = new Property();
        p.set("area", (float) area);
        p.set("perimeter", (float) perimeter);
        p.set("circularity", (float) circularity);
        p.set("solidity", (float) solidity);
        p.set("length", (float) length);
        p.set("width", (float) width);
        // NaN when the width is 0.
        p.set("aspectRatio", (float) (width > 0 ? length / width : Double.NaN));
        // 1 for a circle whose length is its diameter: radius 5 gives area 78.54 and length 10, so
        // 4·78.54/(π·100) = 1.
        p.set("roundness", (float) (length > 0 ? 4 * area / (Math.PI * length * length) : Double.NaN));
        // The radius of the circle with the same area.
        p.set("radius", (float) Math.sqrt(area / Math.PI));
        Value f = new Value(feret);
        f.set("max", feret);
        f.set("min", feretMin);
        p.set("feret", f);
        return p;
    }

    /**
     * The outline resampled every 1 / scale pixel and averaged over about 2 pixels on each side,
     * twice that when coarse; a line keeps ImageJ's three-point smoothing only.
     */
    public static Roi getSmoothedRoi(Roi roi, ShapeFilter shape, int scale, boolean coarse) {
        // Null rois, points and straight lines are returned unchanged.
        if (roi == null || !(roi.isArea() || roi.isLine()) || roi.getType() == Roi.LINE) {
            return roi;
        }
        // Scale is at least 1, so the resampling step is never longer than 1 pixel.
        scale = Math.max(1, scale);
        if (roi.isLine()) {
            return new PolygonRoi(roi.getInterpolatedPolygon(1.0 / scale, true), Roi.POLYLINE);
        }
        FloatPolygon fp = roi.getInterpolatedPolygon(1.0 / scale, false);
        int n = fp.npoints;
        // The half-window is 2·scale points, about 2 pixels at a step of 1/scale; scale 3 gives k
        // = 6, a window of 13 points. It is capped at (n - 1) / 2 so that no point is counted
        // twice: with n = 9, k is at most 4.
        int k = Math.min((coarse ? 4 : 2) * scale, (n - 1) / 2);
        float[] x = new float[n], y = new float[n];
        for (int i = 0; i < n; i++) {
            for (int j = i - k; j <= i + k; j++) {
                // Indices wrap round the closed outline; j never goes below -k, and -k > -n, so (j
                // + n) % n stays in range.
                x[i] += fp.xpoints[(j + n) % n] / (2 * k + 1);
                y[i] += fp.ypoints[(j + n) % n] / (2 * k + 1);
            }
        }
        return new PolygonRoi(new FloatPolygon(x, y, n), Roi.POLYGON);
    }

    /**
     * The circle of the same area, centred on the centroid.
     */
    public static Roi getCircleRoi(Roi roi, ShapeFilter shape, int scale) {
        DoublePolygon p = new DoublePolygon(roi);
        FloatPoint c = p.getCentroid();
        // The radius of the equal-area circle: an area of 50.27 gives r = 4.
        return getCircle(c.x, c.y, Math.sqrt(p.getArea() / Math.PI));
    }

    /**
     * The circle around the centroid that reaches the farthest vertex.
     */
    public static Roi getSurroundingCircleRoi(Roi roi, ShapeFilter shape, int scale) {
        DoublePolygon p = new DoublePolygon(roi);
        FloatPoint c = p.getCentroid();
        double r = 0;
        for (int i = 0; i < p.npoints; i++) {
            r = Math.max(r, Geometry.getDist(c.x, c.y, p.xpoints[i], p.ypoints[i]));
        }
        return getCircle(c.x, c.y, r);
    }

    private static Roi getCircle(double x, double y, double r) {
        // The oval is given by its bounding box, which is 2r wide on each side of the centre.
        return new DoublePolygon(DoublePolygon.getOvalPolygon(x - r, y - r, 2 * r, 2 * r)).getRoi();
    }

    /**
     * The ellipse of the same second moments as the roi's pixels, as ImageJ fits it.
     */
    public static Roi fitEllipse(Roi roi) {
        Rectangle b = roi.getBounds();
        ByteProcessor ip = new ByteProcessor(b.width, b.height);
        ip.setRoi(new Rectangle(0, 0, b.width, b.height));
        // The mask is in the roi's bounds coordinates, so the centroid is relative to the bounds
        // and b.x and b.y are added back below.
        ip.setMask(roi.getMask());
        ImageStatistics s = ImageStatistics.getStatistics(ip, Measurements.ELLIPSE + Measurements.CENTROID, null);
        // ImageJ measures the angle in degrees, counter-clockwise with y up. Image y grows
        // downwards, so the sine terms below have opposite signs to the cosine terms.
        double a = Math.toRadians(s.angle), d = s.major / 2;
        double x = b.x + s.xCentroid, y = b.y + s.yCentroid;
        // EllipseRoi takes the two ends of the major axis and the ratio minor / major.
        return new EllipseRoi(x - d * Math.cos(a), y + d * Math.sin(a), x + d * Math.cos(a), y - d * Math.sin(a), s.minor / s.major);
    }

    public Roi getRoi() {
        return roi;
    }

    /**
     * The roi of p at this particle's 1-based position, drawn as a spline from the smoothed
     * modes on.
     */
    public Roi getBoundaryRoi(DoublePolygon p, int mode, Color color) {
        if (p == null) {
            return null;
        }
        // The spline is used only for smoothed modes and more than two points.
        Roi r = p.getRoi("", color, 1, mode >= Boundary.MODE_SMOOTHED && p.npoints > 2);
        // ImageJ roi positions start at 1; the stored position starts at 0.
        r.setPosition(position + 1);
        return r;
    }

    public Roi getRawRoi() {
        return rawRoi;
    }

    /**
     * The current outline as a polygon; shared, so callers copy it before changing it.
     */
    public DoublePolygon getPolygon() {
        return polygon;
    }

    /**
     * The colour of the outline, kept for the rois set later.
     */
    public void setColor(Color color) {
        // The colour is kept so that rois set later by setRoi are drawn in it too.
        this.color = color;
        if (roi != null) {
            roi.setStrokeColor(color);
        }
    }

    public boolean isPolyLine() {
        return roi != null && roi.isLine();
    }

    public Rectangle getBounds() {
        return roi != null ? roi.getBounds() : null;
    }

    public ImCalibration getCalibration() {
        return calibration;
    }

    public double getX() {
        return center != null ? center.x : Double.NaN;
    }

    public double getY() {
        return center != null ? center.y : Double.NaN;
    }

    public FloatPoint getCenter() {
        return center;
    }

    public double getArea() {
        return area;
    }

    public double getRawArea() {
        return rawArea;
    }

    public double getWidth() {
        return width;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }

    public void setParent(Particle parent) {
        this.parent = parent;
    }

    public boolean isPresent(int position) {
        return this.position == position;
    }

    public boolean isPresent(int channel, int slice, int frame) {
        return this.slice == slice && this.frame == frame;
    }
}
