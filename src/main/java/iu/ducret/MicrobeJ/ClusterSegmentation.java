/*
 * Splits one detected particle into separate objects by building several candidate binary masks of
 * its region, scoring each one, and handing the best one back to the parent Segmentation to make
 * particles. getParticles runs the steps in order. First, getSegmentedMask builds the candidates:
 * either a single watershed of the mask, or one candidate per active built-in method (shape index,
 * LoG, plain or irregular watershed, plain threshold), plus one per active user command. Next,
 * setMaskCount or setMaskCount2 writes object counters and accepted area into each candidate.
 * Finally, getBestCandidate reads those counters to choose a winner. The scale, boundary, mask and
 * background settings inherited from Segmentation are shared by all steps, and the counters must
 * be filled before getBestCandidate or showDebugImp read them.
 */
package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.gui.Wand;
import ij.plugin.filter.GaussianBlur;
import ij.plugin.filter.RankFilters;
import ij.plugin.filter.UnsharpMask;
import ij.process.AutoThresholder;
import ij.process.Blitter;
import ij.process.ByteBlitter;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Candidates travel between methods as ImProcessor objects; their cTotal, cAccepted, cRefused,
 * cArea and cOverlay fields carry the scoring results.
 */
public class ClusterSegmentation extends Segmentation {

    public static final int NB_MODE = 5;

    /**
     * Boundary mode of the particle. Below MODE_SMOOTHED only the simple watershed candidate is
     * built, and at MODE_MEDIAN_AXIS or above, rods may be scored by length and width instead of
     * circularity.
     */
    public final int particleMode;
    /**
     * Supplies the shape limits and the segmentation settings (active methods, filter ids, sizes,
     * threshold methods, debug and optimization flags) read by every step.
     */
    private final ShapeFilter sFilter;
    private final ImCalibration calibration;
    /**
     * Minimum number of accepted objects that the first selection criterion requires;
     * getBestCandidate treats values below 1 as 1.
     */
    private final int minCount;

    /**
     * The index in these arrays is the filter id stored in the segmentation settings and matched
     * by the switch cases of the getMask methods: 1 ShapeIndex, 2 LoG, 3 Watershed, 4 Watershed
     * Irregular, 5 LoG plus Watershed.
     */
    public static final String[] FILTER_NAME = new String[]{"*none*", "ShapeIndex", "LoG", "Watershed", "Watershed Irregular", "LoG + Watershed"};
    /**
     * A true entry sends the method through the thresholding getMask overload; ids 3 and 4 use the
     * mask-only overload instead.
     */
    public static final boolean[] FILTER_THRESHOLD = new boolean[]{true, true, true, false, false, true};
    public static final boolean[] FILTER_FILTER = new boolean[]{false, true, true, false, true, true};
    public static final boolean[] FILTER_SMOOTH = new boolean[]{false, true, false, false, false, false};

    public ClusterSegmentation(Particle particle, ImageProcessor processor, Parameter param, boolean use_segmentation_boundary, int min_cluster) {
        super(particle, processor, param, use_segmentation_boundary);
        // Without a particle, basic mode, a default shape filter and a default calibration are
        // used, so construction still succeeds.
        this.particleMode = particle != null ? particle.getMode() : Boundary.MODE_BASIC;
        this.sFilter = particle != null ? particle.getShapeFilter() : new ShapeFilter();
        this.calibration = particle != null ? particle.getCalibration() : new ImCalibration();
        this.minCount = min_cluster;
    }

