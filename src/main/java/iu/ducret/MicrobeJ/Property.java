package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.plugin.Colors;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Random;

/**
 * Key/value settings store. Values are kept as they are set and converted when read, so a key
 * may hold a number, a boolean, a colour or their text, as a text field gives it. Text lists hold
 * their items separated by ';' and colours are written by name or as "#rrggbb".
 * <p>
 * A dotted key reads into the value stored under its first part: "SHAPE.area" is the entry
 * "area" of the value (or Property) stored under "SHAPE". A key stored with its dots is found
 * first. A key in single quotes, "'SHAPE.area'", reads as the key without them.
 */
public class Property implements Serializable {

    private final HashMap<String, Object> map = new HashMap<String, Object>();
    /**
     * The image the values were measured on; not serialized, like the image itself.
     */
    private transient ImPlus image;
    private static final Random RANDOM = new Random();

    /**
     * The map is copied but its values are shared, so a nested Property or array is the same
     * object in both.
     */
    public Property duplicate() {
        Property p = new Property();
        p.add(this);
        return p;
    }

    /**
     * Copies every entry of property into this one, replacing entries of the same key, and its
     * image when it has one.
     */
    public void add(Property property) {
        if (property != null) {
            map.putAll(property.map);
            image = property.image != null ? property.image : image;
        }
    }

    public void setImage(ImPlus image) {
        this.image = image;
    }

    public ImPlus getImage() {
        return image;
    }

    public ImPlus[] getImages() {
        return image != null ? new ImPlus[]{image} : new ImPlus[0];
    }

    public boolean contains(ImPlus image) {
        // Compared by identity, and a null image is never contained, even when this holds none.
        return image != null && image == this.image;
    }

    public boolean contains(ImagePlus imagePlus) {
        return imagePlus != null && image != null && imagePlus == image.getImagePlus();
    }

