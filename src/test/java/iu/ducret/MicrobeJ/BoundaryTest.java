/*
 * Tests how Boundary outlines and measures cells drawn on synthetic images: rod and crescent draw
 * the shapes, trace outlines a drawn region as ImageJ's Wand does, and boundary builds a Boundary
 * from an outline mode, a ROI and key/value settings. Most tests compare measurements with the
 * known geometry of the drawn shape, such as the rod's 76-pixel length or the crescent's 60-pixel
 * radius. They cover outline modes, medial-axis poles, polarity, widths, sections, relative
 * positions, intensity and contour tables, shape filters and overlays.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.CompositeImage;
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.OvalRoi;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.TextRoi;
import ij.gui.Wand;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Cells drawn on images, traced as ImageJ traces them, and measured through Boundary.
 */
public class BoundaryTest {

    /**
     * A rod 76 pixels long and 16 wide along y = 60, from x = 62 to 138; the right cap is r wide.
     */
    static ByteProcessor rod(int r) {
        // Pixels drawn with 255 on a 0 background, so trace can select them with its 128 to 255
        // window.
        ByteProcessor ip = new ByteProcessor(200, 120);
        ip.setColor(255);
        // Left cap: a 16-pixel circle spanning x 62 to 78.
        ip.fill(new OvalRoi(62, 52, 16, 16));
        // The body narrows from 16 pixels at x = 70 to r pixels at x = 130; with r = 8 it is 16 -
        // 8 * 55 / 60, about 8.7, wide at x = 125.
        ip.fill(new PolygonRoi(new float[]{70, 130, 130, 70}, new float[]{52, 60 - r / 2f, 60 + r / 2f, 68}, 4, Roi.POLYGON));
        // Right cap: a circle of diameter r ending at x = 138, so every rod is 76 long whatever r
        // is.
        ip.fill(new OvalRoi(138 - r, 60 - r / 2, r, r));
        return ip;
    }

