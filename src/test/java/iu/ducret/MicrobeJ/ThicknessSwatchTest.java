/*
 * Presses the mouse on a ThicknessSwatch and checks that the thickness of the row that was hit is
 * sent to each registered listener.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.Test;

public class ThicknessSwatchTest {

    @Test
    public void pressHandsTheRowThicknessToEveryListener() {
        ThicknessSwatch swatch = new ThicknessSwatch(1);
        final ArrayList<Double> got = new ArrayList<Double>();
        ThicknessListener l = new ThicknessListener() {
            @Override
            public void handleThickness(double thickness) {
                got.add(thickness);
            }
        };
        swatch.addThicknessListener(l);
        // The same listener is added twice and is called twice, so adding a listener does not drop
        // duplicates.
        swatch.addThicknessListener(l);
        // Rows are 11 px high below a 2 px margin: y = 40 is row 3, thickness 1.5.
        swatch.dispatchEvent(new MouseEvent(swatch, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 40, 1, false));
        // One press fires every registration once, giving two calls.
        assertEquals(2, got.size());
        assertEquals(1.5, got.get(0), 0);
        assertEquals(1.5, got.get(1), 0);
    }
}
