package iu.ducret.MicrobeJ;

import ij.util.Tools;

import java.util.Arrays;

/**
 * Plain geometry and statistics on arrays.
 *
 * Statistics skip NaN entries. The forms taking a float also skip every entry equal to that null
 * value (NaN skips only NaN). A statistic over no remaining entry is NaN.
 */
public class Geometry {

    public static double getDist(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * Pearson coefficient of pixel pairs given one after the other: a0, b0, a1, b1, ... A pair with
     * a NaN is left out.
     */
    public static double getPearsonCoefficient(double[] pairs) {
        double n = 0, sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
        // A trailing odd entry has no partner and is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            final double a = pairs[i], b = pairs[i + 1];
            if (!Double.isNaN(a) && !Double.isNaN(b)) {
                n++;
                sa += a;
                sb += b;
                saa += a * a;
                sbb += b * b;
                sab += a * b;
            }
        }
        // No pairs, or a channel with one constant value, give 0/0, which is NaN.
        return (n * sab - sa * sb) / Math.sqrt((n * saa - sa * sa) * (n * sbb - sb * sb));
    }

    /**
     * The statistic with the given index: 1 mean, 2 min, 3 max, 4 mid (the middle entry), 5
     * median, 6 stdev, 7 variation (stdev / mean), 8 sum, 9 count; any other index gives the mean.
     */
    public static double getStat(int stat, double[] values) {
        final double[] v = removeNullValues(values);
        switch (stat) {
            case 2:
                return min(v);
            case 3:
                return max(v);
            case 4:
                // This is the middle entry in the order given, not sorted. For an even count it is
                // the lower middle: four values give v[1].
                return v.length > 0 ? v[(v.length - 1) / 2] : Double.NaN;
            case 5:
                return median(v, Float.NaN);
            case 6:
                return stdev(v);
            case 7:
                // A zero mean gives an infinite or NaN variation.
                return stdev(v) / mean(v);
            case 8:
                // This is the sum. Unlike the other statistics, no entries give 0 here, not NaN.
                return v.length > 0 ? mean(v) * v.length : 0;
            case 9:
                return v.length;
            default:
                return mean(v);
        }
    }

    public static double mean(double[] values) {
        // With NaN as the null value, d != nullValue always holds, so only NaN entries are
        // skipped.
        return mean(values, Float.NaN);
    }

    public static double mean(double[] values, float nullValue) {
        final double[] v = removeNullValues(values, nullValue);
        double sum = 0;
        for (double d : v) {
            sum += d;
        }
        return v.length > 0 ? sum / v.length : Double.NaN;
    }

    public static float mean(float[] values, float nullValue) {
        return (float) mean(Tools.toDouble(values), nullValue);
    }

    /**
     * Sample standard deviation (n - 1); a single value gives 0.
     */
    public static double stdev(double[] values) {
        return stdev(values, Float.NaN);
    }

    public static double stdev(double[] values, float nullValue) {
        final double[] v = removeNullValues(values, nullValue);
        // One value gives 0 and none gives NaN, since n - 1 would be 0.
        if (v.length < 2) {
            return v.length == 1 ? 0 : Double.NaN;
        }
        final double m = mean(v);
        double sum = 0;
        for (double d : v) {
            sum += (d - m) * (d - m);
        }
        return Math.sqrt(sum / (v.length - 1));
    }

    public static float stdev(float[] values, float nullValue) {
        return (float) stdev(Tools.toDouble(values), nullValue);
    }

    public static double min(double[] values) {
        return min(values, Float.NaN);
    }

    public static double min(double[] values, float nullValue) {
        return percentile(values, nullValue, 0);
    }

    public static float min(float[] values, float nullValue) {
        return (float) min(Tools.toDouble(values), nullValue);
    }

    public static double max(double[] values) {
        return max(values, Float.NaN);
    }

    public static double max(double[] values, float nullValue) {
        return percentile(values, nullValue, 1);
    }

    public static float max(float[] values, float nullValue) {
        return (float) max(Tools.toDouble(values), nullValue);
    }

    /**
     * The middle value, or the mean of the two middle values for an even count.
     */
    public static double median(double[] values, float nullValue) {
        return percentile(values, nullValue, 0.5);
    }

    public static float median(float[] values, float nullValue) {
        return (float) median(Tools.toDouble(values), nullValue);
    }

    public static double lowerQuartile(double[] values) {
        return percentile(values, Float.NaN, 0.25);
    }

    public static double higherQuartile(double[] values) {
        return percentile(values, Float.NaN, 0.75);
    }

    /**
     * Linear interpolation between the sorted values: the value at rank q*(n-1).
     */
    private static double percentile(double[] values, float nullValue, double q) {
        final double[] v = removeNullValues(values, nullValue);
        if (v.length == 0) {
            return Double.NaN;
        }
        Arrays.sort(v);
        // The rank is interpolated between sorted entries. Five values at q 0.25 give rank 1,
        // which is v[1]. Four values at q 0.5 give rank 1.5, halfway between v[1] and v[2].
        final double h = q * (v.length - 1);
        final int i = (int) Math.floor(h);
        // At q 1 the rank is the last index, which has no next entry.
        return i + 1 < v.length ? v[i] + (h - i) * (v[i + 1] - v[i]) : v[i];
    }

    public static double[] removeNullValues(double[] values) {
        return removeNullValues(values, Float.NaN);
    }

    public static float[] removeNullValues(float[] values) {
        return toFloat(removeNullValues(Tools.toDouble(values)));
    }

    private static double[] removeNullValues(double[] values, float nullValue) {
        double[] v = new double[values.length];
        int n = 0;
        for (double d : values) {
            // The float null value is compared as a double, so 0.1f does not match a double 0.1.
            if (!Double.isNaN(d) && d != nullValue) {
                v[n++] = d;
            }
        }
        // This is a new array, so sorting it in percentile never reorders the caller's values.
        return Arrays.copyOf(v, n);
    }

    public static float[] toFloat(double[] values) {
        return Tools.toFloat(values);
    }

    /**
     * The angle at (x2, y2) between the directions to (x1, y1) and to (x3, y3), from 0 to PI.
     */
    public static double getAngle(double x1, double y1, double x2, double y2, double x3, double y3) {
        return Math.abs(getSignedAngle(x1, y1, x2, y2, x3, y3));
    }

    /**
     * The turn at (x2, y2) from the direction to (x1, y1) to the direction to (x3, y3), in
     * radians from -PI to PI, positive when turning from x towards y.
     */
    public static double getSignedAngle(double x1, double y1, double x2, double y2, double x3, double y3) {
        final double ax = x1 - x2, ay = y1 - y2, bx = x3 - x2, by = y3 - y2;
        // This is the atan2 of the cross and dot products. Directions (1, 0) then (0, 1) from the
        // vertex give +PI/2.
        return Math.atan2(ax * by - ay * bx, ax * bx + ay * by);
    }

    /**
     * The bounds, in degrees, turned to radians; NaN bounds stay NaN.
     */
    public static Range toRadian(Range degrees) {
        // Math.toRadians keeps NaN, so an open bound stays open.
        return new Range(Math.toRadians(degrees.min), Math.toRadians(degrees.max));
    }
}
