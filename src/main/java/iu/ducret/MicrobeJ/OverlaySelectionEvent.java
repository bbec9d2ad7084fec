package iu.ducret.MicrobeJ;

import java.util.EventObject;

/**
 * Sent to a TableListener when an object is selected on an image overlay.
 */
public class OverlaySelectionEvent extends EventObject {

    public OverlaySelectionEvent(Object source) {
        // The source is the object that sent the event.
        super(source);
    }
}
