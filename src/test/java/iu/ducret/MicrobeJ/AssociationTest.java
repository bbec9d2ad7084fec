/*
 * Tests how spot particles are matched to a rod-shaped cell through Experiment.associate, and
 * which PARENT.* position properties that writes onto each matched spot. associate builds one
 * Bacteria cell in the chosen outline mode and one Maxima spot per SPOTS entry, all sharing the
 * given spot settings. count runs associate in medial-axis mode and tallies the result by
 * localisation type. One test instead detects the cell and spots from a drawn image before
 * associating them.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.gui.Roi;
import ij.process.ByteProcessor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Spots associated with rod-shaped cells: a cell of 60 x 14 pixels from x = 20 to 80, its axis on
 * y = 27, with spots near its left pole, at mid-cell, in between, near its right pole, and one
 * outside.
 */
public class AssociationTest {

    /**
     * Each entry is (x, y); the last spot lies outside the cell box (x 20 to 80, y 20 to 34), so
     * at most four associations form.
     */
    static final double[][] SPOTS = {{23, 27}, {50, 27}, {35, 30}, {77, 27}, {100, 60}};

    static ArrayList<Association> associate(Property spotSettings, int cellMode) {
        // The corner diameter of 14 makes both caps semicircles of radius 7; MODE_BASIC gives the
        // cell no axis and so no relative positions.
        Particle cell = new Bacteria(cellMode, "b1", new Roi(20, 20, 60, 14, 14), 0, null, new Parameter());
        Particle[] spots = new Particle[SPOTS.length];
        for (int i = 0; i < spots.length; i++) {
            // Each spot gets its own Parameter built from the same settings, so a switch such as
            // ASSOCIATION_DISTANCE applies to every spot.
            spots[i] = new Maxima("m" + i, SPOTS[i][0], SPOTS[i][1], 0, null, new Parameter(spotSettings));
        }
        // There is only one cell, so every association returned has that cell as parent.
        return Experiment.associate(new Particle[]{cell}, spots);
    }

    static int[] count(Property spotSettings) {
        // Counts are indexed by type: the default {2, 1, 1, 0} puts spots 23 and 77 (normalized
        // 0.9) at index 0, spot 50 at index 1 and spot 35 at index 2.
        return Association.getLocalisationTypeCount(associate(spotSettings, Boundary.MODE_MEDIAN_AXIS));
    }

