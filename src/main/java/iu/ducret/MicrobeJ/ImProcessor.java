package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.Straightener;
import ij.process.AutoThresholder;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.util.Arrays;

public class ImProcessor {

    /**
     * A copy factor times as wide and as high, resized with the interpolation set on ip.
     */
    public static ImageProcessor resize(ImageProcessor ip, int factor) {
        return ip.resize(ip.getWidth() * factor, ip.getHeight() * factor);
    }

    public static void show(String title, ImageProcessor ip) {
        new ImagePlus(title, ip).show();
    }

    /**
     * The methods of ImageJ's Auto Local Threshold, in its order, named "Local " + its method
     * name so that Mean and Otsu differ from the global methods of AutoThresholder.
     */
    public static final String[] AUTO_LOCAL_METHODS = {"Local Bernsen", "Local Contrast", "Local Mean", "Local Median",
        "Local MidGrey", "Local Niblack", "Local Otsu", "Local Phansalkar", "Local Sauvola"};

    /**
     * The index of an auto-local method in AUTO_LOCAL_METHODS, -1 for any other method.
     */
    public static int getAutoLocalIndex(String method) {
        return Arrays.asList(AUTO_LOCAL_METHODS).indexOf(method);
    }

    public static boolean isAutoLocal(String method) {
        return getAutoLocalIndex(method) >= 0;
    }

    /**
     * The AutoThresholder method to use for method: the method itself when it is one of
     * AutoThresholder's, else "Default".
     */
    public static String getDefaultMethod(String method) {
        return Arrays.asList(AutoThresholder.getMethods()).contains(method) ? method : "Default";
    }

    private final ImageProcessor ip;
    private String name = "";

    /**
     * An image processor with a name, for example a channel's profile strip.
     */
    public ImProcessor(ImageProcessor ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ImageProcessor getProcessor() {
        return ip;
    }

    public static ImageProcessor getImageProfile(ImageProcessor ip, Roi roi, int width) {
        return getImageProfile(ip, roi, width, 0);
    }

    /**
     * The band width pixels wide along the line roi, straightened by ImageJ, the line first
     * carried on by offset pixels at both ends (cut back when offset < 0). A closed roi is
     * opened at its first point.
     */
    public static ImageProcessor getImageProfile(ImageProcessor ip, Roi roi, int width, int offset) {
        DoublePolygon p = new DoublePolygon(roi, Roi.POLYLINE);
        if (roi.isArea() && p.npoints > 0) {
            p.addPoint(p, 0);
        }
        p.interpolate(1);
        p.resize(3, offset);
        return straightenLine(p, ip, Math.max(1, width));
    }

    /**
     * A strip width pixels long and height high whose column x holds the value at the same
     * fraction of values.
     */
    public static ImageProcessor getImageProfil(double[] values, int width, int height) {
        FloatProcessor fp = new FloatProcessor(Math.max(1, width), Math.max(1, height));
        for (int x = 0; x < fp.getWidth(); x++) {
            double v = values.length > 0 ? values[Math.min(values.length - 1, x * values.length / fp.getWidth())] : Double.NaN;
            for (int y = 0; y < fp.getHeight(); y++) {
                fp.setf(x, y, (float) v);
            }
        }
        return fp;
    }

    public static double getInterpolatedPixel(double x, double y, ImageProcessor ip) {
        return getInterpolatedPixel(x, y, ip, ip.getWidth(), ip.getHeight());
    }

    /**
     * The value at (x, y) with the interpolation method set on ip, a point outside the width x
     * height image being read at the nearest point inside it.
     */
    public static double getInterpolatedPixel(double x, double y, ImageProcessor ip, int width, int height) {
        return ip.getInterpolatedPixel(Math.max(0, Math.min(x, width - 1)), Math.max(0, Math.min(y, height - 1)));
    }

    /**
     * The image straightened along the path by ImageJ's Straightener: column i holds the lineWidth
     * pixels across the path at its i-th point, the points being one pixel apart.
     */
    public static ImageProcessor straightenLine(DoublePolygon polygon, ImageProcessor ip, int lineWidth) {
        ImagePlus imp = new ImagePlus("", ip);
        imp.setRoi(new PolygonRoi(polygon.getFloatPolygon(), Roi.POLYLINE));
        return new Straightener().straightenLine(imp, lineWidth);
    }
}
