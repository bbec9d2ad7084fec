package iu.ducret.MicrobeJ;

/**
 * An intensity with, for each measured channel n, the entry "ch<n>" holding the mean of its
 * signal, itself with the entries "stdev", "background", "zscore" and "signal"; the statistics
 * measured along each axis add "axis<i>" entries within each channel.
 */
public class IntensityValue extends Value {

    public IntensityValue(double intensity, Statistics[] signal) {
        this(intensity, signal, null);
    }

    public IntensityValue(double intensity, Statistics[] signal, Statistics[][] axes) {
        super(intensity);
        // A null array or a null channel adds no entry. Names stay 1-based by channel index, so
        // ch2 can exist without ch1.
        for (int c = 0; signal != null && c < signal.length; c++) {
            if (signal[c] != null) {
                Value v = getValue(signal[c]);
                for (int i = 0; axes != null && i < axes.length; i++) {
                    // An axis that is null, shorter than the signal array, or missing this channel
                    // adds nothing.
                    if (axes[i] != null && c < axes[i].length && axes[i][c] != null) {
                        v.set("axis" + (i + 1), getValue(axes[i][c]));
                    }
                }
                set("ch" + (c + 1), v);
            }
        }
    }

    private static Value getValue(Statistics s) {
        Value v = new Value(s.mean);
        v.set("stdev", s.stdDev);
        v.set("background", s.background);
        v.set("zscore", s.zscore);
        v.set("signal", s.signal);
        return v;
    }
}