    /**
     * A third of a ring of radius 60 around (100, 130), 16 wide, from 30 to 150 degrees.
     */
    static ByteProcessor crescent() {
        ByteProcessor ip = new ByteProcessor(200, 160);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 200; x++) {
                // -dy flips image y, which grows downward, so angles run counter-clockwise and 30
                // to 150 degrees is the arc above the centre.
                double dx = x + 0.5 - 100, dy = y + 0.5 - 130, a = Math.atan2(-dy, dx);
                // |radius - 60| < 8 gives a band 16 wide centred on radius 60.
                if (Math.abs(Math.hypot(dx, dy) - 60) < 8 && a > Math.PI / 6 && a < 5 * Math.PI / 6) {
                    ip.set(x, y, 255);
                }
            }
        }
        return ip;
    }

    static Roi trace(ImageProcessor ip, int x, int y) {
        Wand w = new Wand(ip);
        // Outlines the connected region of values 128 to 255 containing (x, y); the start point
        // must lie inside the drawn shape.
        w.autoOutline(x, y, 128.0, 255.0);
        return new PolygonRoi(w.xpoints, w.ypoints, w.npoints, Roi.TRACED_ROI);
    }

    static Boundary boundary(int mode, Roi roi, Object... keyValues) {
        Property p = new Property();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys sit at even positions and their values follow; an odd-length list throws
            // ArrayIndexOutOfBoundsException.
            p.set((String) keyValues[i], keyValues[i + 1]);
        }
        return new Boundary(mode, "b1", roi, 0, null, new Parameter(p));
    }

    static double shape(Boundary b, String key) {
        return Property.toDouble(b.getPropertyRaw().get("SHAPE." + key));
    }

    @Test
    public void eachOutlineModeGivesItsOutlineAndMeasurements() {
        Roi rod = trace(rod(16), 100, 60);
        Boundary basic = boundary(Boundary.MODE_BASIC, rod);
        assertSame(rod, basic.getRoi());
        // The traced rod encloses 1168 pixels, and its Feret diameter is 138 - 62 = 76.
        assertEquals(1168, shape(basic, "area"), 1e-6);
        assertEquals(76, shape(basic, "feret"), 1);
        assertNull(basic.getSkeleton());

        Boundary smoothed = boundary(Boundary.MODE_SMOOTHED, rod);
        assertNotSame(rod, smoothed.getRoi());
        assertEquals(1168, smoothed.getArea(), 15);
        assertTrue(shape(smoothed, "circularity") > shape(basic, "circularity"));

        Boundary medial = boundary(Boundary.MODE_MEDIAN_AXIS, rod);
        assertEquals(76, shape(medial, "length"), 1);
        assertEquals(16, shape(medial, "width"), 0.5);
        // 76 / 16 = 4.75.
        assertEquals(4.75, shape(medial, "aspectRatio"), 0.2);
        assertEquals(1, medial.getSinuosity(), 0.01);
        assertEquals(0, medial.getCurvature(), 0.002);

        Boundary fitRod = boundary(Boundary.MODE_INTERPOLATED, rod);
        // A 60 x 16 body plus two caps making one circle of radius 8: 960 + 64π, about 1161.
        assertEquals(60 * 16 + Math.PI * 64, fitRod.getArea(), 40);
        Roi crescent = trace(crescent(), 100, 72);
        Boundary fitCrescent = boundary(Boundary.MODE_INTERPOLATED, crescent, "INTERPOLATION_MODE", 2);
        // Its length should match a third of a circle of radius 60, 2π * 60 / 3, about 125.7.
        assertEquals(2 * Math.PI * 60 / 3, shape(fitCrescent, "length"), 2);
        assertEquals(1 / 60d, fitCrescent.getCurvature(), 0.002);
        // Sinuosity here is arc length over chord: the chord from 30 to 150 degrees is 2 * 60 *
        // sin 60°, about 103.9.
        assertEquals(125.7 / 103.9, fitCrescent.getSinuosity(), 0.03);
        Boundary medialCrescent = boundary(Boundary.MODE_MEDIAN_AXIS, crescent);
        assertTrue(fitCrescent.getArea() < medialCrescent.getArea() - 200);
        assertTrue(medialCrescent.getAngularity() > 2 * medial.getAngularity());
        // Interpolation modes 3 and 4 fit a circle and an ellipse that keep the rod's area; the
        // ellipse's Feret angle near 0 or 180 degrees means its long axis stays horizontal.
        Boundary circle = boundary(Boundary.MODE_INTERPOLATED, rod, "INTERPOLATION_MODE", 3);
        assertEquals(1168, circle.getArea(), 30);
        assertEquals(1, shape(circle, "circularity"), 0.02);
        Boundary ellipse = boundary(Boundary.MODE_INTERPOLATED, rod, "INTERPOLATION_MODE", 4);
        assertEquals(1168, ellipse.getArea(), 30);
        assertEquals(0, Math.sin(Math.toRadians(ellipse.getRoi().getFeretValues()[1])), 0.05);
    }

    @Test
    public void theCoarseOffsetSmoothsFurther() {
        Roi rod = trace(rod(16), 100, 60);
        // MODE_COARSE is added to a base mode: getMode returns the base mode, isCoarse reports the
        // offset, and the outline shrinks further.
        Boundary coarse = boundary(Boundary.MODE_COARSE + Boundary.MODE_SMOOTHED, rod);
        assertTrue(coarse.isCoarse());
        assertEquals(Boundary.MODE_SMOOTHED, coarse.getMode());
        assertTrue(coarse.getArea() < boundary(Boundary.MODE_SMOOTHED, rod).getArea() - 5);
    }

    @Test
    public void aNamedBoundaryKeepsItsName() {
        Boundary b = new Boundary("b7", trace(rod(16), 100, 60), 0, new Parameter());
        assertEquals("b7", b.getName());
        assertTrue(String.valueOf(b.getPropertyRaw().get("NAME")).contains("b7"));
    }

    @Test
    public void medialAxisHasTwoPolesWithPolarityAndFlip() {
        // rod(8) has a narrower right cap, so "Narrower pole" must put pole 0 at x = 138; each
        // pole origin lies about one cap radius (4) inside its tip.
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(rod(8), 100, 60), "ORIENTATION_LONGITUDINAL", "Narrower pole");
        assertEquals(2, b.getPoleCount());
        assertEquals(0, b.getJunctionCount());
        Axis axis = b.getSkeleton().getFirst();
        b.setPolarity();
        assertEquals(Boundary.ORIENTATION_DEFINED, b.getPolarityStatus());
        assertEquals(138, axis.getPole(0).tip.x, 1);
        assertEquals(62, axis.getPole(1).tip.x, 1);
        assertEquals(138 - 4, axis.getPole(0).origin.x, 4);
        assertEquals(62 + 4, axis.getPole(1).origin.x, 4);
        // Flipping reverses the same Axis object in place, so the reference taken before now
        // starts at x = 62.
        b.flipPoles();
        assertEquals(Boundary.ORIENTATION_MANUALLY_DEFINED, b.getPolarityStatus());
        assertEquals(62, axis.getPole(0).tip.x, 1);
        assertEquals(62, axis.get(0).xpoints[0], 1);
    }

    @Test
    public void widthAlongTheAxis() {
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(rod(8), 100, 60));
        Axis axis = b.getSkeleton().getFirst();
        DoublePolygon line = axis.get(0);
        double[] w = Axis.getWidths(b.getPolygon(), line, null);
        int i = axis.getNearestIndex(75, 60), j = axis.getNearestIndex(125, 60);
        assertEquals(16, w[i], 0.7);
        assertEquals(16 - 8 * 55 / 60.0, w[j], 0.8);
        // getCalibration returns the object the cell itself uses, so changing it changes later
        // measurements.
        b.getCalibration().pixelWidth = 0.1;
        assertEquals(1.6, axis.getWidths(line)[i], 0.07);
    }

    @Test
    public void sectionsSplitAtAConstriction() {
        ByteProcessor ip = rod(16);
        ip.setColor(0);
        // Notches from top and bottom pinch the rod from 16 to 8 pixels at x = 100, leaving a
        // constriction between two halves.
        ip.fill(new PolygonRoi(new float[]{94, 106, 100}, new float[]{51, 51, 56}, 3, Roi.POLYGON));
        ip.fill(new PolygonRoi(new float[]{94, 106, 100}, new float[]{69, 69, 64}, 3, Roi.POLYGON));
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(ip, 80, 60));
        Property p = new Property();
        p.set("FEATURE_METHOD", 1);
        p.set("FEATURE_THRESHOLD_MIN", 0.8);
        p.set("FEATURE_POSITION_MIN", 0.1);
        p.set("FEATURE_POSITION_MAX", 0.9);
        ArrayList<Particle> sections = b.getFeatures(new ImageProcessor[]{ip}, new FeatureParameter(p, b.getShapeFilter()));
        // The halves span x 62 to 100 and 100 to 138, with centres about 19 pixels from x = 100;
        // each is 16 wide, and its intensity is the 255 fill.
        assertEquals(2, sections.size());
        for (Particle s : sections) {
            assertEquals("Section", s.getTitle());
            assertEquals(16, s.getWidth(), 1);
            assertEquals(255, s.getIntensity(), 10);
            assertEquals(17, Math.abs(s.getX() - 100), 3);
        }
    }

    @Test
    public void relativePositionAlongAndAcrossTheCell() {
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(rod(16), 100, 60));
        Axis axis = b.getSkeleton().getFirst();
        // dir is +1 when pole 0 is the right end and -1 otherwise, so the test does not depend on
        // which end the axis starts from.
        double tip = axis.getPole(0).tip.x, dir = Math.signum(tip - 100);
        RelativePosition center = b.getRelativePosition(axis.getCenter().x, axis.getCenter().y);
        assertEquals(0, center.position, 0.02);
        // Half of the 76-pixel length.
        assertEquals(38, center.distPole1, 0.5);
        // 19 pixels toward pole 0 and 4 off the axis: position 19 / 38 = 0.5, and norm.y 4 / 8 =
        // 0.5 of the half width.
        RelativePosition p = b.getRelativePosition(100 + dir * 19, 64);
        assertEquals(0.5, p.position, 0.03);
        assertEquals(0.5, Math.abs(p.norm.y), 0.03);
        assertEquals(4, Math.abs(p.distOrth), 0.2);
        assertEquals(0.5, p.r, 0.05);
        // Swapping the sides only changes the sign of distOrth.
        b.flipSides();
        assertEquals(-p.distOrth, b.getRelativePosition(100 + dir * 19, 64).distOrth, 1e-6);
        // A point 2 pixels inside the tip lies in the cap: 6 pixels from the cap centre (8 from
        // the tip), so r = 6 / 8.
        RelativePosition cap = b.getRelativePosition(tip - dir * 2, 60);
        assertEquals(1, cap.p, 1e-6);
        assertEquals(0, cap.a, 0.2);
        assertEquals(6 / 8d, cap.r, 0.1);
    }

    @Test
    public void intensityAlongTheAxisAndContourAsResults() {
        ByteProcessor ip = rod(16);
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(ip, 100, 60));
        for (int i = 0; i < ip.getPixelCount(); i++) {
            // Cell pixels take i % 200, which equals their x coordinate because the image is 200
            // wide, so intensity along the axis should track COORD.x.
            ip.set(i, ip.get(i) > 0 ? i % 200 : 0);
        }
        b.setImage(new ImPlus(new ImagePlus("cell", ip)));
        Result profile = b.getResultProfile(new ProfileParameters(new Property()));
        Object[][] v = profile.getModel().getValues(new String[]{"INTENSITY_1", "INDEX.rel", "COORD.x"}, null);
        int n = v[0].length;
        assertEquals(b.getSkeleton().getFirst().get(0).npoints, n);
        assertEquals(0, Property.toDouble(v[1][0]), 1e-9);
        assertEquals(1, Property.toDouble(v[1][n - 1]), 1e-9);
        // Only the middle half of the rows is checked, leaving out the ends of the profile near
        // the poles.
        for (int j = n / 4; j < 3 * n / 4; j++) {
            assertEquals(Property.toDouble(v[2][j]), Property.toDouble(v[0][j]), 1);
        }
        Object[][] pixels = b.getRawPixelData().getModel().getValues(new String[]{"INTENSITY_1"}, null);
        assertEquals(b.getRoi().getContainedPoints().length, pixels[0].length);
        // The rod is symmetric about x = 100, so the mean x of its pixels is 100.
        assertEquals(100, Geometry.mean(Property.toDouble(pixels[0])), 1);
        Object[][] contour = b.getContourData().getModel().getValues(new String[]{"X", "Y"}, null);
        assertEquals(b.getPolygon().npoints, contour[0].length);
        assertEquals(b.getPolygon().ypoints[3], Property.toDouble(contour[1][3]), 1e-9);
    }

    @Test
    public void profileRowsFollowTheActiveChannels() {
        ByteProcessor ip = rod(16);
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(ip, 100, 60));
        ImageStack stack = new ImageStack(200, 120);
        stack.addSlice(ip);
        stack.addSlice(ip);
        ImagePlus imp = new ImagePlus("cells", stack);
        imp.setDimensions(2, 1, 1);
        CompositeImage image = new CompositeImage(imp, IJ.COMPOSITE);
        // Only the second of the two channels is active; the profile still gives one INTENSITY_2
        // row per axis point.
        image.setActiveChannels("01");
        b.setImage(new ImPlus(image));
        Object[][] v = b.getResultProfile(new ProfileParameters(new Property())).getModel().getValues(new String[]{"INTENSITY_2", "COORD.x"}, null);
        DoublePolygon axis = b.getSkeleton().getFirst().get(0);
        assertEquals(axis.npoints, v[0].length);
        assertEquals(axis.xpoints[1], Property.toDouble(v[1][1]), 1e-6);
    }

    @Test
    public void aRoundCellHasNoProfileStrip() {
        Boundary round = boundary(Boundary.MODE_MEDIAN_AXIS, new OvalRoi(40, 40, 30, 30));
        round.setImage(new ImPlus(new ImagePlus("cell", rod(16))));
        // A 30-pixel circle has no profile strip, so the first processor is null.
        assertNull(round.getImageProfile(new ProfileParameters(new Property())).getProcessors()[0]);
    }

    @Test
    public void shapeFiltersAcceptOrRefuseAndSetTheCategory() {
        Roi rod = trace(rod(16), 100, 60);
        Boundary b = boundary(Boundary.MODE_BASIC, rod, "AREA_MIN", 1000, "AREA_MAX", 2000);
        b.setCategory();
        assertTrue(b.isAccepted());
        b = boundary(Boundary.MODE_BASIC, rod, "AREA_MIN", 500, "AREA_MAX", 1000);
        b.setCategory();
        assertEquals(Boundary.CATEGORY_SEGMENT, b.getCategory());
        b = boundary(Boundary.MODE_BASIC, rod, "AREA_MIN", 1000, "CIRCULARITY_MIN", 0.9);
        b.setCategory();
        assertEquals(Boundary.CATEGORY_REFUSED, b.getCategory());
        Property small = new Property(), large = new Property(), p = new Property();
        small.set("AREA_MAX", 100);
        large.set("AREA_MIN", 1000);
        p.set("MORPHOLOGY_COUNT", 2);
        p.set("morphology_0", small);
        p.set("morphology_1", large);
        b = new Boundary(Boundary.MODE_BASIC, "b1", rod, 0, null, new Parameter(p));
        b.setCategory();
        assertTrue(b.isAccepted());
        // Only the second morphology class (minimum 1000) fits, and the value stored is 2.
        assertEquals(2, shape(b, "morphology"), 0);
    }

    @Test
    public void overlayDrawsOutlineAxisPolesAndLabel() {
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(rod(16), 100, 60));
        Overlay overlay = b.getOverlay();
        Display d = b.getDisplayFilter();
        // Four overlay items: outline, axis polyline, pole 1 and pole 2, each in its Display
        // colour.
        assertEquals(4, overlay.size());
        assertEquals(d.boundary.color, overlay.get(0).getStrokeColor());
        assertEquals(Roi.POLYLINE, overlay.get(1).getType());
        assertEquals(d.longAxis.color, overlay.get(1).getStrokeColor());
        assertEquals(d.pole1.color, overlay.get(2).getStrokeColor());
        assertEquals(d.pole2.color, overlay.get(3).getStrokeColor());
        assertEquals("b1", ((TextRoi) b.getLabelRoi("NAME", true)).getText().trim());
        b = boundary(Boundary.MODE_MEDIAN_AXIS, b.getRoi(), "DISPLAY_POLE1_ACTIVE", false, "DISPLAY_TRANS_AXIS_ACTIVE", true);
        assertEquals(4, b.getOverlay().size());
        assertEquals(7, b.getOverlayBoundary(false, false).size());
    }

    static double distToOutline(Boundary b, double x, double y) {
        // The tests read element 3 of the projection as the distance from the point to the
        // outline.
        return b.getPolygon().getProjectionOrthogonal(x, y)[3];
    }

    @Test
    public void axisEndsReachTheOutlineAndBranchesAreCounted() {
        Boundary crescent = boundary(Boundary.MODE_MEDIAN_AXIS, trace(crescent(), 100, 72));
        DoublePolygon a = crescent.getSkeleton().getFirst().get(0);
        assertEquals(0, distToOutline(crescent, a.xpoints[0], a.ypoints[0]), 0.5);
        assertEquals(0, distToOutline(crescent, a.xpoints[a.npoints - 1], a.ypoints[a.npoints - 1]), 0.5);
        // The crescent axis ends on the outline at radius 60 from the ring centre, the middle of
        // the band.
        assertEquals(60, Math.hypot(a.xpoints[0] - 100, a.ypoints[0] - 130), 1.5);
        ByteProcessor ip = rod(16);
        ip.setColor(255);
        // An 8-wide bar rising from the rod's top makes a T shape: three poles meeting at one
        // junction.
        ip.fill(new Roi(96, 20, 8, 40));
        Boundary t = boundary(Boundary.MODE_MEDIAN_AXIS, trace(ip, 100, 60));
        assertEquals(3, t.getPoleCount());
        assertEquals(1, t.getJunctionCount());
        Boundary round = boundary(Boundary.MODE_MEDIAN_AXIS, new OvalRoi(40, 40, 30, 30));
        Axis point = round.getSkeleton().getFirst();
        assertTrue(point.isStatusPoint());
        assertNull(point.getPole(0));
        // A round cell's axis collapses to a point with no poles, and its width is the 30-pixel
        // diameter.
        assertEquals(30, point.getWidth(), 1);
    }

    @Test
    public void polarityFollowsTheRulesOrAnotherSkeleton() {
        Roi rod = trace(rod(16), 100, 60);
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, rod, "ORIENTATION_LONGITUDINAL", "Wider pole");
        double tip = b.getSkeleton().getFirst().getPole(0).tip.x;
        // Both caps of rod(16) are equally wide, so "Wider pole" cannot decide and the poles stay
        // as they were.
        b.setPolarity();
        assertEquals(Boundary.ORIENTATION_UNDEFINED, b.getPolarityStatus());
        assertEquals(tip, b.getSkeleton().getFirst().getPole(0).tip.x, 1e-6);
        Boundary other = boundary(Boundary.MODE_MEDIAN_AXIS, rod);
        other.flipPoles();
        // Takes its orientation from the other cell's flipped skeleton.
        assertTrue(b.setPolarity(other));
        assertEquals(other.getSkeleton().getFirst().getPole(0).tip.x, b.getSkeleton().getFirst().getPole(0).tip.x, 1e-6);
        Boundary c = boundary(Boundary.MODE_MEDIAN_AXIS, trace(crescent(), 100, 72), "ORIENTATION_LATERAL", "Longer side");
        c.setPolarity();
        assertEquals(Boundary.ORIENTATION_DEFINED, c.getPolarityStatus());
        Axis axis = c.getSkeleton().getFirst();
        assertTrue(axis.get(1).getLength() > axis.get(2).getLength());
        // (100, 64) lies 66 pixels from the ring centre, on the outer and longer side, which
        // "Longer side" makes side 1 with positive distOrth.
        assertTrue(c.getRelativePosition(100, 64).distOrth > 0);
    }

    @Test
    public void transversalAxisStartsOnSideOneAndMissesAtTheTips() {
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(rod(16), 100, 60));
        Axis axis = b.getSkeleton().getFirst();
        int i = axis.getNearestIndex(100, 60);
        DoublePolygon t = axis.getTransversalAxis(i);
        // Across mid-cell the transversal axis has three points and spans the full 16-pixel width.
        assertEquals(3, t.npoints);
        assertEquals(16, t.getLength(), 0.5);
        assertTrue(b.getRelativePosition(t.xpoints[0], (t.ypoints[0] + 60) / 2).distOrth > 0);
        // At the first axis point, the tip, no width can be measured and NaN is returned.
        assertTrue(Double.isNaN(Axis.getWidths(b.getPolygon(), axis.get(0), null)[0]));
    }

    @Test
    public void relativeCoordinatesFromEachOrigin() {
        Boundary b = boundary(Boundary.MODE_MEDIAN_AXIS, trace(rod(16), 100, 60));
        Axis axis = b.getSkeleton().getFirst();
        double tip = axis.getPole(0).tip.x, dir = Math.signum(tip - 100);
        double x = 100 + dir * 19;
        assertEquals(0.5, b.getRelativePosition(x, 60, RelativePosition.ORIGIN_CENTER).norm.x, 0.03);
        // The point lies 19 of 76 pixels from pole 0's end, so measured from pole 1 it reads 0.25
        // and from pole 2 57 / 76 = 0.75.
        assertEquals(0.25, b.getRelativePosition(x, 60, RelativePosition.ORIGIN_POLE1).norm.x, 0.02);
        assertEquals(0.75, b.getRelativePosition(x, 60, RelativePosition.ORIGIN_POLE2).norm.x, 0.02);
        // 5 pixels beyond the tip, outside the cell, the pole distance turns negative.
        RelativePosition out = b.getRelativePosition(tip + dir * 5, 60, RelativePosition.ORIGIN_POLE1);
        assertEquals(-5, out.distPole1, 0.3);
        assertEquals(0, out.distOrth, 1);
        b.getCalibration().pixelWidth = 0.5;
        // The centre is 38 pixels from the pole, which reads 19 at a pixel width of 0.5.
        assertEquals(19, b.getRelativePosition(100, 60, RelativePosition.ORIGIN_POLE1).distPole1, 0.5);
    }
}
