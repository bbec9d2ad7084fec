package iu.ducret.MicrobeJ;

import ij.IJ;
import ij.ImageJ;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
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
        // A fresh image on each call; the name is kept only as the description.
        ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        icon.setDescription(name);
        return icon;
    }

    public static void showError(String message) {
        IJ.error(message);
    }

    /**
     * Shows a chart drawn to follow a detection step.
     */
    public static void addDebugItems(FeaturePlot plot) {
        plot.show();
    }

    /**
     * Stops the detection running, as the escape key does in ImageJ.
     */
    public static void setEscape() {
        // Sets ImageJ's escape flag, which escapePressed reads back until resetEscape clears it.
        IJ.setKeyDown(KeyEvent.VK_ESCAPE);
    }

    public static boolean escapePressed() {
        return IJ.escapePressed();
    }

    public static void showWarning(String message) {
        // Written to the Log window rather than shown as a dialog, so a run is not held up.
        IJ.log("Warning: " + message);
    }

    /**
     * The developer options show in ImageJ's debug mode.
     */
    public static boolean isDevMode() {
        return IJ.debugMode;
    }

    public static void showStatus(String message) {
        IJ.showStatus(message);
    }

    /**
     * The wait cursor on ImageJ's window while a run goes on.
     */
    public static void loadingState(boolean loading) {
        ImageJ ij = IJ.getInstance();
        // Null when no ImageJ window is open; the cursor is then left alone.
        if (ij != null) {
            ij.setCursor(Cursor.getPredefinedCursor(loading ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    public static void resetEscape() {
        IJ.resetEscape();
    }
}
