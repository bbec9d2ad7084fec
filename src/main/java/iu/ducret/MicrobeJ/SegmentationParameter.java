/*
 * Holds a fixed set of segmentation settings read once from a Property, with defaults for every
 * missing key. Segmentation counts as active only when both OPTION and SEGMENTATION are true. In
 * auto mode, the per-method arrays are read from an empty Property, so the built-in defaults are
 * used whatever values are stored. Every field is final, and the object is Serializable.
 */
package iu.ducret.MicrobeJ;

import java.io.Serializable;

public class SegmentationParameter implements Serializable {

    public final boolean time;
    public final boolean active;
    public final boolean debug;
    public final boolean auto;
    public final int minCount;
    public final int maxIteration;
    public final boolean edgeActive;
    
    public final boolean[] methodActive;
    public final int[] filter;
    public final double[] filterSize;
    public final boolean[] filterSmooth;
    public final int[] thresholdMethod;
    public final boolean[] thresholdMask;
    public final boolean[] userMethodActive;
    public final String[] userMethod;
    public final boolean[] userMethodMask;

    public final boolean optimization;
    public final int mode;

    final static int NB_METHOD = 5;
    final static int NB_USER_METHOD = 5;

    public SegmentationParameter() {
        // With an empty Property every value takes its default, so active is false because
        // SEGMENTATION defaults to false.
        this(new Property());
    }
    
    public SegmentationParameter(Property param) {
        active = param.getB("OPTION", true) && param.getB("SEGMENTATION", false);
        edgeActive = param.getB("SEGMENTATION_EDGE", true);
        auto = param.getB("SEGMENTATION_AUTO", true);
        time = param.getB("SEGMENTATION_TIME", false);
        // getI is used for both counts, even though the panel writes them as text.
        minCount = param.getI("SEGMENTATION_MIN_NBPART", 1);
        maxIteration = param.getI("SEGMENTATION_NB_ITERATION", 1);
        debug = param.getB("SEGMENTATION_DEBUG", false);
        optimization = param.getB("SEGMENTATION_OPTIMIZATION", true);
        mode = param.getI("SEGMENTATION_MODE", 1);

        // Auto mode ignores any stored per-method arrays. The casts below expect each stored value
        // to have exactly the array type shown.
        Property p = auto ? new Property() : param;
        // The default arrays hold five entries each. Entries at the same index in these arrays
        // together describe one method.
        methodActive = (boolean[]) p.get("SEGMENTATION_METHOD_ACTIVE", new boolean[]{true, true, true, true, false});
        filter = (int[]) p.get("SEGMENTATION_FILTER", new int[]{0, 1, 2, 4, 0});
        filterSize = (double[]) p.get("SEGMENTATION_FILTER_SIZE", new double[]{1d, 1d, 0d, 0d, 1d});
        filterSmooth = (boolean[]) p.get("SEGMENTATION_FILTER_SMOOTH", new boolean[]{false, true, true, false, false});
        thresholdMethod = (int[]) p.get("SEGMENTATION_THRESHOLD_METHOD", new int[]{0, 0, 0, 0, 0});
        thresholdMask = (boolean[]) p.get("SEGMENTATION_THRESHOLD_MASK", new boolean[]{true, true, true, true, true});
        userMethodActive = (boolean[]) p.get("SEGMENTATION_USER_METHOD_ACTIVE", new boolean[]{false, false, false, false, false});
        userMethod = (String[]) p.get("SEGMENTATION_USER_METHOD", new String[]{"", "", "", "", ""});
        userMethodMask = (boolean[]) p.get("SEGMENTATION_USER_METHOD_MASK", new boolean[]{false, false, false, false, false});
    }

    public boolean isActive() {
        return active;
    }
}
