package iu.ducret.MicrobeJ;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Flat look of the small icon buttons of the panels: a thin grey line instead of the raised
 * border, so a 20 by 20 button keeps room for its icon.
 */
public class MicrobeJButtonUI extends BasicButtonUI {

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // The same grey (204, 204, 204) as the combo boxes and text fields, so the controls match.
        b.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
    }
}
