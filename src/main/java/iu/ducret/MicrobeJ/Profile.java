/*
 * Samples image intensities along a line-type selection or a polygon, and keeps both the values
 * and the sampled points. Every constructor ends in setProfil. For thin lines it resamples the
 * path and reads one bilinear value per point; for thick lines it straightens a band around the
 * path and reduces each column to one statistic. A Roi that is not a line leaves both fields null,
 * and the getters then return empty results.
 */
package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.util.Arrays;

public class Profile {

    private double[] profile;
    private DoublePolygon polygon;

    public Profile(ImageProcessor ip, Roi roi) {
        this(ip, roi, getLineWidth(roi));
    }

    public Profile(ImageProcessor ip, Roi roi, double lineWidth) {
        this(ip, roi, lineWidth, 0);
    }

    public Profile(ImageProcessor ip, Roi roi, double lineWidth, int stat) {
        this(ip, roi, lineWidth, stat, .5);
    }

    public Profile(ImageProcessor ip, Roi roi, double lineWidth, int stat, double resolution) {
        int type = roi.getType();
        if (type == Roi.LINE || type == Roi.POLYLINE || type == Roi.FREELINE) {
            // Math.ceil rounds fractional widths up, so 1.2 becomes 2 and takes the thick-line
            // branch.
            setProfil(ip, new DoublePolygon(roi), (int) Math.ceil(lineWidth), stat, resolution);
        }
    }

    public Profile(ImageProcessor ip, DoublePolygon p, double lineWidth, int stat, double resolution) {
        setProfil(ip, p, (int) Math.ceil(lineWidth), stat, resolution);
    }

    /**
     * Returns the stroke width rounded to an int, or 1 for a null Roi. A width of 0 also takes the
     * thin-line branch.
     */
    static int getLineWidth(Roi roi) {
        return (roi != null) ? Math.round(roi.getStrokeWidth()) : 1;
    }

    public double[] getProfile() {
        return (profile != null) ? profile : new double[0];
    }

    public double[] getX() {
        return (polygon != null) ? Arrays.copyOf(polygon.xpoints, polygon.npoints) : new double[0];
    }

    public double[] getY() {
        return (polygon != null) ? Arrays.copyOf(polygon.ypoints, polygon.npoints) : new double[0];
    }

    public DoublePolygon getPolygon() {
        return (polygon != null) ? polygon : new DoublePolygon();
    }

    private void setProfil(ImageProcessor ip, DoublePolygon l, int lineWidth, int stat, double resolution) {
        polygon = l.duplicate();
        // Sets bilinear interpolation on the caller's processor, and this setting remains after
        // the call.
        ip.setInterpolationMethod(ImageProcessor.BILINEAR);
        // For thin lines, resolution resamples the path first, so profile and polygon have one
        // entry per resampled point. Thick lines ignore resolution.
        if (lineWidth <= 1) {
            if (resolution > 0) {
                polygon.interpolate(resolution);
            }
            profile = getProfil(ip, polygon);
        } else {
            profile = getProfil(ip, polygon, lineWidth, stat);
            // Resized to the profile length so that getX and getY line up one-to-one with profile
            // entries.
            polygon.setSize(profile.length);
        }
    }

    public static double[] getProfil(ImageProcessor ip, DoublePolygon poly) {
        return getProfil(ip, poly, 1, 0);
    }

    public static double[] getProfil(ImageProcessor ip, DoublePolygon poly, int lineWidth) {
        return getProfil(ip, poly, lineWidth, 0);
    }

    public static double[] getProfil(ImageProcessor ip, DoublePolygon poly, int lineWidth, int stat) {
        // A non-positive stat falls back to 3.
        int stats = (stat > 0) ? stat : 3;
        double[] profil;
        if (poly == null || ip == null) {
            return new double[0];
        }
        // Zero points give an empty array and one point gives a single interpolated sample,
        // without any straightening.
        if (poly.npoints <= 1) {
            if (poly.npoints == 1) {
                profil = new double[]{ImProcessor.getInterpolatedPixel(poly.xpoints[0], poly.ypoints[0], ip)};
            } else {
                profil = new double[0];
            }
            return profil;
        }
        if (lineWidth <= 1) {
            profil = new double[poly.npoints];
            int width = ip.getWidth();
            int height = ip.getHeight();
            for (int i = 0; i < poly.npoints; i++) {
                profil[i] = ImProcessor.getInterpolatedPixel(poly.xpoints[i], poly.ypoints[i], ip, width, height);
            }
        } else {
            // Each column of the straightened image is one position along the path; its rows span
            // the line width and are combined into one value by the chosen statistic.
            ImageProcessor rotate = ImProcessor.straightenLine(poly, ip, lineWidth);
            int width = rotate.getWidth();
            int height = rotate.getHeight();
            profil = new double[width];
            // Columns are read at whole pixels, with no interpolation.
            rotate.setInterpolate(false);
            for (int x = 0; x < width; x++) {
                profil[x] = Geometry.getStat(stats, rotate.getLine(x, 0, x, height - 1));
            }
        }
        return profil;
    }
}
