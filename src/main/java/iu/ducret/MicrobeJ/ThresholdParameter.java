/*
 * Bundles the settings for a thresholding step. It reads them from a Property with a default for
 * each key, or takes four arguments and uses fixed values for the rest. Several flags are derived
 * rather than read: the ROI Manager and auto-local flags from the method name, projection from the
 * projection method, and scale from resolution. All fields are final except edges and histogram,
 * which neither constructor assigns, so they start as false and null.
 */
package iu.ducret.MicrobeJ;

import java.io.Serializable;

public class ThresholdParameter implements Serializable {

    public final String method, defaultMethod, treatment;
    public boolean edges;
    public final double outliersFactor, resolution;
    public final boolean darkBackground, autoLocal, projection, treatmentActive, useRoiManager, useRoiThreshold, calculator, binary, stackHistogram;
    public final int offset, autoLocalIndex, localRadius, interpolationMethod, scale, projectionMethod;
    public final double localParameter1, localParameter2;
    public final ImMaskAction[] calculatorActions;
    public int[] histogram;


    public ThresholdParameter() {
        // An empty Property makes every key take its default.
        this(new Property());
    }

    public ThresholdParameter(Property property) {
        this.method = property.getS("THRESHOLD_METHOD", "Default");
        this.defaultMethod = ImProcessor.getDefaultMethod(this.method);
        // Dark background is the case BACKGROUND = 0; the default 1 means a light background.
        this.darkBackground = property.getI("BACKGROUND", 1) == 0;
        this.treatment = property.getS("THRESHOLD_TREATMENT", "");
        // Active only when the flag is set and a non-empty treatment is named.
        this.treatmentActive = property.getB("THRESHOLD_TREATMENT_ACTIVE", false) && !this.treatment.isEmpty();
        this.useRoiManager = "ROI Manager".equals(method);
        this.useRoiThreshold = property.getB("THRESHOLD_ROI", true);
        this.offset = property.getI("THRESHOLD_OFFSET", 0);
        this.autoLocal = ImProcessor.isAutoLocal(method);
        this.autoLocalIndex = ImProcessor.getAutoLocalIndex(method);
        this.localRadius = property.getI("THRESHOLD_LOCAL_RADIUS", 0);
        this.localParameter1 = property.getD("THRESHOLD_LOCAL_PARAMETER1", 0);
        this.localParameter2 = property.getD("THRESHOLD_LOCAL_PARAMETER2", 0);
        this.interpolationMethod = property.getI("THRESHOLD_INTERPOLATION_METHOD", 0);
        boolean option = property.getB("OPTION", true);
        this.resolution = property.getD("THRESHOLD_RESOLUTION", 1);
        // Downscale factor as the rounded inverse of resolution, e.g. 0.5 gives 2 and the default
        // 1 gives 1.
        this.scale = (int) Math.round(1 / resolution);
        // BINARY takes effect only while OPTION is true.
        this.binary = option && property.getB("BINARY", false);
        this.projectionMethod = property.getI("THRESHOLD_PROJECTION_METHOD", 0);
        this.projection = this.projectionMethod > 0;
        this.calculator = property.getB("THRESHOLD_CALCULATOR", false);
        // The stored value must be an ImMaskAction array, otherwise the cast throws
        // ClassCastException.
        this.calculatorActions = (ImMaskAction[]) property.get("THRESHOLD_CALCULATOR_ACTIONS", new ImMaskAction[0]);
        this.stackHistogram = property.getB("THRESHOLD_STACK_HISTOGRAM", false);
        this.outliersFactor = property.getD("THRESHOLD_OUTLIER_FACTOR", 0);
    }

    /**
     * Unlike the Property defaults, localRadius is 40 and the treatment is active whenever it is
     * non-empty; a null treatment throws NullPointerException at isEmpty.
     */
    public ThresholdParameter(String method, int offset, boolean darkBackground, String treatment) {
        this.method = method;
        this.defaultMethod = ImProcessor.getDefaultMethod(this.method);
        this.darkBackground = darkBackground;
        this.treatment = treatment;
        this.treatmentActive = !this.treatment.isEmpty();
        this.useRoiManager = "ROI Manager".equals(method);
        this.useRoiThreshold = true;
        this.offset = offset;
        this.autoLocal = ImProcessor.isAutoLocal(method);
        this.autoLocalIndex = ImProcessor.getAutoLocalIndex(method);
        this.localRadius = 40;
        this.localParameter1 = 0;
        this.localParameter2 = 0;
        this.interpolationMethod = 0;
        this.resolution = 1;
        this.scale = (int) Math.round(1 / resolution);
        this.binary = false;
        this.projection = false;
        this.projectionMethod = 0;
        this.calculator = false;
        this.calculatorActions = new ImMaskAction[0];
        this.stackHistogram = false;
        this.outliersFactor = 0;
    }

    public boolean isTreatmentActive() {
        return treatmentActive;
    }

    public boolean isEdgesActive() {
        return edges;
    }

    public boolean isRoiManagerActive() {
        return useRoiManager;
    }

    public boolean isRoiThresholdActive() {
        return useRoiThreshold;
    }
}
