package iu.ducret.MicrobeJ;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.plugin.LutLoader;
import ij.plugin.RGBStackMerge;
import ij.process.ImageProcessor;
import ij.process.LUT;

import java.awt.Point;
import java.awt.image.IndexColorModel;

/**
 * Wraps an ImagePlus. Channel, slice and frame are 0-based here and 1-based in ImageJ's stack.
 */
public class ImPlus {

    /**
     * The active image, or null when none is open.
     */
    public static ImagePlus getCurrentImagePlus() {
        return WindowManager.getCurrentImage();
    }

    private ImagePlus imagePlus;

    public ImPlus(ImagePlus imagePlus) {
        this.imagePlus = imagePlus;
        // The channel count is read once, when the wrapper is made.
        nbChannel = imagePlus.getNChannels();
    }

    public ImagePlus getImagePlus() {
        return imagePlus;
    }

    /**
     * The number of channels; a particle's position counts slices first, then frames.
     */
    public final int nbChannel;

    /**
     * Every channel of a plain image is active; a composite one tells which channels are shown.
     */
    public boolean isChannelActive(int c) {
        // A channel out of range is inactive rather than an error.
        return c >= 0 && c < nbChannel && (!(imagePlus instanceof CompositeImage) || ((CompositeImage) imagePlus).getActiveChannels()[c]);
    }

    /**
     * The processor of channel c, slice and frame, all 0-based.
     */
    public ImageProcessor getProcessor(int c, int slice, int frame) {
        // ImageJ stack indices start at 1, hence the +1 on each.
        return imagePlus.getStack().getProcessor(imagePlus.getStackIndex(c + 1, slice + 1, frame + 1));
    }

    public ImageProcessor getProcessorP(int c, int position) {
        // A position is slice + frame * nSlices. With 3 slices, position 7 is slice 1 of frame 2.
        return getProcessor(c, position % imagePlus.getNSlices(), position / imagePlus.getNSlices());
    }

    public LUT[] getLuts() {
        return imagePlus.getLuts();
    }

    /**
     * The name of the image, with its name and the label of that slice as entries.
     */
    public StringValue getValue(int c, int slice, int frame) {
        StringValue v = new StringValue(imagePlus.getTitle());
        v.set("name", imagePlus.getTitle());
        String label = imagePlus.getStack().getSliceLabel(imagePlus.getStackIndex(c + 1, slice + 1, frame + 1));
        v.set("label", label != null ? label : "");
        return v;
    }

    /**
     * The values of the pixels of roi in channel c, slice and frame.
     */
    public double[] getPixelList(Roi roi, int c, int slice, int frame) {
        ImageProcessor ip = getProcessor(c, slice, frame);
        // An area roi gives the pixels inside it; a line roi gives the points along it.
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
            // Only the second image is read with the dx, dy shift.
            v[2 * i + 1] = ip2.getPixelValue(points[i].x + dx, points[i].y + dy);
        }
        return v;
    }

    public void setOverlay(Overlay overlay) {
        imagePlus.setOverlay(overlay);
    }

    /**
     * The images, of the same size and depth, as the channels of one hyperstack.
     */
    public static ImagePlus getHyperStack(String title, ImagePlus[] images) {
        ImagePlus imp = RGBStackMerge.mergeChannels(images, false);
        imp.setTitle(title);
        return imp;
    }

    /**
     * The processors of every channel at the position.
     */
    public ImageProcessor[] getChannelProcessors(int position) {
        ImageProcessor[] ip = new ImageProcessor[nbChannel];
        for (int c = 0; c < nbChannel; c++) {
            ip[c] = getProcessorP(c, position);
        }
        return ip;
    }

    /**
     * Shows imp in ImageJ's lookup table named lut; an empty or unknown name leaves it as it is.
     */
    public static void setLut(ImagePlus imp, String lut) {
        // A null or empty name loads no lookup table.
        IndexColorModel cm = lut != null && !lut.isEmpty() ? LutLoader.getLut(lut) : null;
        if (cm != null) {
            // The new table keeps the current display range.
            imp.setLut(new LUT(cm, imp.getDisplayRangeMin(), imp.getDisplayRangeMax()));
        }
    }

    public Roi getRoi() {
        return imagePlus.getRoi();
    }

    /**
     * Takes the drawn particles off the image.
     */
    public void resetOverlay() {
        imagePlus.setOverlay(null);
    }
}
