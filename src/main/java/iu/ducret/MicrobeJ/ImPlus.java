package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.WindowManager;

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
}
