package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * The detection settings of one kind of particle: the threshold, the calibration and the shapes
 * it accepts, one per "morphology_<i>" sub-property (the particle property itself when there is
 * none).
 */
public class Parameter implements Serializable {

    public final ThresholdParameter threshold;
    public final ImCalibration calibration;
    protected final ShapeFilter[] shapes;

    public Parameter() {
        this(new Property());
    }

    public Parameter(Property p) {
        this(p, null);
    }

    protected Parameter(Property p, ShapeFilter[] shapes) {
        threshold = new ThresholdParameter(p);
        // The image's own calibration, unless the settings name one.
        calibration = (ImCalibration) p.get("CALIBRATION",
                p.getImage() != null ? new ImCalibration(p.getImage().getImagePlus().getCalibration()) : new ImCalibration());
        // The field is final and declared at the end of the class, so it must be assigned here.
        association = new AssociationParameter(p);
        if (shapes == null) {
            // There is always at least one shape, even when the count is 0 or negative.
            int n = Math.max(1, p.getI("MORPHOLOGY_COUNT", 1));
            shapes = new ShapeFilter[n];
            for (int i = 0; i < n; i++) {
                Object s = p.get("morphology_" + i);
                // When there is no sub-property i, the particle property itself is read, so a
                // single morphology uses the top-level keys.
                shapes[i] = new ShapeFilter(s instanceof Property ? (Property) s : p);
            }
        }
        this.shapes = shapes;
        // Comes after this.shapes is set, because setDetection loops over the shapes.
        setDetection(p);
    }

    public ShapeFilter getShape() {
        return getShape(0);
    }

    /**
     * Shape i, or a default shape when there is no such index.
     */
    public ShapeFilter getShape(int i) {
        // Never null. An index out of range gives a new default shape.
        return i >= 0 && i < shapes.length ? shapes[i] : new ShapeFilter();
    }

    public ShapeFilter[] getShapes() {
        return shapes;
    }

    public ImCalibration getCalibration() {
        return calibration;
    }

    // The settings and run-time objects (the image...); set by setDetection from the constructor.
    protected Property property;
    public boolean includeHoles;
    /**
     * The areas the active shapes accept, from the smallest minimum to the largest maximum (NaN
     * when one has none).
     */
    public Range area;

    private void setDetection(Property p) {
        property = p;
        includeHoles = p.getB("INCLUDE_HOLES", false);
        // Starts with min NaN and max 0, so with no active shape min stays NaN and max stays 0.
        // For example, active shapes with areas [10, 50] and [5, 30] give [5, 50].
        area = new Range(Double.NaN, 0);
        for (ShapeFilter s : shapes) {
            if (s.isActive()) {
                // The first active shape sets min. After that, Math.min yields NaN if either value
                // is NaN.
                area.min = Double.isNaN(area.min) ? s.area.min : Math.min(area.min, s.area.min);
                // Math.max gives NaN when either value is NaN, so a shape with no maximum makes
                // area.max NaN. getAreaMax reads that as unbounded.
                area.max = Math.max(area.max, s.area.max);
            }
        }
    }

    public Object get(String key) {
        return property.get(key);
    }

    public int getI(String key, int defaultValue) {
        return property.getI(key, defaultValue);
    }

    /**
     * The largest area kept for the shape tests: any with segmentation on, as clusters of cells
     * are split, else the largest the shapes accept.
     */
    public double getAreaMax() {
        return isSegmentationActive() || Double.isNaN(area.max) ? Double.POSITIVE_INFINITY : area.max;
    }

    public int getCutOff() {
        return getShape().cutOff;
    }

    /**
     * The image analysed, as the run sets it on the settings (Property.setImage).
     */
    public ImPlus getImage() {
        return property.getImage();
    }

    public boolean isActive() {
        for (ShapeFilter s : shapes) {
            if (s.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when the particles are found as maxima of intensity rather than in the thresholded
     * image.
     */
    public boolean isThresholdActive() {
        // Defaults to true when the key is absent.
        return property.getB("THRESHOLD_ACTIVE", true);
    }

    public boolean isExcludeOnEdges() {
        return getShape().excludeOnEdges;
    }

    public boolean isSegmentationActive() {
        return getShape().segmentation.isActive();
    }

    public boolean isSegmentationEdgeActive() {
        return isSegmentationActive() && getShape().segmentation.edgeActive;
    }

    public final AssociationParameter association;
}
