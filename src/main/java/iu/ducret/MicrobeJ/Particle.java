package iu.ducret.MicrobeJ;

import ij.gui.Roi;

/**
 * A detected object held by the particle lists.
 */
public class Particle extends Boundary {

    public Particle(String name, Roi roi, int position, Parameter parameter) {
        super(name, roi, position, parameter);
    }
}