    public void set(String key, Object value) {
        map.put(key, value);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public String[] getKeys() {
        return map.keySet().toArray(new String[0]);
    }

    /**
     * Stores the bounds of a range given as text, as Range reads it, e.g. "0-10".
     */
    public void setRange(String keyMin, String keyMax, String range) {
        // A single number sets both keys to it, and text that is no number stores NaN in both.
        // "0-10" stores 0.0 and 10.0.
        Range r = new Range(range);
        set(keyMin, r.min);
        set(keyMax, r.max);
    }

    public Object get(String key) {
        if (key == null) {
            return null;
        }
        // The length check keeps a lone "'" from being cut to an empty key. Stripping the quotes
        // does not stop the dotted read below.
        if (key.length() > 1 && key.startsWith("'") && key.endsWith("'")) {
            key = key.substring(1, key.length() - 1);
        }
        int dot = key.indexOf('.');
        // A key that is stored exactly wins over the dotted read. Only the first dot splits:
        // "A.B.C" reads "B.C" from A, and a Property under A splits it again.
        if (map.containsKey(key) || dot < 0) {
            return map.get(key);
        }
        Object v = map.get(key.substring(0, dot));
        String entry = key.substring(dot + 1);
        // Anything other than a value or a Property under the first part gives null, not the
        // stored object.
        return v instanceof AbstractValue ? ((AbstractValue) v).get(entry) : v instanceof Property ? ((Property) v).get(entry) : null;
    }

    /**
     * The value, or defaultValue when the key holds none. A text is converted to the type of
     * defaultValue when that is a colour, a font or an array of texts, booleans, ints, doubles or
     * colours; any other value is returned as it is stored.
     */
    public Object get(String key, Object defaultValue) {
        Object v = get(key);
        if (v == null) {
            return defaultValue;
        }
        // Only a stored text is converted. A number stored with a Color default, or any value with
        // a String default, comes back as stored.
        if (v instanceof String && defaultValue != null && !(defaultValue instanceof String)) {
            String s = (String) v;
            if (defaultValue instanceof Color) {
                Color c = toColor(s);
                return c != null ? c : defaultValue;
            } else if (defaultValue instanceof Font) {
                return XmlParser.toFont(s);
            } else if (defaultValue instanceof String[]) {
                // The -1 keeps empty items: "a;;" gives {"a", "", ""}, and "" gives {""}.
                return s.split(";", -1);
            } else if (defaultValue instanceof boolean[] || defaultValue instanceof int[] || defaultValue instanceof double[] || defaultValue instanceof Color[]) {
                String[] items = s.split(";", -1);
                Object array = Array.newInstance(defaultValue.getClass().getComponentType(), items.length);
                for (int i = 0; i < items.length; i++) {
                    // Items that are no number give false, 0 (NaN cast to int), NaN or a null
                    // colour. "1;x;2.7" read as int[] gives {1, 0, 2}.
                    Array.set(array, i, defaultValue instanceof boolean[] ? toBoolean(items[i])
                            : defaultValue instanceof int[] ? (Object) (int) toDouble(items[i])
                            : defaultValue instanceof double[] ? (Object) toDouble(items[i]) : toColor(items[i]));
                }
                return array;
            }
        }
        return v;
    }

    /**
     * The Property stored under key, or an empty one.
     */
    public Property getP(String key) {
        Object v = get(key);
        // The empty Property is new at each call and is not stored, so values set in it are lost
        // here.
        return v instanceof Property ? (Property) v : new Property();
    }

    public String getS(String key) {
        return getS(key, "");
    }

    public String getS(String key, String defaultValue) {
        Object v = get(key);
        return v != null ? toString(v) : defaultValue;
    }

    public boolean getB(String key) {
        return getB(key, false);
    }

    public boolean getB(String key, boolean defaultValue) {
        Object v = get(key);
        return v != null ? toBoolean(v) : defaultValue;
    }

    /**
     * A value that is no number (absent, or a text such as "auto") gives defaultValue; a
     * fraction is cut to its integer part.
     */
    public int getI(String key, int defaultValue) {
        // The cast truncates toward zero (-2.7 gives -2), a stored NaN gives 0 rather than
        // defaultValue, and numbers beyond the int range clamp to it.
        return (int) getD(key, defaultValue);
    }

    public double getD(String key) {
        return getD(key, Double.NaN);
    }

    /**
     * A value that is no number gives defaultValue; a stored NaN stays NaN.
     */
    public double getD(String key, double defaultValue) {
        Object v = get(key);
        // isNumeric accepts the text "NaN", so a stored "NaN" returns NaN, not defaultValue.
        return isNumeric(v) ? toDouble(v) : defaultValue;
    }

    public Range getRange(String keyMin, String keyMax, double defaultMin, double defaultMax) {
        return new Range(getD(keyMin, defaultMin), getD(keyMax, defaultMax));
    }

    public Color getC(String key, Color defaultValue) {
        // A number or a text that is no colour falls back to defaultValue.
        Color c = toColor(get(key));
        return c != null ? c : defaultValue;
    }

    /**
     * A colour key is active when it holds a colour or "random", and off when it holds anything
     * else, e.g. "none"; defaultValue when it holds nothing.
     */
    public boolean isColorActive(String key, boolean defaultValue) {
        Object v = get(key);
        return v != null ? isRandomColor(key) || toColor(v) != null : defaultValue;
    }

    public boolean isRandomColor(String key) {
        // An absent key reads as "null", so it is never random.
        return "random".equalsIgnoreCase(String.valueOf(get(key)));
    }

    /**
     * A new fully saturated colour of random hue at each call.
     */
    public static Color getRandomColor() {
        // One shared generator, so the colours differ from call to call but are not repeatable.
        return Color.getHSBColor(RANDOM.nextFloat(), 1f, 1f);
    }

    /**
     * A number, a value's main value or a numeric text as a double; anything else is NaN.
     */
    public static double toDouble(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        } else if (o instanceof AbstractValue) {
            // Only the main value counts. A value whose get() is text such as "1.0,2.0,3.0" gives
            // NaN.
            return toDouble(((AbstractValue) o).get());
        }
        try {
            // null reads as "null" and gives NaN. parseDouble ignores surrounding spaces and takes
            // "1e3", "Infinity" and "NaN".
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static double[] toDouble(Object[] o) {
        double[] d = new double[o.length];
        for (int i = 0; i < o.length; i++) {
            d[i] = toDouble(o[i]);
        }
        return d;
    }

    public static double[][] toDouble(Object[][] o) {
        double[][] d = new double[o.length][];
        for (int i = 0; i < o.length; i++) {
            d[i] = toDouble(o[i]);
        }
        return d;
    }

    /**
     * A Boolean, a non-zero number or the text "true" in any case is true.
     */
    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        } else if (o instanceof Number) {
            // NaN is not equal to 0, so a NaN number is true.
            return ((Number) o).doubleValue() != 0;
        }
        // Only the text "true" counts: "1" or "yes" as text is false.
        return o != null && "true".equalsIgnoreCase(o.toString().trim());
    }

