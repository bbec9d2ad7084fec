/*
 * Checks that SegmentationParameter, ThresholdParameter and TrackingParameters start from their
 * defaults and read their keys from a Property. Values may be given as numbers, booleans, strings
 * or arrays. A string is parsed where a number is expected, and ';' separates the entries of a
 * list. TrackingParameters also writes into the ImCalibration it is given, so the frame interval
 * checked depends on which construction ran last.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParameterSetTest {

    @Test
    public void segmentationParameterReadsKeysWithItsDefaults() {
        SegmentationParameter d = new SegmentationParameter();
        assertFalse(d.active);
        assertTrue(d.auto);
        assertEquals(1, d.minCount);
        assertEquals(1, d.mode);
        assertArrayEquals(new int[]{0, 1, 2, 4, 0}, d.filter);
        assertArrayEquals(new String[]{"", "", "", "", ""}, d.userMethod);

        Property p = new Property();
        p.set("SEGMENTATION", true);
        // The count is given as a string and read as the integer 3.
        p.set("SEGMENTATION_MIN_NBPART", "3");
        p.set("SEGMENTATION_MODE", 0);
        p.set("SEGMENTATION_AUTO", false);
        p.set("SEGMENTATION_FILTER", new int[]{4, 3});
        // A ';'-separated string becomes the double array {2, 0.5}.
        p.set("SEGMENTATION_FILTER_SIZE", "2;0.5");
        SegmentationParameter s = new SegmentationParameter(p);
        assertTrue(s.active);
        assertEquals(3, s.minCount);
        assertEquals(0, s.mode);
        assertArrayEquals(new int[]{4, 3}, s.filter);
        assertArrayEquals(new double[]{2, 0.5}, s.filterSize, 0);

        // In auto mode the stored method arrays are left aside.
        p.set("SEGMENTATION_AUTO", true);
        assertArrayEquals(new int[]{0, 1, 2, 4, 0}, new SegmentationParameter(p).filter);
    }

    @Test
    public void thresholdParameterReadsKeysWithItsDefaults() {
        ThresholdParameter d = new ThresholdParameter();
        assertEquals("Default", d.method);
        assertEquals("Default", d.defaultMethod);
        assertFalse(d.darkBackground);
        assertTrue(d.useRoiThreshold);
        assertFalse(d.autoLocal);
        assertEquals(1, d.scale);
        assertEquals(0, d.calculatorActions.length);

        Property p = new Property();
        p.set("THRESHOLD_METHOD", "Local Niblack");
        // A background of "0" is read as a dark background.
        p.set("BACKGROUND", "0");
        p.set("THRESHOLD_RESOLUTION", 0.5);
        p.set("THRESHOLD_LOCAL_RADIUS", "15");
        ThresholdParameter t = new ThresholdParameter(p);
        assertTrue(t.darkBackground);
        // A local method is recognised by its name: it turns autoLocal on with index 5, while
        // defaultMethod stays "Default"; a global name such as Otsu becomes defaultMethod instead.
        assertTrue(t.autoLocal);
        assertEquals(5, t.autoLocalIndex);
        assertEquals("Default", t.defaultMethod);
        // The scale is the inverse of the resolution: 1 / 0.5 = 2.
        assertEquals(2, t.scale);
        assertEquals(15, t.localRadius);
        p.set("THRESHOLD_METHOD", "Otsu");
        assertEquals("Otsu", new ThresholdParameter(p).defaultMethod);
        assertTrue(new ThresholdParameter("ROI Manager", 0, false, "").isRoiManagerActive());
    }

    @Test
    public void trackingParametersReadKeysWithTheirDefaults() {
        ImCalibration cal = new ImCalibration();
        cal.pixelWidth = 0.5;
        // A null Property gives the defaults, and the constructor still sets the calibration's
        // frame interval, here to 1.
        TrackingParameters d = new TrackingParameters(null, cal);
        assertFalse(d.active);
        assertTrue(Double.isNaN(d.distance.min));
        assertEquals(10, d.deltaMSD);
        assertEquals(java.awt.Color.yellow, d.colorTrajectory);
        assertFalse(d.trajectory);
        assertEquals(6, d.typeTitles.length);
        assertEquals(1, d.fontLabel.getSize());
        assertEquals(1, cal.frameInterval, 0);
        assertTrue(d.typeDisplacementColor);

        Property p = new Property();
        p.set("TRACKING", "true");
        // A TIME_RESOLUTION of 4 sets frameInterval on the shared calibration to 1/4.
        p.set("TIME_RESOLUTION", 4);
        p.set("DIST_MIN", 1);
        p.set("DIST_MAX", "3");
        p.set("ANGLE_MIN", 0);
        p.set("ANGLE_MAX", 90);
        p.set("TRAJECTORY_COLOR", "red");
        p.set("TIMETYPE_TITLE", "a;b");
        p.set("TYPE_DISPLACEMENT_MSD", true);
        TrackingParameters t = new TrackingParameters(p, cal);
        assertTrue(t.active);
        assertEquals(0.25, cal.frameInterval, 0);
        // A DIST_MAX of 3 in calibrated units over a pixel width of 0.5 gives 6 pixels raw.
        assertEquals(6, t.distanceRaw.max, 0);
        // Angles are given in degrees and kept in radians, so 90 becomes π/2.
        assertEquals(Math.PI / 2, t.angle.max, 1e-12);
        assertTrue(t.trajectory);
        assertEquals(java.awt.Color.red, t.colorTrajectory);
        // One colour name sets both trajectory colours.
        assertEquals(java.awt.Color.red, t.colorTrajectory3);
        assertArrayEquals(new String[]{"a", "b"}, t.typeTitles);
        // distanceLineage keeps DIST_MAX in calibrated units, 3 rather than the raw 6.
        assertEquals(3, t.distanceLineage, 0);
        // Analysis options stay off without TIME_ANALYSIS.
        assertFalse(t.msdActive);
        // A new TrackingParameters must be built for TIME_ANALYSIS to be read.
        p.set("TIME_ANALYSIS", true);
        assertTrue(new TrackingParameters(p, cal).msdActive);
    }
}
