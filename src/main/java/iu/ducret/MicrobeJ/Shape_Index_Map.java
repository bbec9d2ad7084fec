package iu.ducret.MicrobeJ;

import ij.process.FloatProcessor;

/**
 * Shape index map of an image seen as a surface, from the curvatures k1 >= k2 (the eigenvalues of
 * its Hessian): 2/pi atan((k1 + k2) / (k1 - k2)), that is 1 at a dark spot (cup), 0.5 at a dark
 * line (rut), 0 at a saddle, -0.5 at a bright line (ridge) and -1 at a bright spot (cap).
 */
public class Shape_Index_Map {

    /**
     * The Hessian of each pixel comes from the 3x3 block ending at it, so the value stored at
     * (x, y) is the shape index centred on (x - 1, y - 1); callers shift the map back by one
     * pixel. The first two rows and columns, and flat pixels, are 0.
     */
    public static FloatProcessor getShapeIndex(FloatProcessor fp) {
        int w = fp.getWidth(), h = fp.getHeight();
        float[] p = (float[]) fp.getPixels();
        FloatProcessor si = new FloatProcessor(w, h);
        float[] s = (float[]) si.getPixels();
        // Starting at 2 keeps c - w - 1 = (y - 2) * w + x - 2 at or above 0. Stopping below h
        // keeps c + w + 1 = y * w + x inside the array.
        for (int y = 2; y < h; y++) {
            for (int x = 2; x < w; x++) {
                int c = (y - 1) * w + x - 1;
                double dxx = p[c + 1] - 2 * p[c] + p[c - 1];
                double dyy = p[c + w] - 2 * p[c] + p[c - w];
                double dxy = (p[c + w + 1] - p[c + w - 1] - p[c - w + 1] + p[c - w - 1]) / 4d;
                // k1 + k2 and k1 - k2 (k1 >= k2) from the Hessian's eigenvalues
                double sum = dxx + dyy;
                // The square root is never negative, so k1 >= k2 holds by construction.
                double diff = Math.sqrt((dxx - dyy) * (dxx - dyy) + 4 * dxy * dxy);
                // atan2 with diff >= 0 stays within [-pi/2, pi/2], so the index stays within [-1,
                // 1]. A flat pixel gives atan2(0, 0) = 0. A round spot (diff 0, sum not 0) gives
                // exactly 1 or -1.
                s[y * w + x] = (float) (2d / Math.PI * Math.atan2(sum, diff));
            }
        }
        return si;
    }
}
