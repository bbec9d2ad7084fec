package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.gui.Roi;

public class ImPlus {

    /**
     * The active image, or null when none is open.
     */
    public static ImagePlus getCurrentImagePlus() {
        return WindowManager.getCurrentImage();
    }

    private ImagePlus imagePlus;

    public ImPlus(ImagePlus imagePlus) {
        this.imagePlus = imagePlus;
    }

    public ImagePlus getImagePlus() {
        return imagePlus;
    }

    public Roi getRoi() {
        return imagePlus.getRoi();
    }

    public void setOverlay(Overlay overlay) {
        imagePlus.setOverlay(overlay);
    }

    /**
     * Takes the drawn particles off the image.
     */
    public void resetOverlay() {
        imagePlus.setOverlay(null);
    }
}
