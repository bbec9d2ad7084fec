/*
 * Holds summary statistics (median, mean, standard deviation, min, max, a middle sample,
 * coefficient of variation and range) as floats. They are built from raw samples, a single score,
 * an average of other Stat objects, or a rescaled copy. The duplicate methods route through the
 * rescaling constructor. setToProperty writes the values into a Property under fixed keys, scaling
 * all but variation by a pixel width. Every field is final except amplitude, which each
 * constructor derives as max minus min or sets to zero or NaN.
 */
package iu.ducret.MicrobeJ;

import java.io.Serializable;

public class Stat implements Serializable {

    public final float median, mean, stdev, min, max, mid, variation;
    public float amplitude;

    public Stat(double[] data) {
        // Statistics come from the filtered values, so an array holding only values that
        // removeNullValues drops falls into the all-NaN branch below.
        double[] values = Geometry.removeNullValues(data);
        if (values.length > 0) {
            this.median = (float) Geometry.median(values, Float.NaN);
            this.mean = (float) Geometry.mean(values, Float.NaN);
            this.stdev = (float) Geometry.stdev(values, Float.NaN);
            this.min = (float) Geometry.min(values, Float.NaN);
            this.max = (float) Geometry.max(values, Float.NaN);
            
            // Coefficient of variation; a zero mean gives 0 instead of a division by zero, e.g.
            // stdev 2 and mean 8 give 0.25.
            this.variation =  mean != 0 ? stdev / mean : 0 ;
            this.amplitude = max - min;
            // mid is taken from the unfiltered data
            this.mid = data.length > 3 ? (float) data[(data.length - 1) / 2] : mean;
        } else {
            // No usable values: every statistic, amplitude included, becomes NaN rather than zero.
            this.median = this.mean = this.stdev = this.min = this.max = this.variation = this.mid = this.amplitude = Float.NaN;
        }
    }

    public Stat(double score) {
        // A single score is a degenerate distribution: every location value equals it and spread
        // is zero.
        this.median = this.mean = this.min = this.max = (float) score;
        this.mid = (float) score;
        this.stdev = this.variation = this.amplitude = 0;
    }

    /**
     * Averages mean, median and stdev over the non-null entries and takes the overall min and max.
     * For example, means 4 and 6 give 5, and ranges [1,5] and [2,9] give [1,9]. Variation is
     * recomputed from the averaged stdev and mean, and mid is set to the averaged mean.
     */
    public Stat(final Stat[] stat) {
        double mean = 0;
        double med = 0;
        double stdev = 0;
        double m = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Stat v : stat) {
            if (v != null) {
                mean += v.mean;
                med += v.median;
                stdev += v.stdev;
                m++;
                min = Math.min(min, v.min);
                max = Math.max(max, v.max);
            }
        }
        // m counts only non-null entries, so with none the divisions are 0/0 and yield NaN.
        this.mean = (float) (mean / m);
        this.median = (float) (med / m);
        this.stdev = (float) (stdev / m);
        this.min = (float) min;
        this.max = (float) max;
        this.amplitude = this.max - this.min;
        this.variation = this.stdev / this.mean;
        this.mid = this.mean;
    }

    /**
     * Multiplies every location and spread value by pixelWidth, e.g. mean 10 with pixelWidth 0.5
     * becomes 5. Variation is a ratio and is copied unchanged, and amplitude is recomputed from
     * the scaled max and min. A null source gives all NaN.
     */
    public Stat(Stat stat, float pixelWidth) {
        if (stat != null) {
            this.median = stat.median * pixelWidth;
            this.mean = stat.mean * pixelWidth;
            this.stdev = stat.stdev * pixelWidth;
            this.min = stat.min * pixelWidth;
            this.max = stat.max * pixelWidth;
            this.mid = stat.mid * pixelWidth;
            this.variation = stat.variation;
            this.amplitude = this.max - this.min;
        } else {
            this.median = this.mean = this.stdev = this.min = this.max = this.variation = this.mid = this.amplitude = Float.NaN;
        }
    }

    public Stat duplicate() {
        // A factor of 1 yields a copy with the same values.
        return duplicate(1);
    }

    public Stat duplicate(float pixelWidth) {
        return new Stat(this, pixelWidth);
    }

    public Stat duplicate(ImCalibration cal) {
        // Uses only the calibration's pixel width.
        return new Stat(this, (float) cal.pixelWidth);
    }

    public void setToProperty(Property property) {
        setToProperty(property, 1);
    }

    public void setToProperty(Property property, ImCalibration cal) {
        setToProperty(property, cal.pixelWidth);
    }

    /**
     * All location and spread keys are scaled, amplitude too. Variation is written as stored.
     */
    public void setToProperty(Property property, double pixelWidth) {
        if (property != null) {
            property.set("mean", this.mean * pixelWidth);
            property.set("min", this.min * pixelWidth);
            property.set("max", this.max * pixelWidth);
            property.set("mid", this.mid * pixelWidth);
            property.set("median", this.median * pixelWidth);
            property.set("stdev", this.stdev * pixelWidth);
            property.set("variation", this.variation);
            property.set("amplitude", this.amplitude * pixelWidth);
        }
    }

    /**
     * Writes the same keys as the instance method for a single score, matching the Stat(double)
     * constructor: location keys get score times pixelWidth and spread keys get 0.
     */
    public static void setToProperty(Property property, double score, double pixelWidth) {
        if (property != null) {
            property.set("mean", score * pixelWidth);
            property.set("min", score * pixelWidth);
            property.set("max", score * pixelWidth);
            property.set("mid", score * pixelWidth);
            property.set("median", score * pixelWidth);
            property.set("stdev", 0);
            property.set("variation", 0);
            property.set("amplitude", 0);
        }
    }

    @Override
    public String toString() {
        // Format is the mean, the range in brackets, then the variation, e.g. 5.0 [1.0-9.0]0.2.
        return mean + " [" + min + "-" + max + "]" + variation;
    }
}
