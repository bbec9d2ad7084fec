package iu.ducret.MicrobeJ;

import java.util.ArrayList;

/**
 * The particles detected at one position, in the order found; the sectors of the chains found
 * among them come after them.
 */
public class ListParticle extends ArrayList<Particle> {

    public void setSectors(ArrayList<Particle> sectors) {
        addAll(sectors);
    }
}
