/*
 * Panel that lists seven thickness choices as stacked preview rows and reports a clicked row's
 * value to registered ThicknessListener objects. Mouse movement sets a rollover value that is
 * framed on repaint and cleared when the pointer leaves. The value passed to the constructor is
 * framed as the current selection. getPreferredSize, getThickness and paintComponent share the row
 * geometry (fixed height, one-pixel spacing and a two-pixel margin), so changing it in one
 * requires changing all three.
 */
package iu.ducret.MicrobeJ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class ThicknessSwatch extends JPanel {

    private static final Color ROLLOVER_COLOR = Color.BLACK;
    /**
     * Transient, so listeners are not serialized with the panel; on each mouse press they are
     * notified in registration order.
     */
    private final transient ArrayList<ThicknessListener> listeners = new ArrayList<ThicknessListener>();
    private final double[] THICKNESS_VALUES = {0, .5, 1, 1.5, 2, 3, 4};
    private static final int ICON_WIDTH = 100;
    private static final int ICON_HEIGHT = 10;
    private static final int ICON_SPACING = 1;
    /**
     * Assigned only in the constructor; clicks notify listeners but do not move this frame.
     */
    private double thickness;
    private double rolloverThickness;

    public ThicknessSwatch(double t) {
        this.thickness = t;
        this.rolloverThickness = Double.NaN;
        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        MouseInputListener mia = new MouseInputListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                rolloverThickness = getThickness(e.getX(), e.getY());
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Pressing outside any row, e.g. in the margin below the last row, reports 0, the
                // same value as the first row.
                double newThickness = getThickness(e.getX(), e.getY());
                for (ThicknessListener cl : listeners) {
                    cl.handleThickness(newThickness);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
                rolloverThickness = Double.NaN;
                repaint();
            }
        };
        addMouseListener(mia);
        addMouseMotionListener(mia);
    }

    @Override
    public Dimension getPreferredSize() {
        int margin = getMargin();
        // With seven rows the width is 100 + 4 = 104 and the height is 11 * 7 + 4 - 1 = 80,
        // dropping the spacing after the last row.
        return new Dimension(ICON_WIDTH + 2 * margin, (ICON_HEIGHT + ICON_SPACING) * THICKNESS_VALUES.length + 2 * margin - 1);
    }

    public int getMargin() {
        return 2;
    }

    private double getThickness(int x, int y) {
        // Integer division maps y to a row, with each row's spacing pixel counted in that row;
        // e.g. y = 25 gives (25 - 2) / 11 = 2, thickness 1.0. Out-of-range indexes fall back to 0.
        int index = (y - getMargin()) / (ICON_HEIGHT + ICON_SPACING);
        if (index >= 0 && index < THICKNESS_VALUES.length) {
            return THICKNESS_VALUES[index];
        }
        return 0;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        int margin = getMargin();
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);

        for (int i = 0; i < THICKNESS_VALUES.length; i++) {
            g.setColor(Color.WHITE);
            g.fillRect(margin, i * (ICON_HEIGHT + ICON_SPACING) + margin, ICON_WIDTH, ICON_HEIGHT);
            int h = (int) Math.round(THICKNESS_VALUES[i] * 2);
            g.setColor(Color.BLACK);
            if (h == 0) {
                // zero thickness is drawn as a dashed line
                Stroke s = g2.getStroke();
                int y0 = Math.round((ICON_HEIGHT - 1) / 2f);
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{2f}, 0));
                g2.drawLine(margin, i * (ICON_HEIGHT + ICON_SPACING) + margin + y0, margin + ICON_WIDTH, i * (ICON_HEIGHT + ICON_SPACING) + margin + y0);
                g2.setStroke(s);
            } else {
                // Centres the bar using float halves, e.g. h = 3 gives round(5 - 1.5) = 4 pixels
                // below the row top.
                g.fillRect(margin, i * (ICON_HEIGHT + ICON_SPACING) + margin + Math.round(ICON_HEIGHT / 2f - h / 2f), ICON_WIDTH, h);
            }
            // The rollover and selection frames are both black and drawn one pixel outside the
            // row, covering the spacing line below it.
            if (!Double.isNaN(rolloverThickness) && rolloverThickness == THICKNESS_VALUES[i]) {
                g.setColor(ROLLOVER_COLOR);
                g.drawRect(margin - 1, i * (ICON_HEIGHT + ICON_SPACING) + margin - 1, ICON_WIDTH + 1, ICON_HEIGHT + ICON_SPACING);
            }
            if (!Double.isNaN(thickness) && thickness == THICKNESS_VALUES[i]) {
                g.setColor(Color.black);
                g.drawRect(margin - 1, i * (ICON_HEIGHT + ICON_SPACING) + margin - 1, ICON_WIDTH + 1, ICON_HEIGHT + ICON_SPACING);
            }
        }
    }

    public void addThicknessListener(ThicknessListener listener) {
        listeners.add(listener);
    }

    public void removeThicknessListener(ThicknessListener listener) {
        listeners.remove(listener);
    }

}
