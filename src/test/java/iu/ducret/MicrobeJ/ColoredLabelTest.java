/*
 * Writes a ColoredLabel with an index, title, colour, inactive flag and bold font to a DOM
 * element, then reads it back and checks each field. A label built from only a title and a named
 * colour must read back with a null font, that colour and the active flag on.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ColoredLabelTest {

    @Test
    public void xmlRoundTripKeepsEveryField() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        ColoredLabel label = new ColoredLabel(3, "Dead", new Color(10, 20, 30));
        label.setActive(false);
        label.setFont(new Font("Serif", Font.BOLD, 14));
        Element e = label.getElement(doc);
        // A fresh default label does the reading, so every value in the result can only have come
        // from the element.
        ColoredLabel back = (ColoredLabel) new ColoredLabel().getObject(e);
        assertEquals("Dead", back.getTitle());
        assertEquals(new Color(10, 20, 30), back.getColor());
        assertEquals(3, back.getIndex());
        assertFalse(back.isActive());
        assertEquals(new Font("Serif", Font.BOLD, 14), back.getFont());

        // A label without font reads back without font, a named colour as that colour.
        ColoredLabel plain = (ColoredLabel) new ColoredLabel().getObject(new ColoredLabel("Live", Color.red).getElement(doc));
        assertNull(plain.getFont());
        assertEquals(Color.red, plain.getColor());
        assertTrue(plain.isActive());
    }
}
