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
        calibration = (ImCalibration) p.get("CALIBRATION", new ImCalibration());
        if (shapes == null) {
            int n = Math.max(1, p.getI("MORPHOLOGY_COUNT", 1));
            shapes = new ShapeFilter[n];
            for (int i = 0; i < n; i++) {
                Object s = p.get("morphology_" + i);
                shapes[i] = new ShapeFilter(s instanceof Property ? (Property) s : p);
            }
        }
        this.shapes = shapes;
    }

    public ShapeFilter getShape() {
        return getShape(0);
    }

    /**
     * Shape i, or a default shape when there is no such index.
     */
    public ShapeFilter getShape(int i) {
        return i >= 0 && i < shapes.length ? shapes[i] : new ShapeFilter();
    }

    public ShapeFilter[] getShapes() {
        return shapes;
    }

    public ImCalibration getCalibration() {
        return calibration;
    }
}
