/*
 * Checks how Property stores values under text keys and converts them on read. Typed getters
 * return a default when a key is missing or reads "auto". A default's type decides how
 * semicolon-separated text is parsed into an array, colour or font. Dotted keys reach into stored
 * Value, NameValue and nested Property objects, and quoted keys read a stored value whole. Also
 * covered: colour flags, min-max ranges kept as text, the static converters used on result
 * columns, and copying and merging.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

public class PropertyTest {

    @Test
    public void typedGettersConvertTextAndFallBackToDefaults() {
        Property p = new Property();
        p.set("N", "3");
        p.set("F", 2.7);
        p.set("AUTO", "auto");
        p.set("B", "TRUE");
        p.set("NAN", Double.NaN);
        assertEquals(3, p.getI("N", 0));
        // 2.7 is truncated to 2, not rounded to 3.
        assertEquals(2, p.getI("F", 0));
        // "auto" counts as unset, so the default 7 comes back; getD does the same for 1.5 below.
        assertEquals(7, p.getI("AUTO", 7));
        assertEquals(5, p.getI("MISSING", 5));
        assertEquals(1.5, p.getD("AUTO", 1.5), 0);
        // A stored NaN is returned as is; the default applies only when the key is absent.
        assertTrue(Double.isNaN(p.getD("NAN", 1)));
        assertTrue(Double.isNaN(p.getD("MISSING")));
        assertTrue(p.getB("B", false));
        assertTrue(p.getB("MISSING", true));
        // The text "3" reads as false even with a true default, whereas Property.toBoolean(1)
        // below gives true for the number 1.
        assertFalse(p.getB("N", true));
        assertEquals("3", p.getS("N", "x"));
        assertEquals("2.7", p.getS("F"));
        // With no default given, a missing key reads as the empty string.
        assertEquals("", p.getS("MISSING"));
    }

    @Test
    public void dottedAndQuotedKeysReadIntoStoredValues() {
        Property p = new Property();
        Value shape = new Value(1);
        shape.set("area", 12.5);
        p.set("SHAPE", shape);
        NameValue name = new NameValue("b1");
        name.setId("7");
        p.set("NAME", name);
        p.set("feret.max", 4);
        Property inner = new Property();
        inner.set("morphology_0", new Property());
        p.set("particle_0", inner);
        // "SHAPE.area" is not a key, so the part before the dot selects the stored Value and the
        // part after reads its field.
        assertEquals(12.5, p.getD("SHAPE.area"), 0);
        assertEquals("7", p.getS("NAME.id"));
        // Quotes make the whole name one key, and the NameValue reads as its name "b1". The quoted
        // "'SHAPE.area'" below still resolves to the field value 12.5.
        assertEquals("b1", p.getS("'NAME'"));
        assertEquals(12.5, p.getD("'SHAPE.area'"), 0);
        // A key that really contains a dot is found as stored, before any splitting.
        assertEquals(4, p.getI("feret.max", 0));
        // Paths go through nested Property objects and return the stored instance itself, not a
        // copy.
        assertSame(inner.get("morphology_0"), p.getP("particle_0.morphology_0"));
        // getP never returns null for a missing key here, while get on an unknown field of a
        // stored Value below does.
        assertNotNull(p.getP("MISSING"));
        assertNull(p.get("SHAPE.none"));
    }

    @Test
    public void getWithDefaultConvertsListTextToTheDefaultType() {
        Property p = new Property();
        p.set("I", "4;0;2");
        p.set("B", "true;false");
        p.set("D", "0.5;NaN");
        p.set("S", "a;;b");
        p.set("C", "red;#010203;none");
        p.set("COLOR", "#0000ff");
        p.set("FONT", "Serif-BOLD-9");
        p.set("ARRAY", new int[]{1});
        // The default only gives the type: "4;0;2" is split on semicolons into an int array, and
        // its own contents are ignored.
        assertArrayEquals(new int[]{4, 0, 2}, (int[]) p.get("I", new int[0]));
        assertArrayEquals(new boolean[]{true, false}, (boolean[]) p.get("B", new boolean[0]));
        assertArrayEquals(new double[]{0.5, Double.NaN}, (double[]) p.get("D", new double[0]), 0);
        // Empty items between semicolons stay as empty strings, so "a;;b" keeps three entries.
        assertArrayEquals(new String[]{"a", "", "b"}, (String[]) p.get("S", new String[0]));
        // Named and #rrggbb colours are parsed, and "none" becomes a null entry.
        assertArrayEquals(new Color[]{Color.red, new Color(1, 2, 3), null}, (Color[]) p.get("C", new Color[0]));
        assertEquals(Color.blue, p.get("COLOR", Color.white));
        assertEquals(new Font("Serif", Font.BOLD, 9), p.get("FONT", new Font("SansSerif", Font.PLAIN, 1)));
        // A stored array that is not text is returned unchanged, even when the default has another
        // array type.
        assertArrayEquals(new int[]{1}, (int[]) p.get("ARRAY", new boolean[0]));
        assertEquals("x", p.get("MISSING", "x"));
    }

    @Test
    public void colourKeysTellActiveRandomAndNone() {
        Property p = new Property();
        p.set("OFF", "none");
        p.set("RANDOM", "random");
        p.set("ON", Color.green);
        p.set("TEXT", "magenta");
        // "none" switches a colour off whatever the default flag, and getC then falls back to the
        // given colour.
        assertFalse(p.isColorActive("OFF", true));
        assertEquals(Color.yellow, p.getC("OFF", Color.yellow));
        assertTrue(p.isColorActive("RANDOM", false));
        assertTrue(p.isRandomColor("RANDOM"));
        assertFalse(p.isRandomColor("ON"));
        assertTrue(p.isColorActive("ON", false));
        assertEquals(Color.magenta, p.getC("TEXT", Color.yellow));
        assertFalse(p.isColorActive("MISSING", false));
        // For a missing key, isColorActive just returns the flag passed in.
        assertTrue(p.isColorActive("MISSING", true));
    }

    @Test
    public void rangesRoundTripThroughText() {
        Property p = new Property();
        // In "-5--2.5" the leading '-' is a sign and the separator is the '-' after the 5, giving
        // min -5 and max -2.5.
        p.setRange("MIN", "MAX", "-5--2.5");
        Range r = p.getRange("MIN", "MAX", 0, 0);
        assertEquals(-5, r.min, 0);
        assertEquals(-2.5, r.max, 0);
        // A range written by toString must parse back exactly, even for 1e-4 and Double.MAX_VALUE.
        Range big = new Range(new Range(1e-4, Double.MAX_VALUE).toString());
        assertEquals(1e-4, big.min, 0);
        assertEquals(Double.MAX_VALUE, big.max, 0);
        // A single number sets both ends, so "3" gives min = max = 3.
        Range one = new Range("3");
        assertEquals(3, one.min, 0);
        assertEquals(3, one.max, 0);
        // Neither key exists, so the defaults 1 and NaN are used. A NaN max leaves the range open
        // upward: 1e9 is inside, 0.5 is below the min.
        Range open = p.getRange("A", "B", 1, Double.NaN);
        assertTrue(open.contains(1e9));
        assertFalse(open.contains(0.5));
        // Text that is not numeric gives a NaN min instead of throwing.
        assertTrue(Double.isNaN(new Range("x-y").min));
    }

    @Test
    public void staticConvertersForResultColumns() {
        assertEquals(2.5, Property.toDouble("2.5"), 0);
        assertEquals(3, Property.toDouble(new IntegerValue(3)), 0);
        assertTrue(Double.isNaN(Property.toDouble("b1")));
        assertTrue(Double.isNaN(Property.toDouble((Object) null)));
        // Arrays convert element by element, and unreadable items become NaN.
        assertArrayEquals(new double[]{1, Double.NaN}, Property.toDouble(new Object[]{1, "a"}), 0);
        // null entries and NaN count as numeric inside a mixed array. An array holding only null
        // is not numeric, and neither is a StringValue holding text.
        assertTrue(Property.isNumeric(new Object[]{1, null, "2.5", Double.NaN}));
        assertFalse(Property.isNumeric(new Object[]{1, "a"}));
        assertFalse(Property.isNumeric(new Object[]{null}));
        assertFalse(Property.isNumeric(new Object[]{new StringValue("a")}));
        // Numeric text such as "4" and NaN are accepted inside an array, yet NaN alone is not an
        // integer.
        assertTrue(Property.isInteger(new Object[]{1, "4", Double.NaN}));
        assertFalse(Property.isInteger(new Object[]{1, 1.5}));
        assertFalse(Property.isInteger(Double.NaN));
        assertTrue(Property.toBoolean(1));
        assertTrue(Property.toBoolean(" True "));
        assertFalse(Property.toBoolean(null));
        // null entries are allowed. "123456" without a '#' is not a colour, so the second array
        // fails.
        assertTrue(Property.isColor(new Object[]{Color.red, null, "#010203", "blue"}));
        assertFalse(Property.isColor(new Object[]{"red", "123456"}));
        assertEquals("red", Property.toString(Color.red));
        // null is written as the text "null", both alone and inside arrays.
        assertEquals("null", Property.toString((Object) null));
        assertArrayEquals(new String[]{"1", "null"}, Property.toString(new Object[]{1, null}));
    }

    @Test
    public void duplicateIsIndependentAndAddOverwrites() {
        Property p = new Property();
        p.set("A", 1);
        // The duplicate owns its own entries, so setting A on it leaves the original at 1.
        Property copy = p.duplicate();
        copy.set("A", 2);
        assertEquals(1, p.getI("A", 0));
        Property q = new Property();
        q.set("A", 3);
        q.set("B", 4);
        // add copies every entry of q, overwriting keys already present: A goes from 1 to 3.
        p.add(q);
        assertEquals(3, p.getI("A", 0));
    }
}
