package iu.ducret.MicrobeJ;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object that writes itself to an XML element and builds a new one from such an element.
 */
public interface Xmlable {

    public Element getElement(Document doc);

    /**
     * Returns the object read from e, in the form getElement writes.
     */
    public Object getObject(Element e);
}
