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
        p.set("SEGMENTATION_MIN_NBPART", "3");
        p.set("SEGMENTATION_MODE", 0);
        p.set("SEGMENTATION_AUTO", false);
        p.set("SEGMENTATION_FILTER", new int[]{4, 3});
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
}
