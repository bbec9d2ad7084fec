package iu.ducret.MicrobeJ;

import ij.gui.Roi;

/**
 * A test of detection settings: detects a list's particles in a part of the image and draws them
 * on it. Run in its own thread, it stops when escape is set.
 */
public class ParameterTester implements Runnable {

    private final ImPlus image;
    private final ListOfParticle list;
    private final Roi roi;
    private final boolean show;

    /**
     * @param list the empty list to fill, holding the settings
     * @param roi the part of the image to search, null for all of it
     * @param show whether the particles found are drawn on the image
     */
    public ParameterTester(ImPlus image, ListOfParticle list, Roi roi, boolean show) {
        this.image = image;
        this.list = list;
        this.roi = roi;
        this.show = show;
    }

    @Override
    public void run() {
        // Shows the status before detecting, because detection may take a while.
        MJ.showStatus("Testing " + list.getLabel() + "...");
        // The overlay is drawn only when detection succeeds and show is set.
        if (Experiment.detect(image, list, roi) && show) {
            image.setOverlay(Experiment.getOverlay(list));
        }
    }
}
