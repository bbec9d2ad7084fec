package iu.ducret.MicrobeJ;

/**
 * How features are found along an axis: the source profile (the width, or a channel), how it is
 * sampled and normalised, and the window of relative positions and the range of values that a
 * run of samples must stay in to make one feature. Features are drawn with the given shape.
 */
public class FeatureParameter extends Parameter {

    public final String source;
    public final int sourceChannelIndex;
    public final int method, profileMethod;
    public final double profileResolution, profileThickness;
    public final Range position, treshold;
    public final boolean chart;

    /**
     * FEATURE_SOURCE is one of Section.SECTION_SOURCE; "Channel n" gives the channel index n - 1
     * and "Width" no channel.
     */
    public FeatureParameter(Property p, ShapeFilter shape) {
        super(p, new ShapeFilter[]{shape});
        String s = p.getS("FEATURE_SOURCE", Section.SECTION_SOURCE[0]);
        // The lowercase copy is for comparison; the channel index is looked up with the exact
        // case.
        source = s.toLowerCase();
        // A source not in SECTION_SOURCE gives indexOf -1, so the index becomes -2.
        sourceChannelIndex = java.util.Arrays.asList(Section.SECTION_SOURCE).indexOf(s) - 1;
        method = p.getI("FEATURE_METHOD", 0);
        profileMethod = p.getI("FEATURE_PROFILE_METHOD", 0);
        profileResolution = p.getD("FEATURE_PROFILE_RESOLUTION", 1.0);
        profileThickness = p.getD("FEATURE_PROFILE_THICKNESS", 0);
        position = p.getRange("FEATURE_POSITION_MIN", "FEATURE_POSITION_MAX", 0, 1);
        // By default there is no upper limit on the feature's values.
        treshold = p.getRange("FEATURE_THRESHOLD_MIN", "FEATURE_THRESHOLD_MAX", 0, Double.MAX_VALUE);
        chart = p.getB("FEATURE_CHART", false);
    }

    public boolean isChartActive() {
        return chart;
    }

    public boolean isActive() {
        // This is read from the property on each call, unlike the fields fixed at construction.
        return property.getB("FEATURE", false);
    }
}
