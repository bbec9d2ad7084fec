package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * A point kept as floats. An empty point is NaN in every coordinate, which callers test to tell
 * an unset point; z stays NaN unless it is set.
 */
public class FloatPoint implements Serializable {

    public float x, y, z;

    /**
     * An unset point is NaN in x, y and z.
     */
    public FloatPoint() {
        this(Double.NaN, Double.NaN);
    }

    public FloatPoint(double x, double y) {
        this(x, y, Double.NaN);
    }

    /**
     * Values are kept as floats, so a double beyond float precision is rounded.
     */
    public FloatPoint(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    /**
     * This gives a new point, so changing the copy leaves this one as it is.
     */
    public FloatPoint duplicate() {
        return new FloatPoint(x, y, z);
    }
}
