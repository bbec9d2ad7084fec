package iu.ducret.MicrobeJ;

import java.io.Serializable;
import java.util.Objects;

/**
 * A measurement stored in a Property: one main value, get(), and named entries read with
 * get(name), e.g. "area" of the value stored under "SHAPE" is read from the Property as
 * "SHAPE.area".
 */
public abstract class AbstractValue implements Serializable {

    protected String name = "";
    private Property entries;

    public abstract Object get();

    /**
     * The named entry, null when there is none.
     */
    public Object get(String key) {
        // The entries are made only on the first set or add, so a value that was never given any
        // answers null for every name.
        return entries != null ? entries.get(key) : null;
    }

    public void set(String key, Object value) {
        getEntries().set(key, value);
    }

    public void add(Property property) {
        getEntries().add(property);
    }

    private Property getEntries() {
        if (entries == null) {
            entries = new Property();
        }
        return entries;
    }

    public String[] getLabels() {
        // An empty array, never null, when no entry has been set.
        return entries != null ? entries.getKeys() : new String[0];
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two values are equal when their main values are, so that rows are grouped by value.
     */
    @Override
    public boolean equals(Object o) {
        // Only the main values are compared, so values of different subclasses, or with different
        // entries, count as equal when their main values match.
        return o instanceof AbstractValue && Objects.equals(get(), ((AbstractValue) o).get());
    }

    @Override
    public int hashCode() {
        // This follows equals: the hash comes from the main value alone.
        return Objects.hashCode(get());
    }

    @Override
    public String toString() {
        return Property.toString(get());
    }
}
