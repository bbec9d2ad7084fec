/*
 * Holds one string, set at construction, which get returns as this AbstractValue's value.
 */
package iu.ducret.MicrobeJ;

/**
 * A text with named entries.
 */
public class StringValue extends AbstractValue {

    protected String value;

    public StringValue() {
        this("");
    }

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
