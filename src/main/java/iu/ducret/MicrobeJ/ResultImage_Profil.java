package iu.ducret.MicrobeJ;

import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.util.Arrays;

/**
 * The profile images of a set of particles, made alike so that they can be laid one above the
 * other: each becomes a strip of the same height, then of the same width, resized or cropped and
 * aligned. The pixels a strip does not cover are left out of its mask.
 */
public class ResultImage_Profil {

    /**
     * The strips of the profiles, one array a profile image of the particles (a channel), one
     * strip a particle (null where a particle has no such image).
     *
     * @param profiles the profiles of the particles (ImageProcessor, or ProcessorValue: one
     * image a slot)
     * @param resizeMode 1 stretches every strip to the common width; 0 keeps its pixels
     * @param cropMode the common width: 3 the mean width, 4 the shortest, any other the longest
     * @param maxWidth the largest common width
     * @param height the height of the strips, the rows of a profile averaged to it
     * @param alignment where a strip lies in the common width: 0 the centre, 1 the left, 2 the
     * right
     * @param orient turns each strip so that its brighter half comes first
     */
    public static ImageProcessor[][] getProcessors(Object[] profiles, int resizeMode, int cropMode, int maxWidth, int height, int alignment, boolean orient) {
        ImageProcessor[][] images = new ImageProcessor[profiles.length][];
        int count = 0;
        for (int i = 0; i < profiles.length; i++) {
            images[i] = getImages(profiles[i]);
            count = Math.max(count, images[i].length);
        }
        ImageProcessor[][] strips = new ImageProcessor[count][profiles.length];
        for (int k = 0; k < count; k++) {
            double[] widths = new double[profiles.length];
            int n = 0;
            for (int i = 0; i < profiles.length; i++) {
                if (k < images[i].length && images[i][k] != null) {
                    strips[k][i] = getStrip(images[i][k], height, orient);
                    widths[n++] = strips[k][i].getWidth();
                }
            }
            if (n > 0) {
                widths = Arrays.copyOf(widths, n);
                double w = cropMode == 3 ? Geometry.mean(widths) : cropMode == 4 ? Geometry.min(widths) : Geometry.max(widths);
                int width = (int) Math.max(1, Math.min(maxWidth, Math.round(w)));
                for (int i = 0; i < profiles.length; i++) {
                    if (strips[k][i] != null) {
                        strips[k][i] = resizeMode == 1 ? strips[k][i].resize(width, height, true) : getAligned(strips[k][i], width, alignment);
                    }
                }
            }
        }
        return strips;
    }

    private static ImageProcessor[] getImages(Object profile) {
        if (profile instanceof ProcessorValue) {
            return ((ProcessorValue) profile).getProcessors();
        }
        return profile instanceof ImageProcessor ? new ImageProcessor[]{(ImageProcessor) profile} : new ImageProcessor[0];
    }

    /**
     * The profile as a float strip height high, its rows averaged.
     */
    private static ImageProcessor getStrip(ImageProcessor ip, int height, boolean orient) {
        ImageProcessor strip = ip.convertToFloat();
        if (strip.getHeight() != height) {
            strip = strip.resize(strip.getWidth(), height, true);
        }
        if (orient) {
            int half = strip.getWidth() / 2;
            double first = 0, last = 0;
            for (int x = 0; x < half; x++) {
                for (int y = 0; y < height; y++) {
                    first += strip.getf(x, y);
                    last += strip.getf(strip.getWidth() - 1 - x, y);
                }
            }
            if (last > first) {
                strip.flipHorizontal();
            }
        }
        return strip;
    }

    /**
     * The strip placed in a width wide one at the alignment, cropped where it is wider; the mask
     * holds the pixels it covers.
     */
    private static ImageProcessor getAligned(ImageProcessor strip, int width, int alignment) {
        int x = alignment == 1 ? 0 : alignment == 2 ? width - strip.getWidth() : (width - strip.getWidth()) / 2;
        ImageProcessor aligned = new FloatProcessor(width, strip.getHeight());
        aligned.insert(strip, x, 0);
        ImageProcessor mask = new ByteProcessor(width, strip.getHeight());
        mask.setValue(255);
        mask.setRoi(x, 0, strip.getWidth(), strip.getHeight());
        mask.fill();
        mask.resetRoi();
        aligned.setMask(mask);
        return aligned;
    }
}
