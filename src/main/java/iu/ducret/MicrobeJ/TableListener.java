/*
 * Callback contract for table observers: selection changes, model changes, overlay selections and
 * key presses.
 */
package iu.ducret.MicrobeJ;

import java.awt.event.KeyEvent;

import javax.swing.event.TableModelEvent;

public interface TableListener {

    public void selectionChanged(TableSelectionEvent event);

    public void tableChanged(TableModelEvent event);

    public void overlaySelected(OverlaySelectionEvent event);

    public void keyPressed(KeyEvent evt);

}
