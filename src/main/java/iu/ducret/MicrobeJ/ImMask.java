package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.AutoThresholder;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;

/**
 * The objects of an image at one position: the grey image, placed at (deltaX, deltaY) in the
 * stack's frame, and its mask, scale times larger (255 on objects). The mask is either set (a
 * split, a skeleton, detected particles) or, when the parameters ask for a threshold, made from
 * the image with their threshold method.
 */
public class ImMask {

    public final int deltaX, deltaY;
    public final double scale;
    public int slice, frame;
    /**
     * The area to search for maxima in, on the grey image; null for all of it.
     */
    public Roi activeRoi;
    private final ImageProcessor processor;
    private final Parameter parameters;
    private ImageProcessor maskProcessor;
    private ImageProcessor placed;

    public ImMask(ImageProcessor ip, int deltaX, int deltaY, double scale, Parameter param) {
        this.processor = ip;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        // A scale below 1 becomes 1, so the mask is never smaller than the image.
        this.scale = scale >= 1 ? scale : 1;
        this.parameters = param;
    }

    public void setPosition(int slice, int frame) {
        this.slice = slice;
        this.frame = frame;
    }

    /**
     * The grey image in the stack's frame: a processor set off by (deltaX, deltaY) is drawn at
     * that place on a blank one, so particles measure it at their own coordinates.
     */
    public ImageProcessor getProcessor() {
        // Without a positive offset, this is the processor itself, not a copy.
        if (processor == null || (deltaX <= 0 && deltaY <= 0)) {
            return processor;
        }
        // The placed image is made once and kept, so later changes to the processor do not show in
        // it.
        if (placed == null) {
            // Its size adds the offset, so the whole image fits after the shift.
            placed = processor.createProcessor(deltaX + processor.getWidth(), deltaY + processor.getHeight());
            placed.insert(processor, deltaX, deltaY);
        }
        return placed;
    }

    public boolean isBinary() {
        return (parameters != null && parameters.threshold.binary) || ImProcessor.isBinary(processor);
    }

    public boolean isDarkBackground(Parameter param) {
        return ImProcessor.isDarkBackground(processor, param);
    }

    public void setMask(ImageProcessor mask) {
        maskProcessor = mask;
    }

    /**
     * The mask of the particles, drawn from their outlines.
     */
    public void setMask(ArrayList<Particle> particles) {
        if (processor != null) {
            maskProcessor = getMask(particles, (int) Math.round(processor.getWidth() * scale),
                    (int) Math.round(processor.getHeight() * scale), deltaX, deltaY, scale);
        }
    }

    /**
     * The mask set, or else, when the parameters' threshold is on, the image thresholded: a
     * binary image as it is, any other with the threshold method, shifted by the offset, for
     * objects on a dark or light background. Null when there is neither.
     */
    public ImageProcessor getMaskProcessor() {
        // The mask is made once and kept. Later changes to the parameters take effect only through
        // setMask.
        if (maskProcessor == null && processor != null && parameters != null && parameters.isThresholdActive()) {
            ThresholdParameter t = parameters.threshold;
            // A copy, so that resizing and thresholding leave the grey image untouched.
            ImageProcessor ip = processor.duplicate();
            if (scale > 1) {
                ip.setInterpolationMethod(ImageProcessor.BILINEAR);
                ip = ip.resize((int) Math.round(ip.getWidth() * scale), (int) Math.round(ip.getHeight() * scale));
            }
            boolean dark = isDarkBackground(parameters);
            if (isBinary()) {
                ip.resetMinAndMax();
                // A binary image is cut halfway. A dark background keeps the upper half, a light
                // one the lower half.
                double level = (ip.getMin() + ip.getMax()) / 2d;
                ip.setThreshold(dark ? level : ip.getMin(), dark ? ip.getMax() : level, ImageProcessor.NO_LUT_UPDATE);
            } else {
                // Enum valueOf throws IllegalArgumentException for a name that is not an
                // AutoThresholder method.
                ip.setAutoThreshold(AutoThresholder.Method.valueOf(t.defaultMethod), dark, ImageProcessor.NO_LUT_UPDATE);
                double lower = ip.getMinThreshold(), upper = ip.getMaxThreshold();
                // The offset narrows the range towards the objects. On a dark background 50..255
                // with an offset of 10 becomes 60..255. On a light one, 0..200 becomes 0..190.
                ip.setThreshold(dark ? lower + t.offset : lower, dark ? upper : upper - t.offset, ImageProcessor.NO_LUT_UPDATE);
            }
            // Pixels within the threshold become 255.
            maskProcessor = ip.createMask();
        }
        return maskProcessor;
    }

    public Contour[] getContour(int position, Parameter param) {
        // No area limit: from 0 to Integer.MAX_VALUE.
        return getContour(position, param.isExcludeOnEdges(), param.includeHoles, 0, Integer.MAX_VALUE, param.calibration);
    }

    /**
     * The outlines of the mask's objects in the stack's frame, those on the mask's edges left out
     * if asked, with their holes if asked, and of a raw area from min to max pixels.
     */
    public Contour[] getContour(int position, boolean excludeOnEdges, boolean includeHoles, int min, int max,
            ImCalibration calibration) {
        ImageProcessor mask = getMaskProcessor();
        if (mask == null) {
            return new Contour[0];
        }
        if (!(mask instanceof ByteProcessor)) {
            // Contour tracing reads a byte mask.
            mask = mask.convertToByte(false);
        }
        ContourRoi[] rois = ListOfRoi.getContourRoi(mask, excludeOnEdges, includeHoles);
        // This undoes the scale and offset, so the outlines sit in the stack's frame.
        rois = ListOfRoi.translate(rois, deltaX, deltaY, scale, position);
        ArrayList<Contour> list = new ArrayList<Contour>();
        for (ContourRoi roi : rois) {
            Contour c = new Contour(roi, position, calibration);
            double area = c.getRawArea();
            // The area is in raw pixels, and both bounds are inclusive.
            if (area >= min && area <= max) {
                list.add(c);
            }
        }
        return list.toArray(new Contour[0]);
    }

    /**
     * The particles' outlines filled (255) on a mask whose origin is (xOffset, yOffset) in the
     * particles' frame, scale times larger.
     */
    public static ByteProcessor getMask(ArrayList<Particle> list, int width, int height, int xOffset, int yOffset,
            double scale) {
        ByteProcessor mask = new ByteProcessor(width, height);
        mask.setValue(255);
        for (Particle particle : list) {
            // Null particles and particles without a roi are skipped.
            Roi roi = particle != null ? particle.getRoi() : null;
            // a copy, as ImageJ keeps on a roi the mask it fills, which does not serialize
            if (roi != null) {
                // The roi is moved by minus the offset and scaled into the mask's frame.
                roi = scale != 1 || xOffset != 0 || yOffset != 0 ? ListOfRoi.scale(roi, null, -xOffset, -yOffset, scale)
                        : (Roi) roi.clone();
            }
            if (roi != null) {
                mask.fill(roi);
            }
        }
        return mask;
    }
}
