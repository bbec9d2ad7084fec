package iu.ducret.MicrobeJ;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box look of the panels: the basic combo box with the thin grey line the other controls
 * use.
 */
public class MicrobeJComboBoxUI extends BasicComboBoxUI {

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Runs after super, replacing the border the look and feel installs.
        comboBox.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
    }
}
