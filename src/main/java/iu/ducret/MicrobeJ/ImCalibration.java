package iu.ducret.MicrobeJ;

import ij.measure.Calibration;

import java.io.Serializable;

/**
 * Spatial and time calibration: raw values are pixels, calibrated values are in unit.
 */
public class ImCalibration implements Serializable {

    public double pixelWidth = 1;
    public String unit = "pixel";
    public double fps = 1;
    public double frameInterval = 1;

    public ImCalibration() {
    }

    /**
     * The pixel size and unit of an image; its frame rate and interval where it sets them.
     */
    public ImCalibration(Calibration cal) {
        pixelWidth = cal.pixelWidth;
        unit = cal.getUnit();
        // An unset or non-positive rate or interval keeps the default of 1.
        if (cal.fps > 0) fps = cal.fps;
        if (cal.frameInterval > 0) frameInterval = cal.frameInterval;
    }

    public double getDistance(double raw) {
        return raw * pixelWidth;
    }

    public double getRawDistance(double distance) {
        // A pixel width of 0 gives an infinite raw distance.
        return distance / pixelWidth;
    }

    public Range getRawDistance(Range range) {
        return new Range(getRawDistance(range.min), getRawDistance(range.max));
    }

    public double getArea(double raw) {
        // Area scales by the square of the pixel width: 100 pixels at 0.1 per pixel give 1.
        return raw * pixelWidth * pixelWidth;
    }

    public double getRawArea(double area) {
        return area / (pixelWidth * pixelWidth);
    }

    /**
     * The unit as shown in headings: micron and um are written µm.
     */
    public String getFormattedUnit() {
        return "micron".equals(unit) || "um".equals(unit) ? "\u00B5m" : unit;
    }

    public double getX(double x) {
        // Both axes share one scale and there is no origin offset.
        return getDistance(x);
    }

    public double getY(double y) {
        return getDistance(y);
    }
}
