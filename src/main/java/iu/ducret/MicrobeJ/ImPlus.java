package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.plugin.RGBStackMerge;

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

    public void setOverlay(Overlay overlay) {
        imagePlus.setOverlay(overlay);
    }

    /**
     * The images, of the same size and depth, as the channels of one hyperstack.
     */
    public static ImagePlus getHyperStack(String title, ImagePlus[] images) {
        ImagePlus imp = RGBStackMerge.mergeChannels(images, false);
        imp.setTitle(title);
        return imp;
    }
}
