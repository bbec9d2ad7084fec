package iu.ducret.MicrobeJ;

import ij.plugin.filter.Convolver;
import ij.plugin.filter.GaussianBlur;
import ij.process.FloatProcessor;

/**
 * Laplacian of Gaussian filter.
 */
public class LoG_Filter {

    private static final float[] LAPLACIAN = new float[]{0, 1, 0, 1, -4, 1, 0, 1, 0};

    /**
     * Filters fp in place: Gaussian blur of the given sigma, then the Laplacian, scaled by sigma^2
     * so that responses at different sigmas compare.
     *
     * @param negate true gives -LoG: positive at bright spots and ridges, negative at dark ones
     */
    public void run(FloatProcessor fp, double sigma, boolean negate) {
        if (sigma > 0) {
            new GaussianBlur().blurFloat(fp, sigma, sigma, 0.002);
        }
        Convolver c = new Convolver();
        c.setNormalize(false);
        c.convolveFloat(fp, LAPLACIAN, 3, 3);
        double s = sigma > 0 ? sigma * sigma : 1;
        fp.multiply(negate ? -s : s);
    }
}
