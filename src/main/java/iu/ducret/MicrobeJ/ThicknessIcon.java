/*
 * Swing icon that previews a line thickness as a filled horizontal bar across the icon's full
 * width, or as a dashed one-pixel line when the thickness rounds to zero.
 */
package iu.ducret.MicrobeJ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.Icon;

public class ThicknessIcon implements Icon {

    private final double thickness;
    private final int width;
    private final int height;
    private static final int ICON_WIDTH = 10;
    private static final int ICON_HEIGHT = 10;
    private final Color color;

    public ThicknessIcon(double thickness) {
        this(thickness, Color.BLACK, ICON_WIDTH, ICON_HEIGHT);
    }

    public ThicknessIcon(double thickness, Color color, int iconWidth, int iconHeight) {
        this.thickness = thickness;
        this.width = iconWidth;
        this.height = iconHeight;
        this.color = color;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        // Bar height in pixels is twice the thickness, rounded, e.g. 1.5 gives 3; any thickness
        // below 0.25 rounds to 0.
        int h = (int) Math.round(thickness * 2);
        g.setColor(color);
        if (h == 0) {
            // zero thickness is drawn as a dashed line
            Stroke s = g2.getStroke();
            // Vertical middle of the icon, e.g. 5 for height 10 (4.5 rounded up).
            int y0 = Math.round((height - 1) / 2f);
            g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{2f}, 0));
            g2.drawLine(x, y + y0, x + width, y + y0);
            // Restores the caller's stroke so the dash pattern does not leak into later painting.
            g2.setStroke(s);
        } else {
            // Integer division centres the bar; h = 3 in a 10 px icon gives a top offset of 5 - 1 = 4.
            g2.fillRect(x, y + Math.round(height / 2 - h / 2), width, h);
        }
    }
}
