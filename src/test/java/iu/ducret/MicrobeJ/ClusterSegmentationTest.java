package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.gui.OvalRoi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import org.junit.Test;

/**
 * Segmentation of touching cells.
 */
public class ClusterSegmentationTest {

    static int objects(ImageProcessor mask) {
        return ListOfRoi.getContourRoi(mask.convertToByteProcessor(false)).length;
    }

    @Test
    public void irregularWatershedKeepsOnlyCutsWhereTheErodedMaskFallsApart() {
        // two disks joined by a neck 6 pixels wide, and two by a neck 12 pixels wide
        for (int gap : new int[]{19, 16}) {
            ByteProcessor mask = new ByteProcessor(60, 30);
            mask.setColor(255);
            mask.fill(new OvalRoi(5, 5, 20, 20));
            mask.fill(new OvalRoi(5 + gap, 5, 20, 20));
            assertEquals(2, objects(ClusterSegmentation.getWatershed(mask)));
            assertEquals(gap == 19 ? 2 : 1, objects(ClusterSegmentation.getIrregularWatershed(mask, 4)));
        }
    }
}
