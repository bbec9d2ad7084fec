package iu.ducret.MicrobeJ;

import ij.IJ;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Helpers shared by the whole program.
 */
public class MJ {

    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * The program ships no icon images, so every name gets a blank 16x16 icon.
     */
    public static ImageIcon getIcon(String name) {
        ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        icon.setDescription(name);
        return icon;
    }

    public static void showError(String message) {
        IJ.error(message);
    }
}
