package iu.ducret.MicrobeJ;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;

/**
 * The button look for the narrow "+" and "-" buttons beside a field: no border at all, so their
 * one character fits in 12 pixels.
 */
public class MicrobeJOptionButtonUI extends MicrobeJButtonUI {

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Must follow super.installDefaults, because that call sets the grey line removed here.
        b.setBorder(BorderFactory.createEmptyBorder());
    }
}
