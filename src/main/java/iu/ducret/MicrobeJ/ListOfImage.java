package iu.ducret.MicrobeJ;

import ij.ImagePlus;

import java.util.ArrayList;

/**
 * The images of a ResultImage.
 */
public class ListOfImage extends ArrayList<ImagePlus> {

    /**
     * ArrayList is Serializable; this fixes the stream version of the subclass.
     */
    private static final long serialVersionUID = 1L;
}