    /**
     * Scores each candidate from polygon geometry alone. Objects larger than 2 raw pixels count
     * toward cTotal; those within the area and shape limits also count toward cAccepted and cArea;
     * those below the minimum area but above a tenth of it count toward cRefused.
     */
    private void setMaskCount(ImProcessor[] m) {
        // Limits are converted to raw pixel units so they compare directly with the polygon
        // measures.
        double min_area = calibration.getRawArea(sFilter.area.min);
        double max_area = calibration.getRawArea(sFilter.area.max);
        double min_length = calibration.getRawDistance(sFilter.length.min);
        double max_length = calibration.getRawDistance(sFilter.length.max);
        double min_width = calibration.getRawDistance(sFilter.width.min);
        double max_width = calibration.getRawDistance(sFilter.width.max);
        double min_circ = sFilter.circularity.min;
        double max_circ = sFilter.circularity.max;
        // Assumed rod diameter, placed 30 % of the way from the minimum toward the maximum width:
        // raw widths 0.5 and 1.5 give 0.35 + 0.45 = 0.8.
        double max_w = 0.7 * min_width + (1 - 0.7) * max_width;

        boolean rod_bounded = !sFilter.length.isMax() && !sFilter.width.isMax();
        // rod-shaped particles are tested on length and width instead of circularity
        boolean skip_circ = particleMode >= Boundary.MODE_MEDIAN_AXIS && rod_bounded;
        // A factor of 1 leaves the lower length and width limits unchanged.
        double margin = 1d;

        for (ImProcessor proc : m) {
            if (proc != null) {
                proc.resetCount();
                // Object outlines come from the candidate's mask at the segmentation scale.
                Roi[] roi = proc.getRoisFromMask(scale);
                if (roi.length > 0) {
                    if (sFilter.segmentation.debug) {
                        proc.cOverlay = new Overlay();
                    }
                    for (Roi r : roi) {
                        DoublePolygon p = new DoublePolygon(r);
                        // Area is measured before smoothing, while the perimeter, width and
                        // circularity below come from the smoothed polygon.
                        double area = p.getArea();
                        p.smooth(1);
                        boolean accepted = false;
                        double circ=Double.NaN;
                        double width=Double.NaN;
                        double length=Double.NaN;
                        double perim=Double.NaN;
                        
                        if (area > 2d) {
                            proc.cTotal++;
                            if (skip_circ) {
                                perim = p.getPerimeter();
                                // Length is half the perimeter minus the rounded caps, plus a
                                // share of the assumed diameter: perimeter 20 with max_w 2 gives
                                // 10 - 3.14 + 1.6 = 8.46, and an area of 16 then yields a width of
                                // about 1.89.
                                length = perim/2 - max_w * Math.PI / 2d + max_w * 0.8;
                                width = p.getArea() / length;

                                if (area >= min_area && area <= max_area
                                        && length >= min_length*margin && length <= max_length
                                        && width >= min_width*margin && width <= max_width) {
                                    proc.cAccepted++;
                                    proc.cArea += (int) Math.round(area);
                                    accepted = true;
                                } else if (area < min_area && area > min_area / 10d) {
                                    proc.cRefused++;
                                }
                            } else {
                                circ = p.getCircularity();
                                if (area >= min_area && area <= max_area
                                        && circ >= min_circ && circ <= max_circ) {
                                    proc.cAccepted++;
                                    proc.cArea += area;
                                    accepted = true;
                                } else if (area < min_area && area > min_area / 10d) {
                                    proc.cRefused++;
                                }
                            }
                        }
                        // Debug labels show only the measures computed in the chosen branch: the
                        // rod branch leaves circularity NaN and the other branch leaves length,
                        // width and perimeter NaN, so those lines are dropped.
                        if(sFilter.segmentation.debug) {
                            FloatPoint c = p.getCentroid();
                            String txt = "";
                            DecimalFormat df = new DecimalFormat("0.00");
                            txt += Double.isNaN(area) ? "" : "Area" + ":" + df.format(calibration.getArea(area)) + " \r";
                            txt += Double.isNaN(length) ? "" : "Length" + ":" + df.format(calibration.getDistance(length)) + " \r";
                            txt += Double.isNaN(width) ? "" : "Width" + ":" + df.format(calibration.getDistance(width)) + " \r";
                            txt += Double.isNaN(perim) ? "" : "Perimeter" + ":" + df.format(calibration.getDistance(perim)) + " \r";
                            txt += Double.isNaN(circ) ? "" : "Circularity" + ":" + df.format(circ) + " \r";
                            Color color = accepted ? Color.green : Color.red;
                            Roi clone = (Roi) r.clone();
                            clone.setStrokeColor(color);
                            proc.cOverlay.add(clone);
                            Roi label = Boundary.getLabelRoi(txt, c.x, c.y, 0, new Font("SansSerif", Font.PLAIN, 1), color);
                            proc.cOverlay.add(label);
                        }
                    }
                    // The summary label in the top-left corner reports the counters that
                    // getBestCandidate later reads.
                    if (sFilter.segmentation.debug) {
                        String txt = "";
                        txt += "Accepted: " + proc.cAccepted + " / " + proc.cTotal + " \r";
                        txt += "Ignored: " + proc.cRefused + " \r";
                        txt += "Area: " + proc.cArea + " \r";

                        Roi label = Boundary.getLabelRoi(txt, 0, 0, 0, new Font("SansSerif", Font.PLAIN, 2), Color.ORANGE);
                        proc.cOverlay.add(label);
                    }
                }
            }
        }

    }

