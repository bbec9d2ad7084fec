package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * How one kind of particle is drawn: each part (outline, axes, poles, sides, label...) is on or
 * off, with its colour and line thickness, read from DISPLAY_<PART>_ACTIVE, _COLOR and
 * _THICKNESS.
 */
public class Display implements Serializable {

    public static class Item implements Serializable {

        public final boolean active;
        public final Color color;
        public final double thickness;

        public Item(Property p, String key, boolean active, Color color) {
            // Keys are "DISPLAY_" + part + suffix, as DISPLAY_POLE1_COLOR; the constructor's
            // arguments are the defaults.
            this.active = p.getB("DISPLAY_" + key + "_ACTIVE", active);
            this.color = p.getC("DISPLAY_" + key + "_COLOR", color);
            // Every part defaults to a thickness of 1.
            this.thickness = p.getD("DISPLAY_" + key + "_THICKNESS", 1.0);
        }

        public boolean isActive() {
            return active;
        }

        public Color getColor() {
            return color;
        }
    }

    /**
     * The label also holds the property keys it shows (separated by ';'), its offset from the
     * center in pixels and its font.
     */
    public static class Label extends Item {

        public final String name;
        public final int offset;
        public final Font font;

        public Label(Property p) {
            super(p, "LABEL", true, Color.WHITE);
            name = p.getS("DISPLAY_LABEL_NAME", "NAME");
            offset = p.getI("DISPLAY_LABEL_OFFSET", 0);
            // The value under DISPLAY_LABEL_FONT must be a Font, or the cast throws.
            font = (Font) p.get("DISPLAY_LABEL_FONT", new Font("SansSerif", Font.PLAIN, 9));
        }
    }

    public final Item boundary, accessory, concentricAxis, rejected, longAxis, transAxis, side1, side2, pole1, pole2;
    public final Label label;

    public Display(Property p) {
        // Outline, accessory, rejected, long axis, poles and label are on by default; concentric
        // axis, transverse axis and sides are off.
        boundary = new Item(p, "BOUNDARY", true, Color.YELLOW);
        accessory = new Item(p, "ACCESSORY", true, Color.CYAN);
        concentricAxis = new Item(p, "CONCENTRIC_AXIS", false, Color.ORANGE);
        rejected = new Item(p, "REJECTED", true, Color.RED);
        longAxis = new Item(p, "LONG_AXIS", true, Color.GREEN);
        transAxis = new Item(p, "TRANS_AXIS", false, Color.GREEN);
        side1 = new Item(p, "SIDE1", false, Color.MAGENTA);
        side2 = new Item(p, "SIDE2", false, Color.BLUE);
        pole1 = new Item(p, "POLE1", true, Color.RED);
        pole2 = new Item(p, "POLE2", true, Color.BLUE);
        label = new Label(p);
    }
}
