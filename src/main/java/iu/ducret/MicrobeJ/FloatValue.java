package iu.ducret.MicrobeJ;

/**
 * A number answered as a float.
 */
public class FloatValue extends Value {

    public FloatValue(double value) {
        super(value);
    }

    @Override
    public Object get() {
        // The value is rounded to float precision and answered as a Float.
        return (float) value;
    }
}
