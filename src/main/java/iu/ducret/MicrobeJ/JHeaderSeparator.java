package iu.ducret.MicrobeJ;

import javax.swing.JPopupMenu;

/**
 * A separator line between groups of items in a popup menu.
 */
public class JHeaderSeparator extends JPopupMenu.Separator {
}
