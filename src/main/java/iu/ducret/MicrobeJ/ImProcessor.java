package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.macro.Interpreter;
import ij.plugin.Straightener;
import ij.plugin.filter.RankFilters;
import ij.process.AutoThresholder;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.FloodFiller;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Helpers on ImageJ processors, and a named processor that carries the counts of a candidate mask.
 */
public class ImProcessor {

    /**
     * A copy factor times as wide and as high, resized with the interpolation set on ip.
     */
    public static ImageProcessor resize(ImageProcessor ip, int factor) {
        // A factor of 2 turns 100 x 50 into 200 x 100.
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
        // An auto-local method is not an AutoThresholder method, so it falls back to "Default".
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
            // The first point is appended at the end, so the profile of an area goes all the way
            // round.
            p.addPoint(p, 0);
        }
        // Points one pixel apart, which straightenLine expects.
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
            // Four values over a width of 8: columns 0-1 take values[0], columns 2-3 take
            // values[1], and so on. No values give a NaN strip.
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
        // The point is clamped into the image, so x = -3 reads column 0.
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

    // A candidate mask of a cluster segmentation (the mask set on the processor): the counts of
    // its objects tested against a shape.
    public int cTotal, cAccepted, cRefused;
    public double cArea;
    public Overlay cOverlay;

    public void resetCount() {
        cTotal = cAccepted = cRefused = 0;
        cArea = 0;
    }

    /**
     * The outlines of the objects of the processor's mask, scale times smaller.
     */
    public Roi[] getRoisFromMask(double scale) {
        ImageProcessor mask = ip != null ? ip.getMask() : null;
        if (mask == null) {
            return new Roi[0];
        }
        ContourRoi[] rois = ListOfRoi.getContourRoi(mask.convertToByteProcessor(false));
        // A scale that is not positive, or is 1, leaves the outlines unscaled.
        return scale > 0 && scale != 1 ? ListOfRoi.scale(rois, 1d / scale) : rois;
    }

    public static boolean isBinary(ImageProcessor ip) {
        return ip instanceof ByteProcessor && ((ByteProcessor) ip).isBinary();
    }

    /**
     * Dilates the 255 objects in place by the radius (pixels).
     */
    public static void dilate(ImageProcessor ip, int radius) {
        if (radius > 0) {
            // A max filter spreads 255 over 0 within the radius.
            new RankFilters().rank(ip, radius, RankFilters.MAX);
        }
    }

