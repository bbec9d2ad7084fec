package iu.ducret.MicrobeJ;

/**
 * A name with its id, read as "name" and "id".
 */
public class NameValue extends StringValue {

    /**
     * Empty until setId is called.
     */
    protected String id = "";

    public NameValue(String name) {
        super(name);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Object get(String key) {
        // "name" reads the value held by StringValue. Other keys go to it too.
        if ("name".equals(key)) {
            return value;
        } else if ("id".equals(key)) {
            return id;
        }
        return super.get(key);
    }
}
