package iu.ducret.MicrobeJ;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Check box look of the panels: the basic check box, drawn without its own background so it takes
 * the colour of the panel under it.
 */
public class MicrobeJCheckBoxUI extends BasicCheckBoxUI {

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Not opaque, so the panel's background shows through.
        b.setOpaque(false);
    }
}
