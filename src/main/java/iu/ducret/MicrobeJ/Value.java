/*
 * Holds one double, replaced by setD, which get hands back autoboxed as a Double object.
 */
package iu.ducret.MicrobeJ;

/**
 * A number with named entries.
 */
public class Value extends AbstractValue {

    protected double value;

    public Value(double value) {
        this.value = value;
    }

    public void setD(double value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
