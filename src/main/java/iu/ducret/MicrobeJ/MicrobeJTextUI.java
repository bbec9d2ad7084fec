package iu.ducret.MicrobeJ;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field look of the panels: the basic field with a thin grey line and a two-pixel inner
 * margin.
 */
public class MicrobeJTextUI extends BasicTextFieldUI {

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // An outer grey line plus an inner empty border of 2 pixels left and right, so the text
        // does not touch the line.
        getComponent().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
    }
}
