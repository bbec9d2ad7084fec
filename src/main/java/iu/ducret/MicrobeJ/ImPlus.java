package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.WindowManager;
import ij.CompositeImage;
import ij.gui.Roi;
import ij.process.ImageProcessor;
import ij.process.LUT;
import java.awt.Point;

public class ImPlus {

    /**
     * The active image, or null when none is open.
     */
    public static ImagePlus getCurrentImagePlus() {
        return WindowManager.getCurrentImage();
    }

    private transient ImagePlus imp;
    public final int nbChannel, nbSlice, nbFrame;

    /**
     * An image seen as channels by slices by frames; a particle's position counts slices first,
     * then frames.
     */
    public ImPlus(ImagePlus imp) {
        this.imp = imp;
        nbChannel = imp.getNChannels();
        nbSlice = imp.getNSlices();
        nbFrame = imp.getNFrames();
    }

    public ImagePlus getImagePlus() {
        return imp;
    }

    /**
     * Every channel of a plain image is active; a composite one tells which channels are shown.
     */
    public boolean isChannelActive(int c) {
        return c >= 0 && c < nbChannel && (!(imp instanceof CompositeImage) || ((CompositeImage) imp).getActiveChannels()[c]);
    }

    /**
     * The processor of channel c, slice and frame, all 0-based.
     */
    public ImageProcessor getProcessor(int c, int slice, int frame) {
        return imp.getStack().getProcessor(imp.getStackIndex(c + 1, slice + 1, frame + 1));
    }

    public ImageProcessor getProcessorP(int c, int position) {
        return getProcessor(c, position % nbSlice, position / nbSlice);
    }

    public LUT[] getLuts() {
        return imp.getLuts();
    }

    /**
     * The name of the image, with its name and the label of that slice as entries.
     */
    public StringValue getValue(int c, int slice, int frame) {
        StringValue v = new StringValue(imp.getTitle());
        v.set("name", imp.getTitle());
        String label = imp.getStack().getSliceLabel(imp.getStackIndex(c + 1, slice + 1, frame + 1));
        v.set("label", label != null ? label : "");
        return v;
    }

    /**
     * The values of the pixels of roi in channel c, slice and frame.
     */
    public double[] getPixelList(Roi roi, int c, int slice, int frame) {
        ImageProcessor ip = getProcessor(c, slice, frame);
        Point[] points = roi.getContainedPoints();
        double[] v = new double[points.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = ip.getPixelValue(points[i].x, points[i].y);
        }
        return v;
    }

    /**
     * For each pixel of roi, its value in ip1 then the value dx, dy away in ip2, one after the
     * other as Geometry.getPearsonCoefficient reads them.
     */
    public static double[] getPixelList(ImageProcessor ip1, ImageProcessor ip2, Roi roi, int dx, int dy) {
        Point[] points = roi.getContainedPoints();
        double[] v = new double[2 * points.length];
        for (int i = 0; i < points.length; i++) {
            v[2 * i] = ip1.getPixelValue(points[i].x, points[i].y);
            v[2 * i + 1] = ip2.getPixelValue(points[i].x + dx, points[i].y + dy);
        }
        return v;
    }
}