    /**
     * Scores candidates like setMaskCount, but each outline is turned into a Boundary and judged
     * by Bacteria.isAccepted against the particle's parameters; it dereferences particle, so a
     * particle must be present.
     */
    private void setMaskCount2(ImProcessor[] m) {
        double min_area = sFilter.area.min;

        for (ImProcessor proc : m) {
            if (proc != null) {
                proc.resetCount();
                Roi[] roi = proc.getRoisFromMask(scale);
                if (roi.length > 0) {
                    if (sFilter.segmentation.debug) {
                        proc.cOverlay = new Overlay();
                    }
                    Boundary[] boundary = toBoundary(particle, roi);
                    Parameter p = particle.getParameters();
                    for (Boundary b : boundary) {
                        boolean accepted = Bacteria.isAccepted(b, p);
                        double area = b.getRawArea();
                        // The 2-pixel cutoff is tested on the raw area; after that, area switches
                        // to calibrated units so it compares with the unconverted
                        // sFilter.area.min.
                        if (area > 2d) {
                            area = b.getArea();
                            proc.cTotal++;
                            if (accepted) {
                                proc.cAccepted++;
                                proc.cArea += (int) Math.round(area);
                            } else if (area < min_area && area > min_area / 10d) {
                                proc.cRefused++;
                            }
                        }
                        if (sFilter.segmentation.debug) {
                            // The debug overlay draws each boundary with a test label coloured by
                            // its acceptance result.
                            b.setToOverlay(proc.cOverlay, accepted);
                            Roi label = b.getLabelRoi(Particle.getTestLabel(particle.getMode()), accepted);
                            proc.cOverlay.add(label);
                        }
                    }
                    if (sFilter.segmentation.debug) {
                        String txt = "";
                        txt += "Accepted: " + proc.cAccepted + " / " + proc.cTotal + " \r";
                        txt += "Ignored: " + proc.cRefused + " \r";
                        txt += "Area: " + proc.cArea + " \r";

                        Roi label = Boundary.getLabelRoi(txt, 0, 0, 0, new Font("SansSerif", Font.PLAIN, 2), Color.ORANGE);
                        proc.cOverlay.add(label);
                    }
                }
            }
        }

    }

    /**
     * Wraps each non-null outline in a Boundary whose type is the particle's mode offset by
     * MODE_COARSE, using the particle's position, calibration and parameters. Null entries are
     * skipped, so the result may be shorter than roi.
     */
    public Boundary[] toBoundary(Particle p, Roi[] roi) {
        ArrayList<Boundary> list = new ArrayList();
        int type = p.getMode() + Boundary.MODE_COARSE;

        for (Roi r : roi) {
            if (r != null) {
                Boundary b = new Boundary(type, "" , r, p.getPosition(), p.getCalibration(), p.getParameters());
                list.add(b);
            }
        }
        return list.toArray(new Boundary[0]);
    }

