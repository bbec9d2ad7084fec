package iu.ducret.MicrobeJ;

/**
 * A number answered as an int.
 */
public class IntegerValue extends Value {

    /**
     * Stores the int in Value; get hands it back as an int.
     */
    public IntegerValue(int value) {
        super(value);
    }

    @Override
    public Object get() {
        return (int) value;
    }
}