    @Test
    public void detectedSpotsInsideCellsGetTheirPositionAlongTheAxis() {
        ByteProcessor ip = new ByteProcessor(120, 80);
        ip.setColor(10);
        ip.fill();
        ip.setColor(100);
        ip.fill(new Roi(20, 20, 60, 14, 14));
        for (double[] s : SPOTS) {
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 120; x++) {
                    // Pixel centres sit at x + 0.5, so each peak falls on its spot coordinate;
                    // exp(-d2 / 2) is a Gaussian of sigma 1, adding 240 at the centre and about
                    // 146 one pixel away.
                    double d2 = (x + 0.5 - s[0]) * (x + 0.5 - s[0]) + (y + 0.5 - s[1]) * (y + 0.5 - s[1]);
                    ip.set(x, y, (int) Math.min(255, ip.get(x, y) + 240 * Math.exp(-d2 / 2)));
                }
            }
        }
        Property c = new Property();
        c.set("BACKGROUND", 0);
        c.set("THRESHOLD_METHOD", "Default");
        // The rounded rod covers about 798 pixels (840 minus 42 lost at the corners), well above
        // this minimum.
        c.set("AREA_MIN", 300);
        Parameter cells = new Parameter(c);
        Property s = new Property();
        s.set("BACKGROUND", 0);
        s.set("THRESHOLD_ACTIVE", false);
        // Each spot peak rises about 240 above its surroundings, while the step from background
        // (10) to cell (100) is only 90.
        s.set("TOLERANCE", 120);
        Parameter spots = new Parameter(s);
        ArrayList<Particle> cellList = ListOfBacteria.get(new ImMask(ip, 0, 0, 1, cells), 0, 0, cells);
        ArrayList<Particle> spotList = ListOfMaxima.get(new ImMask(ip, 0, 0, 1, spots), 0, 0, spots);
        assertEquals(5, spotList.size());
        ArrayList<Association> list = Experiment.associate(DetectionTest.accepted(cellList).toArray(new Particle[0]),
                spotList.toArray(new Particle[0]));
        // The spot at (100, 60) has no cell, so only four of the five spots are associated.
        assertEquals(4, list.size());
        for (Particle spot : spotList) {
            Property p = spot.getProperties();
            if (spot.getX() > 90) {
                assertNull(p.get("PARENT"));
                continue;
            }
            // 0 at mid-cell and 1 at the poles
            assertEquals(Math.abs(spot.getX() - 50) / 30, Math.abs((Double) p.get("PARENT.location.normalized.x")), 0.1);
            // All four matched spots share the one cell, so each reports the same total.
            assertEquals(4, p.get("PARENT.location.index.total"));
            assertNotNull(p.get("PARENT.location.cylindrical.p"));
        }
    }

    @Test
    public void associationValuesAnswerEveryListedKey() {
        // Index 0 is the spot at (23, 27), 3 pixels inside the left pole tip, which is why its
        // title is "polar".
        Association a = associate(new Property(), Boundary.MODE_MEDIAN_AXIS).get(0);
        Property p = a.getChild().getProperties();
        for (String key : Association.getListProperty()) {
            assertNotNull(key, p.get(key));
        }
        RelativePosition r = a.getRelativePosition();
        // The stored properties must mirror the fields of the association's RelativePosition.
        assertEquals(r.cart.x, (Double) p.get("PARENT.location.cartesian.x"), 1e-6);
        assertEquals(r.length, p.get("PARENT.location.length"));
        assertEquals(r.distPole2, p.get("PARENT.distance.pole2"));
        assertEquals("polar", p.get("PARENT.localization.title"));
    }

    @Test
    public void localisationTypesAreCountedOverAList() {
        assertArrayEquals(new int[]{2, 1, 1, 0}, count(new Property()));
    }

    @Test
    public void userRangesApplyOnlyWhenLocalizationIsActiveAndNotAuto() {
        Property p = new Property();
        p.set("LOCALIZATION_AUTO", false);
        p.setRange("LOCALIZATION_POLAR_MIN", "LOCALIZATION_POLAR_MAX", "0.45-1.2");
        p.setRange("LOCALIZATION_MIDCELL_MIN", "LOCALIZATION_MIDCELL_MAX", "0-0.6");
        // Spot 35 has normalized x = |35 - 50| / 30 = 0.5, which falls in both user ranges; it is
        // counted as polar, so index 0 rises to 3 and index 2 falls to 0.
        assertArrayEquals(new int[]{3, 1, 0, 0}, count(p));
        p.set("ASSOCIATION_LOCALIZATION", false);
        // With localisation switched off the user ranges are ignored and the default counts
        // return.
        assertArrayEquals(new int[]{2, 1, 1, 0}, count(p));
        p.set("ASSOCIATION_LOCALIZATION", true);
        p.set("LOCALIZATION_AUTO", true);
        assertArrayEquals(new int[]{2, 1, 1, 0}, count(p));
    }

    @Test
    public void aCellWithoutAxisLeavesTheLocalisationUndefined() {
        ArrayList<Association> list = associate(new Property(), Boundary.MODE_BASIC);
        assertEquals(4, list.size());
        assertFalse(Association.isLocalizationActive(list));
        // The association still forms, but without an axis no relative position is computed.
        assertNull(list.get(0).getRelativePosition());
    }

    @Test
    public void spotsWithoutPositionDoNotUnsettleTheIndexes() {
        ArrayList<Association> list = associate(new Property(), Boundary.MODE_MEDIAN_AXIS);
        Association none = associate(new Property(), Boundary.MODE_BASIC).get(0);
        // The list mixes an association without a position and a null entry; the indexes must
        // count only the three positioned entries, from 1 in list order.
        ArrayList<Association> mixed = new ArrayList<Association>(Arrays.asList(list.get(0), none, list.get(2), list.get(3), null));
        Association.setAssociationIndex(mixed);
        assertEquals(1, list.get(0).getRelativePosition().index);
        assertEquals(2, list.get(2).getRelativePosition().index);
        assertEquals(3, list.get(3).getRelativePosition().index);
    }

    @Test
    public void aSpotWithoutPositionReadsAsNoLocation() {
        Property p = associate(new Property(), Boundary.MODE_BASIC).get(0).getChild().getProperties();
        assertEquals("", p.get("PARENT.location").toString());
        assertNull(p.get("PARENT.location.relative_position"));
        assertNull(p.get("PARENT.location.cart.x"));
    }

    @Test
    public void switchedOffBlocksAreLeftOut() {
        Property s = new Property();
        s.set("ASSOCIATION_DISTANCE", false);
        Property p = associate(s, Boundary.MODE_MEDIAN_AXIS).get(0).getChild().getProperties();
        assertNull(p.get("PARENT.distance.pole1"));
        // Dropping the distance block must not remove the location block.
        assertNotNull(p.get("PARENT.location.normalized.x"));
    }

    @Test
    public void aSpotGoesToOneCellOfItsOwnPosition() {
        Roi rod = new Roi(20, 20, 60, 14, 14);
        Particle[] cells = {new Bacteria(Boundary.MODE_MEDIAN_AXIS, "b1", rod, 0, null, new Parameter()),
            new Bacteria(Boundary.MODE_MEDIAN_AXIS, "b2", rod, 0, null, new Parameter())};
        Particle[] spots = {new Maxima("m0", 50, 27, 0, null, new Parameter()), new Maxima("m1", 50, 27, 1, null, new Parameter())};
        ArrayList<Association> list = Experiment.associate(cells, spots);
        // Two identical cells are offered, yet only one association forms, and its parent is the
        // first cell.
        assertEquals(1, list.size());
        assertSame(cells[0], list.get(0).getParent());
    }
}
