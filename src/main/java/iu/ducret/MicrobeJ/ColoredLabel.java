package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Class holding display information to color non-binary data.
 *
 */

public class ColoredLabel implements Serializable, Cloneable, Comparable, Xmlable {

    public String title = "";
    public Color color = Color.WHITE;
    public int index = 0;
    public boolean active = true;
    /**
     * Stays null unless set; getElement passes it to XmlParser as is.
     */
    public Font font;
    private static final long serialVersionUID = 1L;

    /**
     *  Constructor of the ColoredLabel object
     */
    public ColoredLabel() {
    }
    
    /**
     *  Gets the color attribute of the ColoredLabel object
     *
     *@return    The color value
     */
    public Color getColor() {
        return color;
    }

    /**
     *  Gets the title attribute of the ColoredLabel object
     *
     *@return    The title value
     */
    public String getTitle() {
        return title;
    }

    /**
     *  Gets the index attribute of the ColoredLabel object
     *
     *@return    The index value
     */
    public int getIndex() {
        return index;
    }
    /**
     *  Gets the font attribute of the ColoredLabel object
     *
     *@return    The font value
     */
    public Font getFont(){
        return font;
    }

    /**
     *  Gets the active attribute of the ColoredLabel object
     *
     *@return    The active value
     */
    public boolean isActive() {
        return active;
    }

    /**
     *  Constructor of the ColoredLabel object
     *
     *@param  title  Description of the Parameter
     *@param  color  Description of the Parameter
     */
    public ColoredLabel(String title, Color color) {
        // The index defaults to 0.
        this(0, title, color);
    }

    /**
     *  Constructor of the ColoredLabel object
     *
     *@param  index  Description of the Parameter
     *@param  title  Description of the Parameter
     *@param  color  Description of the Parameter
     */
    public ColoredLabel(int index, String title, Color color) {
        this.title = title;
        this.color = color;
        this.index = index;
        active = true;
    }

    /**
     *  Sets the color attribute of the ColoredLabel object
     *
     *@param  color  The new color value
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     *  Sets the title attribute of the ColoredLabel object
     *
     *@param  title  The new title value
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *  Sets the index attribute of the ColoredLabel object
     *
     *@param  index  The new index value
     */
    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     *  Sets the font attribute of the ColoredLabel object
     *
     *@param  font  The new font value
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     *  Sets the active attribute of the ColoredLabel object
     *
     *@param  active  The new active value
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     *  Test whether the title or the color of an object is the same as the
     *  title/color of this ColoredLabel
     *
     *@param  o  The object to test
     *@return    The result value
     */
    public boolean equals(Object o) {
        if (o instanceof ColoredLabel) {
            ColoredLabel cl = (ColoredLabel) o;
            // True when either the titles match or the colors match, a pair of nulls counting as a
            // match, so labels with different titles but the same color are equal.
            return (title != null && title.equals(cl.title)
                     || title == null && cl.title == null)
                    || (color != null && color.equals(cl.color)
                     || color == null && cl.color == null);
        } else if (o instanceof String) {
            // A String is compared with the title only and a Color with the color only.
            return title != null && title.equals(o);
        } else if (o instanceof Color) {
            return color != null && color.equals(o);
        }
        return false;
    }

    /**
     *  Compare the title of two ColoredLabel Objects
     *
     *@param  o  The other Object to compare with
     *@return    Description of the Returned Value
     */
    public int compareTo(Object o) {
        if (o instanceof ColoredLabel) {
            ColoredLabel cl = (ColoredLabel) o;
            if (title != null && cl.title != null) {
                return title.compareTo(cl.title);
            }
        }
        // Any non-ColoredLabel argument, or a null title on either side, gives -1 whatever the
        // order of the operands.
        return -1;
    }

    /**
     *  Gets a String representation of the ColoredLabel using its title and color
     *
     *@return    The string value
     */
    public String toString() {
        // Color.toString() gives "java.awt.Color[r=255,g=0,b=0]", so a label titled "Dead" prints
        // as "Dead [r=255,g=0,b=0]".
        return color != null
                 ? title + " " +
                color.toString().replace("java.awt.Color", "")
                 : title + " [null]";
    }

    /**
     * Writes every field as an attribute so that getObject can rebuild an equivalent label.
     */
    public Element getElement(Document doc){
        Element e = doc.createElement("coloredLabel");
        e.setAttribute("title", title);
        e.setAttribute("index", Integer.toString(index));
        e.setAttribute("color", XmlParser.toString(color));
        e.setAttribute("active", Boolean.toString(active));
        e.setAttribute("font", XmlParser.toString(font));
        return e;
    }

    /**
     * Builds a new label from the element and leaves this instance unchanged; a null element gives
     * null.
     */
    public Object getObject(Element e){
        if(e != null){
            // The constructor sets index 0 and active true, so both must be overwritten from the
            // attributes afterwards.
            ColoredLabel cl = new ColoredLabel(e.getAttribute("title"), XmlParser.toColor(e.getAttribute("color")));
            cl.setActive(XmlParser.toboolean(e.getAttribute("active")));
            // DOM getAttribute returns "" for an absent attribute, and parseInt then throws
            // NumberFormatException, so elements without an index cannot be read back.
            cl.setIndex(Integer.parseInt(e.getAttribute("index")));
            cl.setFont(XmlParser.toFont(e.getAttribute("font")));
            return cl;
        }
        return null;
    }

}
