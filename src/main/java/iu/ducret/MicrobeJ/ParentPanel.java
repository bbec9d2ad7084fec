package iu.ducret.MicrobeJ;

/**
 * The main window's side that its parameter panels call: the settings of the detection being
 * edited, and the image they are tried on.
 */
public interface ParentPanel {

    /**
     * The settings of the detection being edited.
     */
    Property getDetectionParameters();

    /**
     * The image the detection runs on, or null when none is open.
     */
    ImPlus getImage();
}