    /**
     * Fills with foreground the background areas that do not reach the image's edges.
     */
    public static void fillHoles(ByteProcessor bp, int foreground, int background) {
        int w = bp.getWidth(), h = bp.getHeight();
        // A temporary marker for the background reached from the edges. It moves to 128 when
        // foreground or background is 127.
        int outside = foreground != 127 && background != 127 ? 127 : 128;
        FloodFiller ff = new FloodFiller(bp);
        bp.setValue(outside);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Every background pixel on the border seeds a 4-connected fill. Background that
                // touches the outer area only diagonally stays a hole.
                if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && bp.get(x, y) == background) {
                    ff.fill(x, y);
                }
            }
        }
        for (int i = 0; i < w * h; i++) {
            int v = bp.get(i);
            // Marked pixels return to background. Background left enclosed becomes foreground.
            bp.set(i, v == outside ? background : v == background ? foreground : v);
        }
    }

    /**
     * Runs an ImageJ macro (or a single command, run with no options) on a copy of ip with the roi
     * as its selection, and gives the image it ends with.
     */
    public static ImageProcessor applyTreatment(ImageProcessor ip, Roi roi, String cmd) {
        ImagePlus imp = new ImagePlus("treatment", ip.duplicate());
        imp.setRoi(roi);
        // Text containing a parenthesis runs as a macro. A bare command name like Invert becomes
        // run("Invert");
        String macro = cmd.contains("(") ? cmd : "run(\"" + cmd + "\");";
        ImagePlus out = new Interpreter().runBatchMacro(macro, imp);
        // A macro that leaves no new image answers the copy it changed.
        return out != null ? out.getProcessor() : imp.getProcessor();
    }

    /**
     * Splits the mask's objects (255) between the seeds, the 255 objects of seeds inside the
     * mask: each mask pixel goes to the seed nearest through its object, and of two pixels side
     * by side that go to two seeds, one is cleared, so each seed gives one object. Parts of the
     * mask that no seed reaches stay whole.
     */
    public static ImageProcessor applyVoronoi(ImageProcessor mask, ImageProcessor seeds) {
        int w = mask.getWidth(), h = mask.getHeight();
        int[] label = new int[w * h];
        ArrayDeque<Integer> grow = new ArrayDeque<Integer>();
        int n = 0;
        for (int p = 0; p < w * h; p++) {
            // The first pass gives each 8-connected region of seed pixels inside the mask one
            // label.
            if (label[p] == 0 && isIn(mask, seeds, p % w, p / w, true)) {
                n++;
                label[p] = n;
                ArrayDeque<Integer> seed = new ArrayDeque<Integer>();
                seed.add(p);
                while (!seed.isEmpty()) {
                    int q = seed.poll();
                    // Every seed pixel is queued, so growth starts from all seeds at once.
                    grow.add(q);
                    for (int r : getNeighbours(q, w, h)) {
                        if (label[r] == 0 && isIn(mask, seeds, r % w, r / w, true)) {
                            label[r] = n;
                            seed.add(r);
                        }
                    }
                }
            }
        }
        // Breadth-first growth gives each mask pixel the label reached in the fewest 8-connected
        // steps. Ties go to the seed queued first.
        while (!grow.isEmpty()) {
            int q = grow.poll();
            for (int r : getNeighbours(q, w, h)) {
                // Growth tests only the mask, not the seeds.
                if (label[r] == 0 && isIn(mask, seeds, r % w, r / w, false)) {
                    label[r] = label[q];
                    grow.add(r);
                }
            }
        }
        ByteProcessor out = new ByteProcessor(w, h);
        for (int p = 0; p < w * h; p++) {
            if (mask.get(p) > 0) {
                int x = p % w, y = p / w;
                // Only the lower of two touching labels is cleared, which leaves a one-pixel gap.
                // Unlabelled mask pixels stay whole.
                boolean cut = label[p] > 0 && ((x + 1 < w && label[p + 1] > label[p]) || (y + 1 < h && label[p + w] > label[p])
                        || (x > 0 && label[p - 1] > label[p]) || (y > 0 && label[p - w] > label[p]));
                out.set(p, cut ? 0 : 255);
            }
        }
        return out;
    }

    private static boolean isIn(ImageProcessor mask, ImageProcessor seeds, int x, int y, boolean seed) {
        // Seeds smaller than the mask count only where the two overlap.
        return mask.get(x, y) > 0 && (!seed || (x < seeds.getWidth() && y < seeds.getHeight() && seeds.get(x, y) > 0));
    }

    private static int[] getNeighbours(int p, int w, int h) {
        int x = p % w, y = p / w;
        int[] n = new int[8];
        int k = 0;
        for (int j = Math.max(0, y - 1); j <= Math.min(h - 1, y + 1); j++) {
            for (int i = Math.max(0, x - 1); i <= Math.min(w - 1, x + 1); i++) {
                if (i != x || j != y) {
                    n[k++] = j * w + i;
                }
            }
        }
        // Fewer than 8 neighbours at the edges, for example 3 in a corner.
        return Arrays.copyOf(n, k);
    }

    /**
     * As the parameters set it, else dark when the commonest value is below the mean.
     */
    public static boolean isDarkBackground(ImageProcessor ip, Parameter param) {
        if (param != null) {
            // The parameters' setting takes precedence over the image's own statistics.
            return param.threshold.darkBackground;
        }
        ImageStatistics s = ip.getStats();
        // The background is taken to be the commonest value, so dark when it is below the mean.
        return s.dmode < s.mean;
    }

}
