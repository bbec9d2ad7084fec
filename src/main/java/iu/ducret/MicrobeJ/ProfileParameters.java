package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * Which profile line of a particle is sampled (index, one of Boundary.PROFILE_*), how wide (0:
 * the particle's width), with which Profile mode, moved out by offset pixels, and which shape
 * strip goes with it (0 none, 1 curvature over shapeSize vertices, 2 width).
 */
public class ProfileParameters implements Serializable {

    public final int index, width, mode, offset, shape, shapeSize;

    public ProfileParameters(Property p) {
        // A key that is absent or holds no number gives the default, and getI cuts a fraction,
        // e.g. "2.9" gives 2.
        index = p.getI("PROFILE_INDEX", Boundary.LONGITUDINAL_PROFILE);
        width = p.getI("PROFILE_WIDTH", 0);
        mode = p.getI("PROFILE_MODE", 0);
        offset = p.getI("PROFILE_OFFSET", 0);
        shape = p.getI("PROFILE_SHAPE", 0);
        // shapeSize is read even when shape is not 1, where it has no use.
        shapeSize = p.getI("PROFILE_SHAPE_SIZE", 3);
    }
}
