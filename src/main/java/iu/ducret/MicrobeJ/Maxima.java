package iu.ducret.MicrobeJ;

import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.Wand;
import ij.measure.CurveFitter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * A spot: a local maximum of intensity, as a point or with the area around it.
 */
public class Maxima extends Particle {

    /**
     * Both constants are 1 but belong to different settings: this one to the area mode,
     * FIT_GAUSSIAN to the sub-pixel method.
     */
    public static final int AREA_HALF_MAXIMUM = 1;
    public static final int FIT_GAUSSIAN = 1;

    public Maxima(Particle particle) {
        super(particle.getName(), particle, particle.getParameters());
    }

    public Maxima(String name, Contour c, Parameter parameter) {
        super(name, c, parameter);
    }

    public Maxima(String name, double x, double y, int position, ImCalibration calibration, Parameter parameter) {
        super(name, x, y, position, calibration, parameter);
    }

    public Maxima(String name, Roi roi, int position, ImCalibration calibration, Parameter parameter) {
        super(name, roi, position, calibration, parameter);
    }

    @Override
    public String getTitle() {
        return "Maxima";
    }

    @Override
    public ArrayList<Particle> get(ImMask mask, Parameter param) {
        return ListOfMaxima.get(mask, this, param);
    }

    /**
     * Gives the spot the area around its maximum on ip (bright spots): the pixels above the
     * level, reached from the maximum in decreasing order of intensity, up to maxArea raw pixels.
     * The level is the background mean plus zScore standard deviations (the background given,
     * else the rim of a window of half the radius of maxArea around the maximum, which stays on the
     * spot and the cell under it), or for AREA_HALF_MAXIMUM at least half way from the background
     * to the maximum.
     *
     * @param descending true grows only downhill, so that a spot does not run into a brighter
     * neighbour
     */
    public void updateBoundary(ImageProcessor ip, int modeArea, double maxArea, double zScore, Statistics backgroundStats,
            boolean descending) {
        // Truncated to the pixel holding the centre. A centre off the image leaves the spot
        // unchanged.
        int x = (int) getX(), y = (int) getY();
        if (ip == null || x < 0 || y < 0 || x >= ip.getWidth() || y >= ip.getHeight()) {
            return;
        }
        // The window radius is half the radius of a disk of maxArea: maxArea 100 gives sqrt(31.8)
        // = 5.64, halved to 2.82, so 2.
        double[] bg = backgroundStats != null ? new double[]{backgroundStats.mean, backgroundStats.stdDev} :
                getRimStatistics(ip, x, y, (int) (Math.sqrt(maxArea / Math.PI) / 2));
        // Background mean 100, stdDev 10 and zScore 2 give level 120.
        double level = bg[0] + zScore * bg[1];
        if (modeArea == AREA_HALF_MAXIMUM) {
            // Background 100 and maximum 300 give 200, which is used only if it is above the
            // z-score level.
            level = Math.max(level, (bg[0] + ip.getf(x, y)) / 2d);
        }
        Roi roi = getSpotRoi(ip, x, y, level, maxArea, descending);
        // No outline keeps the spot's current roi.
        if (roi != null) {
            updateRoi(roi);
        }
    }

    /**
     * Mean and standard deviation of the pixels on the rim of the window of the given radius.
     */
    public static double[] getRimStatistics(ImageProcessor ip, int x, int y, int radius) {
        double sum = 0, sum2 = 0;
        int n = 0;
        for (int j = y - radius; j <= y + radius; j++) {
            for (int i = x - radius; i <= x + radius; i++) {
                // Only the border of the square counts; radius 0 is the centre pixel alone.
                boolean rim = Math.abs(i - x) == radius || Math.abs(j - y) == radius;
                if (rim && i >= 0 && j >= 0 && i < ip.getWidth() && j < ip.getHeight()) {
                    double v = ip.getf(i, j);
                    sum += v;
                    sum2 += v * v;
                    n++;
                }
            }
        }
        // Unlike ImStatistics, no pixels give mean 0 rather than NaN.
        double mean = n > 0 ? sum / n : 0;
        // Sample variance with n - 1, clamped at 0 against rounding.
        return new double[]{mean, n > 1 ? Math.sqrt(Math.max(0, (sum2 - n * mean * mean) / (n - 1))) : 0};
    }

