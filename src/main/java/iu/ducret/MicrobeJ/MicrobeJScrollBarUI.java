package iu.ducret.MicrobeJ;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar look of the option column: a bar 8 pixels wide with no arrow buttons.
 */
public class MicrobeJScrollBarUI extends BasicScrollBarUI {

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Set after super.installDefaults, which takes the width from the look and feel.
        scrollBarWidth = 8;
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        // A button with zero preferred size, so the layout leaves no room for the arrows.
        return createZeroButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createZeroButton();
    }

    private JButton createZeroButton() {
        JButton b = new JButton();
        b.setPreferredSize(new Dimension(0, 0));
        return b;
    }
}
