package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Point;

/**
 * Intensity measurements of rois in an image processor.
 */
public class ImStatistics {

    /**
     * The mean of the pixels inside roi, or along it for a line.
     */
    public static double getIntensity(ImageProcessor ip, Roi roi) {
        return getStatistics(ip, roi, 1).mean;
    }

    /**
     * Mean and standard deviation of the pixels of roi; a line counts the pixels of the band scale
     * pixels wide along it.
     */
    public static Statistics getStatistics(ImageProcessor ip, Roi roi, int scale) {
        // A line of width 1 is measured on its own points. A wider one becomes the area of its
        // band, so every pixel across the width counts.
        if (roi.isLine() && scale > 1) {
            // Cloned so the caller's roi keeps its stroke width.
            roi = (Roi) roi.clone();
            roi.setStrokeWidth(scale);
            roi = Roi.convertLineToArea(roi);
        }
        double sum = 0, sum2 = 0;
        int n = 0;
        // on a copy: ImageJ keeps on a roi the mask it measures, which does not serialize
        for (Point p : ((Roi) roi.clone()).getContainedPoints()) {
            // Points outside the image are skipped, so a roi crossing the edge is measured on its
            // visible part only.
            if (p.x >= 0 && p.y >= 0 && p.x < ip.getWidth() && p.y < ip.getHeight()) {
                double v = ip.getPixelValue(p.x, p.y);
                sum += v;
                sum2 += v * v;
                n++;
            }
        }
        return getStatistics(sum, sum2, n);
    }

    /**
     * Mean and standard deviation of the background: the pixels on the other side of the
     * threshold that the given ImageJ method sets, below it when the background is dark.
     */
    public static Statistics getBackgroundStatistics(ImageProcessor ip, boolean darkBackground, String method) {
        // Thresholded on a copy with no roi, so the whole image counts and ip keeps its own
        // threshold and roi.
        ImageProcessor p = ip.duplicate();
        p.resetRoi();
        p.setAutoThreshold(method, darkBackground, ImageProcessor.NO_LUT_UPDATE);
        double lower = p.getMinThreshold(), upper = p.getMaxThreshold();
        p.resetThreshold();
        double sum = 0, sum2 = 0;
        int n = 0;
        for (int i = 0; i < p.getPixelCount(); i++) {
            double v = p.getf(i);
            // The background is the pixels outside [lower, upper], the range the method marks as
            // foreground.
            if (v < lower || v > upper) {
                sum += v;
                sum2 += v * v;
                n++;
            }
        }
        return getStatistics(sum, sum2, n);
    }

    private static Statistics getStatistics(double sum, double sum2, int n) {
        Statistics s = new Statistics();
        // No pixels give a NaN mean; a single pixel gives a stdDev of 0.
        s.mean = n > 0 ? sum / n : Double.NaN;
        // Sample standard deviation from running sums, clamped at 0 because rounding can make the
        // variance slightly negative. Values 2 and 4 give sum 6, sum2 20, (20 - 18) / 1 = 2,
        // stdDev 1.414.
        s.stdDev = n > 1 ? Math.sqrt(Math.max(0, (sum2 - sum * sum / n) / (n - 1))) : 0;
        return s;
    }
}
