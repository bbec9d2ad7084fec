package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.Straightener;
import ij.process.ImageProcessor;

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