    /**
     * returns the combination of segmentation methods which demonstrates the best segmentation performances
     * @param m the candidate masks
     * @param mode number of selection criteria to try in turn: 0: fewest objects with none ignored and all accepted,
     * 1: max ratio accepted/total with none ignored, 2: max ratio accepted/total with at most one ignored
     * @param min minimal number of accepted objects for the first criterion
     * @return the best candidate, or null if none fits
     */
    public ImProcessor getBestCandidate(ImProcessor[] m, int mode, int min) {
        // Criteria are tried in order and stop being applied once one of them picks a candidate;
        // passing 3 for mode allows all three.
        ImProcessor best = null;
        int m_cluster = min >= 1 ? min : 1;
        for (int k = 0; k < mode; k++) {
            if (best == null) {
                switch (k) {
                    case 0:
                        int min_total = -1;
                        double m_Area = 0;
                        for (ImProcessor proc : m) {
                            if (proc != null) {
                                boolean found = proc.cRefused == 0 && proc.cAccepted >= m_cluster && proc.cTotal == proc.cAccepted; //no ignored && enough accepted && total==accepted
                                // Among fully accepted candidates, the one with the fewest objects
                                // wins and larger accepted area breaks ties: with A at 3 objects
                                // and area 100, B at 2 and 90, and C at 2 and 95, C is chosen.
                                if (found && (min_total < 0 || proc.cAccepted < min_total || (proc.cAccepted == min_total && proc.cArea > m_Area))) {
                                    min_total = proc.cAccepted;
                                    m_Area = proc.cArea;
                                    best = proc;
                                }
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        double max_ratio = 0d;
                        m_Area = 0;
                        int MAX_IGNORED = k > 1 ? 1 : 0;
                        for (ImProcessor proc : m) {
                            if (proc != null) {
                                // A candidate with no counted objects gives 0/0 = NaN, which fails
                                // both comparisons, so it is never chosen here.
                                double ratio = (double) proc.cAccepted / proc.cTotal;
                                // The ratio must beat the best so far, or tie it with a larger
                                // area; for example, 3 of 4 accepted (0.75) beats 2 of 3 (0.67).
                                if (proc.cRefused <= MAX_IGNORED && (ratio > max_ratio || (ratio == max_ratio && proc.cArea > m_Area))) {
                                    max_ratio = ratio;
                                    m_Area = proc.cArea;
                                    best = proc;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return best;
    }

    /**
     * Shows a debug hyperstack of the particle crop at original scale. The first stack repeats the
     * crop once per candidate, the second holds each candidate's processor converted to the crop's
     * pixel type, and an overlay carries the outline and the scoring labels.
     */
    public void showDebugImp(ImProcessor[] m) {
        if (processor != null && particle != null) {
            // Resizing by the reciprocal of scale returns the crop to its original width, and the
            // height follows the aspect ratio.
            ImageProcessor sp = processor.resize((int) Math.round(processor.getWidth() / scale));
            int w = sp.getWidth(), h = sp.getHeight();
            ImageStack stack = new ImageStack(w, h);
            ImageStack stack_filt = new ImageStack(w, h);
            stack.addSlice("Original", sp.duplicate());
            stack_filt.addSlice("Original", sp.duplicate());
            Overlay o = new Overlay();
            if (boundary != null) {
                // The particle outline is scaled back the same way and placed on position 1, the
                // original slice.
                Roi contour = ListOfRoi.scale(boundary, 1d/scale);
                if(contour != null) {
                    contour.setPosition(1);
                    o.add(contour);
                }
            }
            // Candidate overlays start at position 2 and advance only for non-null candidates,
            // which keeps them aligned with the slices added.
            int pos = 2;
            for (int i = 0; i < m.length; i++) {
                if (m[i] != null) {
                    stack.addSlice("Method " + (i + 1), sp.duplicate());
                    ImageProcessor fp = m[i].getProcessor();
                    ImageProcessor f = null;
                    if (sp instanceof ShortProcessor) {
                        f = fp.convertToShortProcessor(false);
                    } else if (sp instanceof ByteProcessor) {
                        f = fp.convertToByteProcessor(false);
                    } else if (sp instanceof FloatProcessor) {
                        f = fp.convertToFloatProcessor();
                    }
                    // Pixel types other than short, byte or float fall back to a plain copy of the
                    // crop.
                    if (f != null) {
                        ImageProcessor f_scale = f.resize(w, h);
                        stack_filt.addSlice("Method " + (i + 1), f_scale);
                    } else {
                        stack_filt.addSlice("Method " + (i + 1), sp.duplicate());
                    }
                    if (m[i].cOverlay != null) {
                        ListOfRoi.copyOverlay(o, m[i].cOverlay, 0, pos, 1);
                    }
                    pos++;
                }
            }
            ImagePlus imp = new ImagePlus("Original", stack);
            ImagePlus imp_filt = new ImagePlus("Filtered", stack_filt);
            ImagePlus imh = ImPlus.getHyperStack(particle.getName(), new ImagePlus[]{imp, imp_filt});
            imh.updateAndDraw();
            imh.show();
            imh.setOverlay(o);
        }
    }

    /**
     * Builds particles directly from a given candidate. An ImMask over the raw image at the crop
     * origin is placed on the particle's slice and frame and given the candidate's processor as
     * its mask, and segmentation is turned off on the particle before particle.get runs on it. A
     * null candidate yields an empty list.
     */
    public ArrayList<Particle> getSegmentationParticles(ImProcessor seg_mask) {
        ArrayList<Particle> p = new ArrayList();
        if (seg_mask != null) {
            ImMask m = new ImMask(rawProcessor, bounds.x - offsetX1, bounds.y - offsetY1, scale, parameters);
            m.setPosition(particle.getSlice(), particle.getFrame());
            m.setMask(seg_mask.getProcessor());
            particle.setSegmentationActive(false);
            p = particle.get(m, parameters);
        }
        return p;
    }

    /**
     * Returns one slot per built-in method, one per user method and one more; slots for inactive
     * methods stay null. Below MODE_SMOOTHED the built-in methods are skipped and slot 0 holds a
     * watershed of the whole mask, while user methods are still evaluated.
     */
    private ImProcessor[] getSegmentedMask(Roi roi, ImageProcessor proc, ImageProcessor mask, double scale) {
        ImageProcessor[] m = new ImageProcessor[sFilter.segmentation.methodActive.length + sFilter.segmentation.userMethodActive.length + 1];
        if (particleMode < Boundary.MODE_SMOOTHED) {
            m[0] = getSimpleMask(proc, mask);
        } else {
            for (int i = 0; i < sFilter.segmentation.methodActive.length; i++) {
                if (sFilter.segmentation.methodActive[i]) {
                    m[i] = getMask(roi, proc, mask, i, sFilter.segmentation);
                }
            }
        }
        int l = sFilter.segmentation.methodActive.length;
        for (int i = 0; i < sFilter.segmentation.userMethodActive.length; i++) {
            // User methods with an empty command are skipped even when active; their results are
            // stored after the built-in slots.
            if (sFilter.segmentation.userMethodActive[i] && sFilter.segmentation.userMethod[i].length() > 0) {
                m[l + i] = getUserMethodMask(roi, proc, mask, sFilter.segmentation.userMethod[i], sFilter.segmentation.userMethodMask[i]);
            }
        }
        // Each non-null image is wrapped in an ImProcessor so it can carry the counters filled by
        // the scoring step.
        ImProcessor[] m2 = new ImProcessor[m.length];
        for (int i = 0; i < m.length; i++) {
            if (m[i] != null) {
                m2[i] = new ImProcessor(m[i]);
            }
        }
        return m2;
    }

    /**
     * Attaches a watershed-split copy of the particle mask to a copy of the image; neither input
     * is modified.
     */
    public ImageProcessor getSimpleMask(ImageProcessor proc, ImageProcessor mask) {
        ImageProcessor m = proc.duplicate();
        ImageProcessor n = mask.duplicate();
        new EDMSilent().toWatershed(n);
        m.setMask(n);
        return m;
    }

    /**
     * Chooses the overload by the method's filter id through FILTER_THRESHOLD, reading the filter,
     * size, smoothing and threshold method at index_method from sFilter.segmentation.
     */
    public ImageProcessor getMask(Roi roi, ImageProcessor proc, ImageProcessor mask, int index_method, SegmentationParameter sParam) {
        if (FILTER_THRESHOLD[sFilter.segmentation.filter[index_method]]) {
            return getMask(roi, proc, mask, sFilter.segmentation.filter[index_method], sFilter.segmentation.filterSize[index_method], sFilter.segmentation.filterSmooth[index_method], sFilter.segmentation.thresholdMethod[index_method]);
        } else {
            return getMask(roi, proc, mask, sFilter.segmentation.filter[index_method], sFilter.segmentation.filterSize[index_method]);
        }
    }

    /**
     * Builds a filtered image, thresholds it within the particle mask, and returns the filtered
     * image with the thresholded result attached as its mask.
     */
    public ImageProcessor getMask(Roi roi, ImageProcessor proc, ImageProcessor mask, int filter, double radius, boolean filter_smooth, int th_method) {
        ImageProcessor p = proc.duplicate();
        // Filter size is given at original resolution and is scaled here to the working image.
        double r = radius * scale;
        // Only the copy p is inverted; it feeds the shape index and LoG filters.
        if (darkBackground) {
            p.invert();
        }
        ImageProcessor m = mask.duplicate();
        ImageProcessor f = proc.duplicate();
        ImageProcessor th = null;
        switch (filter) {
            case 1: // ShapeIndex
                f = getShapeIndex(p, r, filter_smooth);
                th = f.duplicate();
                th.setRoi(roi);
                th = getThresholdedProcessor(th, m, th_method);
                break;
            case 5: // LoG + Watershed
            case 2: // LoG
                // Without a size, the LoG radius comes from the minimum width converted to raw
                // pixels, or else 5 times scale: with scale 0.5 and no width limit, r is 2.5.
                if (r <= 0) {
                    if (sFilter.width.min > 0) {
                        r = (int) Math.round(calibration.getRawDistance(scale * sFilter.width.min));
                    } else {
                        r = scale * 5d;
                    }
                }
                // Optimization makes at most three attempts and doubles r after each unsplit
                // result, e.g. 2.5, 5 and 10; the third result is kept whatever it gives.
                if (sFilter.segmentation.optimization) {
                    int MAX_TRY = 2;
                    for (int k = 0; k <= MAX_TRY; k++) {
                        f = getLoG(p, r);
                        th = getThresholdedProcessor(f.duplicate(), m, th_method);
                        Roi[] contours = ListOfRoi.getContourRoi(th);
                        if (isSegmented(contours) || k == MAX_TRY) {
                            break;
                        }
                        r *= 2;
                    }
                } else {
                    f = getLoG(p, r);
                    th = getThresholdedProcessor(f.duplicate(), m, th_method);
                }
                // Id 5 additionally splits the LoG threshold by watershed.
                if (filter == 5) {
                    th = getWatershed(th);
                }
                break;
            default:
                f.setRoi(roi);
                th = getThresholdedProcessor(f, m, th_method);
        }
        f.setMask(th);
        return f;
    }

    /**
     * Treats a result as split when it has several contours, or one hole-free contour while the
     * particle itself has holes; zero contours, or one contour in any other case, count as
     * unsplit.
     */
    public boolean isSegmented(Roi[] roi) {
        if (roi.length == 1) {
            if (particle.getHolesCount() > 0) {
                if (roi[0] instanceof ContourRoi && ((ContourRoi) roi[0]).getHolesCount() == 0) {
                    return true;
                }
            }
        } else if (roi.length > 1) {
            return true;
        }
        return false;
    }

    public ImageProcessor getThresholdedProcessor(ImageProcessor proc, ImageProcessor mask, int thresholdMethod) {
        // The thresholdMethod index selects from AutoThresholder's method list, with false passed
        // as the dark-background flag.
        proc.setAutoThreshold(AutoThresholder.Method.valueOf(AutoThresholder.getMethods()[thresholdMethod]), false);
        // Non-binary images are cut at the upper auto-threshold level and converted to 8-bit, so
        // the pixel operations below work on a binary image.
        if ((!(proc instanceof ByteProcessor)) || !((ByteProcessor) proc).isBinary()) {
            proc.threshold((int) proc.getMaxThreshold());
            proc = proc.convertToByte(false);
        }
        // Pixel inversion is paired with a LUT inversion and followed by an XOR with the particle
        // mask, before ImProcessor.applyVoronoi combines the mask and the result.
        proc.invert();
        proc.invertLut();
        proc.copyBits(mask, 0, 0, Blitter.XOR);
        return ImProcessor.applyVoronoi(mask, proc);
    }

    /**
     * Mask-only methods: the image is copied unfiltered and only the attached mask changes,
     * becoming a watershed (id 3), an irregular watershed (id 4) or a plain copy of the mask.
     */
    public ImageProcessor getMask(Roi roi, ImageProcessor proc, ImageProcessor mask, int f, double r) {
        ImageProcessor p = proc.duplicate();
        ImageProcessor m = null;
        switch (f) {
            case 3: // Watershed
                m = getWatershed(mask);
                break;
            case 4: // Watershed Irregular
                int size = (int) r;
                // Without a size, a third of the minimum width is converted to raw pixels.
                if (size <= 0) {
                    size = (int) Math.round(calibration.getRawDistance(scale * sFilter.width.min / 3d));
                }
                // Optimization tries size, size+1 and size+2, e.g. 3, 4 and 5, keeping the first
                // split result or else the last one.
                if (sFilter.segmentation.optimization) {
                    int MAX_TRY = 2;
                    for (int k = 0; k <= MAX_TRY; k++) {
                        m = getIrregularWatershed(mask, size + k);
                        Roi[] contours = ListOfRoi.getContourRoi(m);
                        if (isSegmented(contours) || k == MAX_TRY) {
                            break;
                        }
                    }
                } else {
                    m = getIrregularWatershed(mask, size);
                }
                break;
            default:
                m = mask.duplicate();
                break;
        }
        p.setMask(m);
        return p;
    }

    /**
     * Runs a user command on the image within the ROI and binarises the result if it is not
     * already binary. The binary is optionally passed through applyVoronoi with the particle mask,
     * and the command result is returned with that binary attached as its mask.
     */
    public static ImageProcessor getUserMethodMask(Roi roi, ImageProcessor proc, ImageProcessor mask, String cmd, boolean voronoi) {
        ImageProcessor f = ImProcessor.applyTreatment(proc, roi, cmd);
        ImageProcessor th = f.duplicate();
        if ((!(f instanceof ByteProcessor)) || !((ByteProcessor) f).isBinary()) {
            th.threshold((int) th.getMaxThreshold());
            th = th.convertToByte(false);
        }
        if (voronoi) {
            th = ImProcessor.applyVoronoi(mask, th);
        }
        f.setMask(th);
        return f;
    }

    /**
     * Blurs a float copy with a Gaussian of sigma r, computes the shape index map and shifts every
     * value down by 1. It optionally blurs again with the same sigma, then returns a 16-bit image
     * scaled to the full short range.
     */
    public static ImageProcessor getShapeIndex(ImageProcessor processor, double r, boolean filter_smooth) {
        FloatProcessor fp = (FloatProcessor) processor.duplicate().convertToFloat();

        GaussianBlur gb = new GaussianBlur();
        double accuracy = 0.02d;
        gb.blurFloat(fp, r, r, accuracy);
        ImageProcessor f = Shape_Index_Map.getShapeIndex(fp);
        f.translate(-1d, -1d);
        if (filter_smooth) {
            gb.blurFloat((FloatProcessor) f, r, r, accuracy);
        }
        return f.convertToShort(true);
    }

    /**
     * Unsharp-masks a float version with sigma r and the given weight, and returns it scaled to 16
     * bits; the snapshot is set to a copy of the pixels just before sharpening.
     */
    public static ImageProcessor getSharpen(ImageProcessor processor, double r, double weight) {
        UnsharpMask s = new UnsharpMask();
        FloatProcessor fp = (FloatProcessor) processor.convertToFloat();

        fp.setSnapshotPixels(fp.getPixelsCopy());
        s.sharpenFloat(fp, (float)r, (float)weight);
        return fp.convertToShort(true);
    }

    /**
     * Applies LoG_Filter with radius r and returns the response scaled to 16 bits.
     */
    public static ImageProcessor getLoG(ImageProcessor processor, double r) {
        LoG_Filter f = new LoG_Filter();
        FloatProcessor fp = processor.convertToFloatProcessor();
        f.run(fp, r, true);
        return fp.convertToShort(true);
    }

    /**
     * Applies an EDM watershed to a copy, leaving the input unchanged.
     */
    public static ImageProcessor getWatershed(ImageProcessor processor) {
        ImageProcessor nm = processor.duplicate();
        new EDMSilent().toWatershed(nm);
        return nm;
    }

    /**
     * Watershed that keeps only cuts avoiding the eroded core. The mask is split by watershed and
     * eroded with a minimum filter of the given radius, and each region reaching the band outside
     * the core is filled back into the watershed copy. The input must be an 8-bit binary mask with
     * foreground 255, as the ByteProcessor casts and wand levels require.
     */
    public static ImageProcessor getIrregularWatershed(ImageProcessor processor, int radius) {
        ImageProcessor m = processor.duplicate();
        new EDMSilent().toWatershed(m);
        ImageProcessor r = processor.duplicate();
        // MIN rank filtering shrinks the 255 foreground by the radius, leaving the core.
        new RankFilters().rank(r, radius, RankFilters.MIN);

        ByteProcessor bp_in = (ByteProcessor) m.duplicate();
        ByteBlitter copy = new ByteBlitter(bp_in);
        // The eroded core put back into the watershed (MAX) undoes every cut that crosses it.
        copy.copyBits(r, 0, 0, Blitter.MAX);

        ByteProcessor bp_out = (ByteProcessor) bp_in.duplicate();
        copy = new ByteBlitter(bp_out);
        // Since the core lies inside bp_in, XOR leaves bp_in minus the core, which is the band
        // scanned below.
        copy.copyBits(r, 0, 0, Blitter.XOR);

        int w = bp_out.getWidth();
        int h = bp_out.getHeight();

        Wand wand = new Wand(bp_out);

        Wand wand_r = new Wand(bp_in);

        ByteProcessor f = (ByteProcessor) m.duplicate();
        // Each band region is erased once traced, so its remaining pixels are skipped and every
        // region is handled only once.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (bp_out.getPixel(x, y) > 0) {
                    wand.autoOutline(x, y, 255.0, 255.0, Wand.EIGHT_CONNECTED);
                    Polygon p_out = new Polygon(wand.xpoints, wand.ypoints, wand.npoints);
                    if (p_out.npoints > 0) {
                        RoiFiller.erase(bp_out, p_out);
                    }
                    // The same start pixel is traced in bp_in to get the whole region, core
                    // included, and that region is filled into the watershed copy.
                    wand_r.autoOutline(x, y, 255.0, 255.0, Wand.EIGHT_CONNECTED);
                    Polygon p_in = new Polygon(wand_r.xpoints, wand_r.ypoints, wand_r.npoints);
                    if (p_in.npoints > 0) {
                        RoiFiller.fill(f, p_in);
                    }
                }
            }
        }
        return f;
    }

    /**
     * Runs the whole pipeline: build the candidates, score them with setMaskCount when the
     * segmentation mode is 1 and with setMaskCount2 otherwise, pick the best using all three
     * criteria, and turn its mask into particles through the parent's getParticles. Returns an
     * empty list when no candidate qualifies.
     */
    @Override
    public ArrayList<Particle> getParticles() {
        ImProcessor[] m = getSegmentedMask(boundary, processor, mask, scale);
        switch (sFilter.segmentation.mode) {
            case 1:
                setMaskCount(m);
                break;
            default:
                setMaskCount2(m);
                break;
        }
        ImProcessor min_m = getBestCandidate(m, 3, minCount);
        if (sFilter.segmentation.debug) {
            showDebugImp(m);
        }
        if (min_m != null) {
            // A winning candidate with a single object means no split, so the particle is set to
            // its maximum segmentation index and made inactive; otherwise it is made active.
            if (min_m.cTotal == 1) {
                particle.setMaxSegmentationIndex();
                particle.setSegmentationActive(false);
            } else {
                particle.setSegmentationActive(true);
            }
            // The binary mask attached to the winner's processor is what becomes the particles.
            ImageProcessor mask = min_m.getProcessor();
            mask = mask != null ? mask.getMask() : null;
            return getParticles(mask, false);
        }
        return new ArrayList();
    }
}
