package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Font;

/**
 * Text forms of attribute values written to and read from XML elements.
 */
public class XmlParser {

    private static final String[] FONT_STYLES = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};

    /**
     * A colour name or "#rrggbb" ("#aarrggbb" with transparency); null gives "null".
     */
    public static String toString(Color color) {
        return Property.toString(color);
    }

    public static Color toColor(String s) {
        return Property.toColor(s);
    }

    /**
     * "name-STYLE-size" as java.awt.Font.decode reads it; null gives "".
     */
    public static String toString(Font font) {
        // getStyle is 0 to 3 (PLAIN, BOLD, ITALIC, BOLD|ITALIC), which indexes FONT_STYLES. Bold
        // 12-point Arial gives "Arial-BOLD-12".
        return font != null ? font.getName() + "-" + FONT_STYLES[font.getStyle()] + "-" + font.getSize() : "";
    }

    public static Font toFont(String s) {
        // Null or empty text gives no font, instead of the default font Font.decode returns for
        // null.
        return s != null && !s.isEmpty() ? Font.decode(s) : null;
    }

    public static boolean toboolean(String s) {
        return Property.toBoolean(s);
    }
}
