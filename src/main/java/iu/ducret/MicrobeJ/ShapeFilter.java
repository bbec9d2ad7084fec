package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * One accepted shape of a kind of particle: the ranges that accept an outline, the outline mode
 * and fit, the polarity rules, the signal options and how it is drawn.
 */
public class ShapeFilter implements Serializable {

    /**
     * Which pole becomes pole 1, and which side side 1.
     */
    public static final String[] ORIENTATION_LONGITUDINAL = {"None", "Wider pole", "Narrower pole"};
    public static final String[] ORIENTATION_LATERAL = {"None", "Longer side", "Shorter side"};

    public final boolean active;
    public final int mode, interpolationMode, modeDetection;
    public final Range area, circularity;
    public final boolean attributesMax;
    public final String orientationLateral, orientationLongitudinal;
    public final boolean signalActive, signalCorrelation;
    public final int signalScale;
    public final double signalZscore;
    public final Display display;

    public ShapeFilter() {
        this(new Property());
    }

    public ShapeFilter(Property p) {
        active = p.getB("ACTIVE", true);
        mode = p.getI("SHAPE_MODE", Boundary.MODE_MEDIAN_AXIS);
        interpolationMode = p.getI("INTERPOLATION_MODE", Boundary.INTERPOLATION_MODE_RODSHAPED);
        modeDetection = p.getI("MODE_DETECTION", 1);
        area = p.getRange("AREA_MIN", "AREA_MAX", 0, Double.NaN);
        circularity = p.getRange("CIRCULARITY_MIN", "CIRCULARITY_MAX", 0, 1);
        attributesMax = p.getB("ATTRIBUTES_MAX", false);
        orientationLateral = p.getS("ORIENTATION_LATERAL", ORIENTATION_LATERAL[0]);
        orientationLongitudinal = p.getS("ORIENTATION_LONGITUDINAL", ORIENTATION_LONGITUDINAL[0]);
        signalActive = p.getB("SIGNAL", false);
        signalCorrelation = p.getB("SIGNAL_CORRELATION", false);
        signalScale = p.getI("SIGNAL_SCALE", 1);
        signalZscore = p.getD("SIGNAL_ZSCORE", 0);
        display = new Display(p);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isOrientationActive() {
        return !ORIENTATION_LATERAL[0].equals(orientationLateral) || !ORIENTATION_LONGITUDINAL[0].equals(orientationLongitudinal);
    }

    public boolean isSignalActive() {
        return signalActive;
    }
}
