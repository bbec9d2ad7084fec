package iu.ducret.MicrobeJ;

import java.util.EventObject;

/**
 * Sent to a TableListener when the selection of a result table changes.
 */
public class TableSelectionEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException for a null source.
     */
    public TableSelectionEvent(Object source) {
        super(source);
    }
}
