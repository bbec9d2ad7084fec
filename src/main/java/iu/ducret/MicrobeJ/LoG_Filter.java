package iu.ducret.MicrobeJ;

import ij.plugin.filter.Convolver;
import ij.plugin.filter.GaussianBlur;
import ij.process.FloatProcessor;

/**
 * Laplacian of Gaussian filter.
 */
public class LoG_Filter {

    /**
     * 4-neighbour Laplacian. Its weights sum to 0, so flat regions give 0.
     */
    private static final float[] LAPLACIAN = new float[]{0, 1, 0, 1, -4, 1, 0, 1, 0};

    /**
     * Filters fp in place: Gaussian blur of the given sigma, then the Laplacian, positive on dark
     * spots and lines, negative on bright ones.
     *
     * @param normalize true scales the result by sigma^2, so that responses at different sigmas
     * compare
     */
    public void run(FloatProcessor fp, double sigma, boolean normalize) {
        if (sigma > 0) {
            // A sigma of 0 or less skips the blur and applies the bare Laplacian.
            new GaussianBlur().blurFloat(fp, sigma, sigma, 0.002);
        }
        Convolver c = new Convolver();
        // Normalizing would divide by the kernel sum, which is 0.
        c.setNormalize(false);
        c.convolveFloat(fp, LAPLACIAN, 3, 3);
        if (normalize && sigma > 0) {
            fp.multiply(sigma * sigma);
        }
    }
}