    /**
     * Colours are written by name or "#rrggbb"; null gives "null".
     */
    public static String toString(Object o) {
        return o instanceof Color ? Colors.colorToString((Color) o) : String.valueOf(o);
    }

    public static String[] toString(Object[] o) {
        String[] s = new String[o.length];
        for (int i = 0; i < o.length; i++) {
            s[i] = toString(o[i]);
        }
        return s;
    }

    public static boolean isNumeric(Object o) {
        if (o instanceof AbstractValue) {
            return isNumeric(((AbstractValue) o).get());
        }
        // && binds first: a Number is numeric outright, any other non-null object by its text.
        return o instanceof Number || o != null && isNumeric(o.toString());
    }

    public static boolean isNumeric(String s) {
        return !Double.isNaN(toDouble(s)) || "NaN".equals(s.trim());
    }

    /**
     * True when there is a number and every value that is not null is a number.
     */
    public static boolean isNumeric(Object[] values) {
        boolean any = false;
        for (Object o : values) {
            if (o != null) {
                if (!isNumeric(o)) {
                    return false;
                }
                any = true;
            }
        }
        // An empty array, or one holding only nulls, is not numeric.
        return any;
    }

    public static boolean isInteger(double x) {
        // Infinity is ruled out because rint leaves it unchanged. NaN fails the equality.
        return !Double.isInfinite(x) && x == Math.rint(x);
    }

    /**
     * True when every number other than NaN is a whole number.
     */
    public static boolean isInteger(Object[] values) {
        for (Object o : values) {
            // Nulls, texts that are no number and NaN give NaN and are skipped, so an array of
            // such values is integer.
            double d = toDouble(o);
            if (!Double.isNaN(d) && !isInteger(d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A colour, or a colour name or "#rrggbb" text; anything else is null.
     */
    public static Color toColor(Object o) {
        if (o instanceof Color) {
            return (Color) o;
        } else if (o instanceof String) {
            String s = ((String) o).trim();
            // The text is trimmed first. A "#" text is decoded, any other text looked up as a
            // name, and both give null when unknown.
            return s.startsWith("#") ? Colors.decode(s, null) : Colors.getColor(s, null);
        }
        return null;
    }

    public static Color[] toColor(Object[] o) {
        Color[] c = new Color[o.length];
        for (int i = 0; i < o.length; i++) {
            c[i] = toColor(o[i]);
        }
        return c;
    }

    /**
     * True when there is a colour and every value that is not null is a colour.
     */
    public static boolean isColor(Object[] values) {
        boolean any = false;
        for (Object o : values) {
            if (o != null) {
                if (toColor(o) == null) {
                    return false;
                }
                any = true;
            }
        }
        // An empty array, or one holding only nulls, is not a colour.
        return any;
    }
}
