package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * Closed interval of doubles. A NaN bound leaves that side open.
 */
public class Range implements Serializable {

    public double min, max;

    public Range(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Reads the text written by toString, "min-max", where either bound may be negative, e.g.
     * "-5--2". A single number gives a range of that one value; text that is no number gives NaN.
     */
    public Range(String range) {
        String s = range.trim();
        int i = 1;
        // The scan starts at 1 so a leading '-' is the sign of min, and a '-' right after e or E
        // is an exponent sign. "-5--2" gives -5 and -2, and "1e-3-5" gives 0.001 and 5.
        while (i < s.length() && (s.charAt(i) != '-' || "eE".indexOf(s.charAt(i - 1)) >= 0)) {
            i++;
        }
        min = Property.toDouble(s.substring(0, Math.min(i, s.length())));
        // With no separator max equals min.
        max = i < s.length() ? Property.toDouble(s.substring(i + 1)) : min;
    }

    public boolean contains(double value) {
        // A NaN value fails both tests unless both bounds are NaN.
        return (Double.isNaN(min) || value >= min) && (Double.isNaN(max) || value <= max);
    }

    @Override
    public String toString() {
        return min + "-" + max;
    }

    /**
     * True when the range has no upper bound.
     */
    public boolean isMax() {
        return Double.isNaN(max) || max >= Double.MAX_VALUE;
    }
}
