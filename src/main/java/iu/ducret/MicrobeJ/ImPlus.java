package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.plugin.LutLoader;
import ij.process.LUT;

import java.awt.image.IndexColorModel;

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
     * Shows imp in ImageJ's lookup table named lut; an empty or unknown name leaves it as it is.
     */
    public static void setLut(ImagePlus imp, String lut) {
        IndexColorModel cm = lut != null && !lut.isEmpty() ? LutLoader.getLut(lut) : null;
        if (cm != null) {
            imp.setLut(new LUT(cm, imp.getDisplayRangeMin(), imp.getDisplayRangeMax()));
        }
    }
}
