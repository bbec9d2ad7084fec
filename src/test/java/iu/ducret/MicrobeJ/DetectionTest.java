/*
 * Builds a synthetic 256 x 256 8-bit image and a set of detection properties, runs the bacteria,
 * maxima and filament detectors on it, and counts what they accept. Each detector takes an ImMask
 * made from a processor, with an x/y offset and a scale of 1, plus a Parameter built from a
 * Property. Changing a setting therefore means setting its key and building a new Parameter.
 * Further tests use small hand-made images for holes, blurred foci and pairs of close spots.
 * Others check serialisation and duplication of a ListOfBacteria, and that an escape request makes
 * detection return null, which @After then clears.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.IJ;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * Detection on an 8-bit image with a dark background: seven rod-shaped cells (two of them
 * touching, one on the edge), three bright spots and one long thin filament.
 */
public class DetectionTest {

    /**
     * Spot centres have sub-pixel parts so that a fitted position can be checked against them, and
     * each one gets a Gaussian peak in image().
     */
    static final double[][] SPOTS = {{40.3, 200.6}, {120.7, 210.2}, {200.5, 190.4}};

    /**
     * Background 10, rods 100 as rectangles with an arc of 10, a 2-pixel line at y = 240 from x =
     * 30 to 220, and the spots added on top.
     */
    static ByteProcessor image() {
        ByteProcessor ip = new ByteProcessor(256, 256);
        ip.setColor(10);
        ip.fill();
        ip.setColor(100);
        // rods of 30 x 10 pixels: five alone, two end to end, one cut by the left edge
        int[][] rods = {{20, 20}, {80, 20}, {140, 20}, {20, 70}, {80, 70}, {140, 100}, {169, 100}, {0, 150}};
        for (int[] r : rods) {
            ip.fill(new Roi(r[0], r[1], 30, 10, 10));
        }
        ip.setLineWidth(2);
        ip.drawLine(30, 240, 220, 240);
        for (double[] s : SPOTS) {
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    // Distance is measured from the pixel centre (x + 0.5), so a spot at 40.3
                    // peaks between pixels and its exact place has to be fitted.
                    double d2 = (x + 0.5 - s[0]) * (x + 0.5 - s[0]) + (y + 0.5 - s[1]) * (y + 0.5 - s[1]);
                    // A peak of 240 with exp(-d²/4.5) gives a sigma of 1.5; over the background of
                    // 10 a spot reaches at most 250, and the cap keeps any sum within 8 bits.
                    ip.set(x, y, (int) Math.min(255, ip.get(x, y) + 240 * Math.exp(-d2 / 4.5)));
                }
            }
        }
        return ip;
    }

    /**
     * Dark background, Default threshold, area from 150 to 450 pixels, circularity at least 0.4,
     * and basic boundaries; a lone rod of about 280 pixels fits these limits.
     */
    static Property cells() {
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_METHOD", "Default");
        p.set("AREA_MIN", 150);
        p.set("AREA_MAX", 450);
        p.set("CIRCULARITY_MIN", 0.4);
        p.set("MODE", Boundary.MODE_BASIC);
        return p;
    }

    /**
     * Detectors also return refused particles, so tests count the accepted ones apart from the
     * whole list.
     */
    static ArrayList<Particle> accepted(ArrayList<Particle> list) {
        ArrayList<Particle> a = new ArrayList<Particle>();
        for (Particle p : list) {
            if (p.isAccepted()) {
                a.add(p);
            }
        }
        return a;
    }

    /**
     * The image and the Parameter are rebuilt on each call, so keys set on the property after an
     * earlier call take effect.
     */
    static ArrayList<Particle> bacteria(Property p) {
        Parameter param = new Parameter(p);
        return ListOfBacteria.get(new ImMask(image(), 0, 0, 1, param), 0, 0, param);
    }

    @After
    public void resetEscape() {
        // Clears ImageJ's escape flag after each test so that a stop request raised in one test
        // cannot cut short the next.
        IJ.resetEscape();
    }

    @Test
    public void bacteriaGivesOneCellEachAndRefusesTheRest() {
        ArrayList<Particle> found = bacteria(cells());
        ArrayList<Particle> cells = accepted(found);
        // Only the five lone rods pass: the touching pair forms one particle of about 560 pixels,
        // over the 450 limit, and the edge rod is dropped by default.
        assertEquals(5, cells.size());
        for (Particle c : cells) {
            assertTrue(c instanceof Bacteria);
            // A 30 x 10 rectangle loses its four rounded corners: 300 - (4 - π)·25 ≈ 279 pixels.
            assertEquals(280, c.getRawArea(), 40);
        }
        // the touching pair and the filament are there, refused
        assertTrue(found.size() > cells.size());
    }

    @Test
    public void segmentationSplitsTheTouchingPair() {
        Property p = cells();
        p.set("SEGMENTATION", true);
        p.set("SEGMENTATION_EDGE", false);
        ArrayList<Particle> cells = accepted(bacteria(p));
        // Splitting the pair adds its two halves to the five lone rods.
        assertEquals(7, cells.size());
        int right = 0;
        for (Particle c : cells) {
            // Only the pair's halves lie on the row y = 100 to 110 right of x = 140; every other
            // rod or spot sits elsewhere.
            right += c.getY() > 100 && c.getY() < 110 && c.getX() > 140 ? 1 : 0;
        }
        assertEquals(2, right);
    }

    @Test
    public void particlesUnderTheMinimumAreaAreLeftOut() {
        // the spots are far under the minimum area of 150
        for (Particle c : bacteria(cells())) {
            assertTrue(c.getRawArea() >= 150);
        }
    }

    @Test
    public void edgeCellIsKeptOnlyWhenEdgesAreNotExcluded() {
        Property p = cells();
        // The rod at x = 0 touches the left border and is dropped unless EXCLUDE_ON_EDGES is
        // turned off.
        assertEquals(5, accepted(bacteria(p)).size());
        p.set("EXCLUDE_ON_EDGES", false);
        assertEquals(6, accepted(bacteria(p)).size());
    }

    @Test
    public void cutOffStopsTheCount() {
        Property p = cells();
        p.set("CUT_OFF", 2);
        // With CUT_OFF at 2, only two of the five cells that would pass are accepted.
        assertEquals(2, accepted(bacteria(p)).size());
    }

    @Test
    public void holesAreKeptWhenAsked() {
        // A disc of diameter 40, about 1257 pixels, with a disc of diameter 10 set to 0 inside it;
        // AREA_MAX is raised to 2000 so the disc is not refused for its size.
        ByteProcessor ip = new ByteProcessor(60, 60);
        ip.setColor(100);
        ip.fill(new OvalRoi(10, 10, 40, 40));
        ip.setColor(0);
        ip.fill(new OvalRoi(25, 25, 10, 10));
        Property p = cells();
        p.set("AREA_MAX", 2000);
        Parameter param = new Parameter(p);
        // The disc is the only particle, so get(0) is it; without INCLUDE_HOLES its hole is not
        // counted.
        assertEquals(0, ListOfBacteria.get(new ImMask(ip, 0, 0, 1, param), 0, 0, param).get(0).getHolesCount());
        p.set("INCLUDE_HOLES", true);
        param = new Parameter(p);
        assertEquals(1, ListOfBacteria.get(new ImMask(ip, 0, 0, 1, param), 0, 0, param).get(0).getHolesCount());
    }

    @Test
    public void withoutThresholdTheCellsAreTheMaxima() {
        Property p = cells();
        p.set("THRESHOLD_ACTIVE", false);
        // With thresholding off, particles come from maxima at least 120 above their surroundings;
        // the spots rise up to 240 and the rods only 90, so only the three spots qualify.
        p.set("TOLERANCE", 120);
        ArrayList<Particle> found = bacteria(p);
        assertEquals(SPOTS.length, found.size());
        assertTrue(found.get(0) instanceof Bacteria);
    }

    @Test
    public void chainIsCutIntoItsCells() {
        Property p = cells();
        p.set("AREA_MAX", 700);
        p.set("CIRCULARITY_MIN", 0.3);
        // An area limit of 700 and a circularity floor of 0.3 let the touching pair, about 560
        // pixels, through as one particle.
        p.set("MODE", Boundary.MODE_MEDIAN_AXIS);
        p.set("CHAIN", true);
        // a feature is where the width falls under 80 % of the widest, away from the poles
        p.set("FEATURE_METHOD", 1);
        p.set("FEATURE_THRESHOLD_MAX", 0.8);
        p.set("FEATURE_POSITION_MIN", 0.2);
        p.set("FEATURE_POSITION_MAX", 0.8);
        ArrayList<Particle> found = accepted(bacteria(p));
        int chains = 0, cells = 0;
        for (Particle c : found) {
            chains += c instanceof Chain ? 1 : 0;
            // Accepted particles on the row y = 100 to 110 that are not Chain objects are the
            // cells cut out of the pair.
            cells += !(c instanceof Chain) && c.getY() > 100 && c.getY() < 110 ? 1 : 0;
        }
        assertEquals(6, chains);
        assertEquals(2, cells);
    }

    @Test
    public void maximaGivesOneSpotEachWithSubPixelFit() {
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        p.set("TOLERANCE", 120);
        p.set("MAXIMA_FIT", true);
        Parameter param = new Parameter(p);
        // MAXIMA_FIT asks for sub-pixel positions, which are checked below to within 0.1 pixel of
        // the nearest true centre.
        ArrayList<Particle> spots = ListOfMaxima.get(new ImMask(image(), 0, 0, 1, param), 0, 0, param);
        assertEquals(SPOTS.length, spots.size());
        for (Particle s : spots) {
            assertTrue(s instanceof Maxima);
            // Each found spot is matched to its nearest true centre, so the order of the returned
            // list does not matter.
            double best = Double.MAX_VALUE;
            for (double[] t : SPOTS) {
                best = Math.min(best, Math.hypot(s.getX() - t[0], s.getY() - t[1]));
            }
            assertEquals(0, best, 0.1);
        }
    }

    @Test
    public void fociOnABlurredRodKeepTheirMaximumAndASmallArea() {
        // a 16-bit rod of 40 x 12 pixels (1000 on 200) blurred, with a spot near its pole and edge
        ShortProcessor ip = new ShortProcessor(80, 50);
        ip.setValue(200);
        ip.fill();
        ip.setValue(1000);
        ip.fill(new Roi(20, 20, 40, 12));
        ip.blurGaussian(2);
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 80; x++) {
                // A peak of 800 with a sigma of 1.5 centred on pixel (25, 23), 5 pixels in from
                // the rod's left end and 3 below its top edge.
                ip.set(x, y, (int) (ip.get(x, y) + 800 * Math.exp(-(Math.pow(x - 25, 2) + Math.pow(y - 23, 2)) / 4.5)));
            }
        }
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        Parameter param = new Parameter(p);
        ArrayList<Particle> spots = ListOfMaxima.get(new ImMask(ip, 0, 0, 1, param), 0, 0, param);
        assertEquals(1, spots.size());
        // The Gaussian here is centred on pixel (25, 23) itself, whose centre lies at (25.5,
        // 23.5).
        assertEquals(0, Math.hypot(spots.get(0).getX() - 25.5, spots.get(0).getY() - 23.5), 1);
        // The area stays under 50 pixels, so the spot is not spread over the bright rod around it.
        assertTrue(spots.get(0).getRawArea() < 50);
    }

    @Test
    public void maximaSegmentationSeparatesCloseSpots() {
        ByteProcessor ip = new ByteProcessor(60, 40);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                // Two Gaussians of height 200 with exp(-d²/8) sit 6 pixels apart at x = 27 and 33;
                // at x = 30 each adds 200·exp(-9/8) ≈ 65, giving about 140 between peaks of about
                // 212, a dip of about 72 that is deeper than the tolerance of 50.
                ip.set(x, y, (int) (10 + 200 * (Math.exp(-(Math.pow(x - 27, 2) + Math.pow(y - 20, 2)) / 8)
                        + Math.exp(-(Math.pow(x - 33, 2) + Math.pow(y - 20, 2)) / 8))));
            }
        }
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        p.set("TOLERANCE", 50);
        p.set("MAXIMA_ZSCORE", 0);
        for (boolean segmentation : new boolean[]{false, true}) {
            p.set("MAXIMA_SEGMENTATION", segmentation);
            Parameter param = new Parameter(p);
            ArrayList<Particle> spots = ListOfMaxima.get(new ImMask(ip, 0, 0, 1, param), 0, 0, param);
            assertEquals(2, spots.size());
            // Without segmentation the two spots' regions overlap; with it they are cut apart and
            // no longer overlap.
            assertEquals(!segmentation, spots.get(0).overlaps(spots.get(1)));
        }
    }

    @Test
    public void maximaOfAPartOfTheImageKeepTheirPlaceAndIntensity() {
        // the part from (100, 180), as a roi is searched
        ByteProcessor ip = image();
        ip.setRoi(100, 180, 156, 76);
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        p.set("TOLERANCE", 120);
        Parameter param = new Parameter(p);
        // The cropped part is passed with its offset (100, 180), so the expected positions are
        // still in whole-image coordinates.
        ArrayList<Particle> spots = ListOfMaxima.get(new ImMask(ip.crop(), 100, 180, 1, param), 0, 0, param);
        assertEquals(2, spots.size());
        for (Particle s : spots) {
            assertEquals(0, Math.min(Math.hypot(s.getX() - SPOTS[1][0], s.getY() - SPOTS[1][1]),
                    Math.hypot(s.getX() - SPOTS[2][0], s.getY() - SPOTS[2][1])), 1);
            // A spot's peak is 240 above the background, allowed within 15 because the pixel
            // centres miss the true centre.
            assertEquals(240, ((Maxima) s).getIntensity(), 15);
        }
    }

    /** Two overlapping spots 6 pixels apart on y = 20, split by the maxima segmentation. */
    static ArrayList<Particle> twoSpots(double x1) {
        ByteProcessor ip = new ByteProcessor(60, 40);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                // The second spot is placed at x1 + 6, so only the position of the pair changes
                // between calls.
                ip.set(x, y, (int) (10 + 200 * (Math.exp(-(Math.pow(x - x1, 2) + Math.pow(y - 20, 2)) / 8)
                        + Math.exp(-(Math.pow(x - x1 - 6, 2) + Math.pow(y - 20, 2)) / 8))));
            }
        }
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        p.set("TOLERANCE", 50);
        p.set("MAXIMA_ZSCORE", 0);
        p.set("MAXIMA_SEGMENTATION", true);
        Parameter param = new Parameter(p);
        return ListOfMaxima.get(new ImMask(ip, 0, 0, 1, param), 0, 0, param);
    }

    @Test
    public void maximaSegmentationMarksEachSpotItSplits() {
        for (Particle s : twoSpots(27)) {
            assertTrue(s.isSegmented());
        }
    }

    @Test
    public void maximaSegmentationNearTheLeftEdgeSplitsAsElsewhere() {
        double[] area = new double[2];
        for (int k = 0; k < 2; k++) {
            // x1 = 2.5 puts the left spot 2.5 pixels from the left border, while x1 = 22.5 places
            // it well inside.
            ArrayList<Particle> s = twoSpots(2.5 + 20 * k);
            // The left spot of each pair is picked by its x, so the result does not rely on list
            // order.
            area[k] = s.get(s.get(0).getX() < s.get(1).getX() ? 0 : 1).getRawArea();
        }
        // The delta is zero, so the split beside the border must give exactly the same area as
        // away from it.
        assertEquals(area[1], area[0], 0);
    }

    @Test
    public void filamentIsOneParticleWithItsLength() {
        Property p = new Property();
        p.set("BACKGROUND", 0);
        // An area of at least 200 and a circularity of at most 0.2 admit the 2-pixel line, about
        // 380 pixels, while the rods, with a circularity near 0.55, and the small spots fail.
        p.set("AREA_MIN", 200);
        p.set("CIRCULARITY_MAX", 0.2);
        Parameter param = new Parameter(p);
        ArrayList<Particle> found = ListOfFilament.get(new ImMask(image(), 0, 0, 1, param), 0, 0, param);
        ArrayList<Particle> filaments = accepted(found);
        assertEquals(1, filaments.size());
        // The line runs from x = 30 to 220, so its length is 190, allowed within 10.
        assertEquals(190, filaments.get(0).getShapeProperty().getD("length", 0), 10);
    }

    @Test
    public void listLoadsBackAndDuplicatesApart() throws Exception {
        ListOfBacteria list = new ListOfBacteria(cells());
        list.put(0, bacteria(cells()));
        File f = File.createTempFile("bacteria", ".ser");
        f.deleteOnExit();
        // Standard Java serialisation writes the list to a temporary file, which deleteOnExit
        // removes when the JVM exits.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
        out.writeObject(list);
        out.close();
        ListOfBacteria loaded = ListOfBacteria.load(f.getPath());
        assertEquals(list.toArray().length, loaded.toArray().length);
        ListOfBacteria copy = list.duplicate();
        copy.put(0, new Bacteria(ListOfBacteria.DEFAULT_MODE, copy.toArray(0)[0]));
        // Only the copy gains the extra Bacteria; if both shared storage, the original's count
        // would grow too and the sum would not match.
        assertEquals(list.toArray().length + 1, copy.toArray().length);
    }

    @Test
    public void escapeStopsTheDetection() {
        MJ.setEscape();
        // With escape set, bacteria() gets null back from ListOfBacteria.get instead of a list.
        assertNull(bacteria(cells()));
    }
}
