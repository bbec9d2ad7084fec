package iu.ducret.MicrobeJ;

/**
 * A 2D or 3D position read as "x", "y" and, in 3D, "z"; get() gives the text "x,y" or "x,y,z".
 */
public class CoordinateValue extends AbstractValue {

    public final double x, y, z;

    public CoordinateValue(double x, double y) {
        this(x, y, Double.NaN);
    }

    public CoordinateValue(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Object get() {
        // A NaN z marks a 2D position.
        return Double.isNaN(z) ? x + "," + y : x + "," + y + "," + z;
    }

    @Override
    public Object get(String key) {
        if ("x".equals(key)) {
            return x;
        } else if ("y".equals(key)) {
            return y;
        } else if ("z".equals(key) && !Double.isNaN(z)) {
            return z;
        }
        return super.get(key);
    }
}
