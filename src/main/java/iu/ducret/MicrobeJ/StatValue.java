/*
 * Computes the same kind of summary as Stat but stores the seven results in a float array indexed
 * in LABELS order, already scaled by a pixel width. It exposes them as a FloatValue whose default
 * value is the mean and whose named columns are the labels.
 */
package iu.ducret.MicrobeJ;

public class StatValue extends FloatValue {

    /**
     * Index s holds the statistic named LABELS[s]; the calibration loop relies on variation being
     * last.
     */
    private final float[] stat = new float[LABELS.length];
    public static final String[] LABELS = new String[]{"mean", "min", "max", "mid", "median", "stdev", "variation"};

    public StatValue(double[] data) {
        this(data, 1);
    }

    public StatValue(double[] data, double pixelWidth) {
        // The double-array constructors pass NaN as the offset argument to the Geometry helpers.
        this(data, pixelWidth, Double.NaN);
    }

    public StatValue(double[] data, double pixelWidth, double offset) {
        this(Geometry.toFloat(data), pixelWidth, (float) offset);
    }

    public StatValue(float[] data, double pixelWidth, float offset) {
        super(Double.NaN);
        // Middle index of the unfiltered array, e.g. 2 for length 5 or 6.
        int mid = (data.length - 1) / 2;
        float[] values = Geometry.removeNullValues(data);
        if (values.length > 0) {
            stat[0] = Geometry.mean(values, offset);
            stat[1] = Geometry.min(values, offset);
            stat[2] = Geometry.max(values, offset);
            // mid is taken from the unfiltered data
            stat[3] = data.length > 3 ? data[mid] : stat[0];
            stat[4] = Geometry.median(values, offset);
            stat[5] = Geometry.stdev(values, offset);
            stat[6] = stat[5] / stat[0];
            // Location and spread are calibrated by pixelWidth; variation is a ratio.
            for (int s = 0; s < 6; s++) stat[s] *= pixelWidth;
        } else {
            stat[0] = stat[1] = stat[2] = stat[3] = stat[4] = stat[5] = stat[6] = Float.NaN;
        }
    }

    @Override
    public Object get() {
        return stat[0];
    }

    @Override
    public Object get(String column) {
        if (stat != null) {
            for (int s = 0; s < LABELS.length; s++) {
                if (LABELS[s].equals(column)) {
                    return stat[s];
                }
            }
        }
        return super.get(column);
    }

    @Override
    public String[] getLabels() {
        return LABELS;
    }
}
