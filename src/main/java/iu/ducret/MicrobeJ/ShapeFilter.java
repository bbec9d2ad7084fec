/*
 * Holds the settings for one accepted shape of particle, read from a Property in the constructor.
 * Each field is read by key with a default, so a key missing from the Property gives the default.
 * The shape ranges, polarity rules, signal options and display are final. The detection settings
 * are public mutable fields filled by setDetection, which the constructor calls last.
 */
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
    /**
     * Index 0, "None", means the rule is off, and isOrientationActive tests against that entry, so
     * moving it changes which value switches a rule off.
     */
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

    /**
     * An empty Property makes every field take its default: active, median-axis mode, rod-shaped
     * interpolation, circularity 0 to 1 and both orientation rules "None".
     */
    public ShapeFilter() {
        this(new Property());
    }

    public ShapeFilter(Property p) {
        active = p.getB("ACTIVE", true);
        mode = p.getI("MODE", Boundary.MODE_MEDIAN_AXIS);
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
        // Runs after display is built, so setDetection and the FeatureParameter it creates see
        // every final field already set.
        setDetection(p);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isOrientationActive() {
        // True when either rule differs from "None", for example lateral "Longer side" with
        // longitudinal "None"; a null string also counts as active, since equals on null is false.
        return !ORIENTATION_LATERAL[0].equals(orientationLateral) || !ORIENTATION_LONGITUDINAL[0].equals(orientationLongitudinal);
    }

    public boolean isSignalActive() {
        return signalActive;
    }

    // The detection settings; set by setDetection from the constructor.
    public Range length, width;
    public SegmentationParameter segmentation;
    public FeatureParameter feature;
    public boolean chain, excludeOnEdges, imageFilter, axisCorrection, excludeBoundary;
    public int cutOff, imageFilterType, excludeBoundaryDilate, modeArea;
    public double tolerance, imageFilterSize;
    public boolean maximaFit, maximaOverlapping, maximaSegmentation;
    public int maximaFitMethod, maximaFitIteration, maximaOverlappingProperty;
    public double maximaFitRadius, maximaFitThreshold, maximaMaxArea, maximaZscore, maximaSegmentationThickness;

    /**
     * Assigns the detection settings in order, each from its own key with a default, for example
     * CUT_OFF 10000, TOLERANCE 100 and MAXIMA_FIT_ITERATION 10.
     */
    private void setDetection(Property p) {
        length = p.getRange("LENGTH_MIN", "LENGTH_MAX", 0, Double.NaN);
        width = p.getRange("WIDTH_MIN", "WIDTH_MAX", 0, Double.NaN);
        segmentation = new SegmentationParameter(p);
        // FeatureParameter receives this object while the fields below, from chain on, still hold
        // Java's zero defaults rather than the Property's values.
        feature = new FeatureParameter(p, this);
        chain = p.getB("CHAIN", false);
        cutOff = p.getI("CUT_OFF", 10000);
        excludeOnEdges = p.getB("EXCLUDE_ON_EDGES", true);
        tolerance = p.getD("TOLERANCE", 100);
        imageFilter = p.getB("IMAGE_FILTER", false);
        imageFilterType = p.getI("IMAGE_FILTER_TYPE", 0);
        imageFilterSize = p.getD("IMAGE_FILTER_SIZE", 1);
        axisCorrection = p.getB("AXIS_CORRECTION", false);
        excludeBoundary = p.getB("EXCLUDE_BOUNDARY", false);
        excludeBoundaryDilate = p.getI("EXCLUDE_BOUNDARY_DILATE", 0);
        modeArea = p.getI("MAXIMA_AREA_MODE", 0);
        maximaMaxArea = p.getD("MAXIMA_MAX_AREA", 100);
        maximaZscore = p.getD("MAXIMA_ZSCORE", 1);
        maximaSegmentation = p.getB("MAXIMA_SEGMENTATION", false);
        maximaSegmentationThickness = p.getD("MAXIMA_SEGMENTATION_THICKNESS", 1);
        maximaOverlapping = p.getB("MAXIMA_OVERLAPPING", false);
        maximaOverlappingProperty = p.getI("MAXIMA_OVERLAPPING_PROPERTY", 0);
        maximaFit = p.getB("MAXIMA_FIT", false);
        maximaFitMethod = p.getI("MAXIMA_FIT_METHOD", 0);
        maximaFitIteration = p.getI("MAXIMA_FIT_ITERATION", 10);
        maximaFitRadius = p.getD("MAXIMA_FIT_RADIUS", 2);
        maximaFitThreshold = p.getD("MAXIMA_FIT_THRESHOLD", 0.5);
    }

    /**
     * Reports the CHAIN setting, which defaults to false.
     */
    public boolean isChainActive() {
        return chain;
    }
}