    /**
     * The outline of the pixels reached from (x, y), brightest first, that are above the level, up
     * to maxArea pixels (8-connected).
     */
    public static Roi getSpotRoi(final ImageProcessor ip, int x, int y, double level, double maxArea, boolean descending) {
        final int w = ip.getWidth(), h = ip.getHeight();
        boolean[] in = new boolean[w * h];
        // Max-heap on pixel value, so the brightest waiting pixel comes out next.
        PriorityQueue<Integer> queue = new PriorityQueue<Integer>(16, (a, b) -> Float.compare(ip.getf(b), ip.getf(a)));
        queue.add(y * w + x);
        int count = 0, xMin = x, xMax = x, yMin = y, yMax = y;
        // Stops at maxArea pixels. A fractional maxArea rounds up, so 10.5 allows 11.
        while (!queue.isEmpty() && count < maxArea) {
            int p = queue.poll();
            float v = ip.getf(p);
            // A pixel can be queued several times from different neighbours; later copies are
            // skipped.
            if (in[p]) {
                continue;
            }
            // The seed is always kept, even below the level, so the roi has at least one pixel.
            // Because pixels come out brightest first, the first at or below the level ends the
            // growth.
            if (v <= level && count > 0) {
                break;
            }
            in[p] = true;
            count++;
            int px = p % w, py = p / w;
            xMin = Math.min(xMin, px);
            xMax = Math.max(xMax, px);
            yMin = Math.min(yMin, py);
            yMax = Math.max(yMax, py);
            for (int j = Math.max(0, py - 1); j <= Math.min(h - 1, py + 1); j++) {
                for (int i = Math.max(0, px - 1); i <= Math.min(w - 1, px + 1); i++) {
                    int q = j * w + i;
                    // Descending admits only neighbours no brighter than the current pixel, so
                    // growth never climbs into another peak.
                    if (!in[q] && (!descending || ip.getf(q) <= v)) {
                        queue.add(q);
                    }
                }
            }
        }
        // The mask covers only the bounding box; the outline is shifted back to image coordinates
        // below.
        ByteProcessor mask = new ByteProcessor(xMax - xMin + 1, yMax - yMin + 1);
        for (int j = yMin; j <= yMax; j++) {
            for (int i = xMin; i <= xMax; i++) {
                if (in[j * w + i]) {
                    mask.set(i - xMin, j - yMin, 255);
                }
            }
        }
        Wand wand = new Wand(mask);
        // Traced from the seed, which is always set in the mask.
        wand.autoOutline(x - xMin, y - yMin, 255, 255, Wand.EIGHT_CONNECTED);
        if (wand.npoints == 0) {
            return null;
        }
        for (int i = 0; i < wand.npoints; i++) {
            wand.xpoints[i] += xMin;
            wand.ypoints[i] += yMin;
        }
        return new PolygonRoi(wand.xpoints, wand.ypoints, wand.npoints, Roi.TRACED_ROI);
    }

    /**
     * Moves the spot to the sub-pixel position of its maximum on ip, found in a window of the given
     * radius: the centroid of the pixels above the threshold (a fraction from the window's minimum
     * to its maximum), window re-centred up to iterations times, or Gaussians fitted to the
     * window's profiles along x and y.
     */
    public void setSubPixelResolution(ImageProcessor ip, int method, int iterations, double radius, double threshold) {
        double[] c = getSubPixelPosition(ip, getX(), getY(), method, iterations, radius, threshold);
        if (c != null) {
            setLocation(c[0], c[1]);
        }
    }

    public static double[] getSubPixelPosition(ImageProcessor ip, double x, double y, int method, int iterations,
            double radius, double threshold) {
        // The radius is at least 1 pixel, so an unclipped window is at least 3x3.
        int r = Math.max(1, (int) Math.round(radius));
        double cx = x, cy = y;
        // At least one pass, even for iterations of 0 or less.
        for (int k = 0; k < Math.max(1, iterations); k++) {
            int x0 = Math.max(0, (int) cx - r), x1 = Math.min(ip.getWidth() - 1, (int) cx + r);
            int y0 = Math.max(0, (int) cy - r), y1 = Math.min(ip.getHeight() - 1, (int) cy + r);
            // A window clipped to a single row or column at an edge gives no position.
            if (x1 <= x0 || y1 <= y0) {
                return null;
            }
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            double[] px = new double[x1 - x0 + 1], py = new double[y1 - y0 + 1];
            for (int j = y0; j <= y1; j++) {
                for (int i = x0; i <= x1; i++) {
                    double v = ip.getf(i, j);
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            // min 10, max 110 and threshold 0.5 give level 60; only the excess over it weighs.
            double level = min + threshold * (max - min);
            double sw = 0, sx = 0, sy = 0;
            for (int j = y0; j <= y1; j++) {
                for (int i = x0; i <= x1; i++) {
                    double v = ip.getf(i, j) - level;
                    if (v > 0) {
                        sw += v;
                        // A pixel's value sits at its centre, hence the 0.5 offset.
                        sx += v * (i + 0.5);
                        sy += v * (j + 0.5);
                        px[i - x0] += v;
                        py[j - y0] += v;
                    }
                }
            }
            // A flat window has nothing above the level, so no position.
            if (sw <= 0) {
                return null;
            }
            // The fit returns after the first window, without re-centring. An axis whose fit fails
            // falls back to the centroid.
            if (method == FIT_GAUSSIAN) {
                double gx = getGaussianCenter(px, x0 + 0.5), gy = getGaussianCenter(py, y0 + 0.5);
                return new double[]{Double.isNaN(gx) ? sx / sw : gx, Double.isNaN(gy) ? sy / sw : gy};
            }
            double nx = sx / sw, ny = sy / sw;
            // Converged once the centre moves 0.01 pixel or less on both axes.
            boolean moved = Math.abs(nx - cx) > 0.01 || Math.abs(ny - cy) > 0.01;
            cx = nx;
            cy = ny;
            if (!moved) {
                break;
            }
        }
        return new double[]{cx, cy};
    }

    /**
     * The centre of the Gaussian that ImageJ's CurveFitter fits to the profile, NaN when it falls
     * outside.
     */
    private static double getGaussianCenter(double[] profile, double origin) {
        double[] xs = new double[profile.length];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = origin + i;
        }
        CurveFitter fitter = new CurveFitter(xs, profile);
        fitter.doFit(CurveFitter.GAUSSIAN);
        // Index 2 is the centre parameter of ImageJ's Gaussian fit.
        double c = fitter.getParams()[2];
        // A centre outside the span of the profile counts as a failed fit.
        return c >= origin && c <= origin + profile.length - 1 ? c : Double.NaN;
    }
}
