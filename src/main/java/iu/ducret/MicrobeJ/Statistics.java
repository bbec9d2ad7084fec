package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * Intensity statistics of a region in one channel, with the background they are compared to.
 */
public class Statistics implements Serializable {

    public double mean = Double.NaN, stdDev = Double.NaN;
    /**
     * Background mean, and how many background standard deviations the mean lies above it.
     */
    public double background = Double.NaN, zscore = Double.NaN;
    /**
     * True when zscore reaches the threshold given to setBackground.
     */
    public boolean signal;
    /**
     * Pearson coefficient with each channel, indexed by channel.
     */
    public float[] correlation;

    /**
     * Compares this region with the background statistics; without background every value stays
     * NaN and there is no signal.
     */
    public void setBackground(Statistics bg, double zscoreThreshold) {
        background = bg != null ? bg.mean : Double.NaN;
        // For a mean of 150 over a background of 100 with deviation 10, zscore is 5. A background
        // deviation of zero gives an infinite zscore, or NaN when the two means are equal.
        zscore = bg != null ? (mean - bg.mean) / bg.stdDev : Double.NaN;
        // A NaN zscore never reaches the threshold, so no background always means no signal.
        signal = zscore >= zscoreThreshold;
    }
}
