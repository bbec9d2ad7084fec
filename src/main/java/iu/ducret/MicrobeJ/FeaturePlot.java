package iu.ducret.MicrobeJ;

import ij.gui.Plot;

import java.awt.Color;

/**
 * The profile that features were searched in, against the relative position along the line it
 * was sampled on, with the position window (vertical lines) and the value range (horizontal
 * lines) drawn in red.
 */
public class FeaturePlot extends Plot {

    private Boundary parent;

    public FeaturePlot(String title, String xLabel, String yLabel, double[] values, DoublePolygon line, Range threshold, Range position) {
        super(title, xLabel, yLabel);
        double[] x = new double[values.length];
        double length = line.getLength();
        // x[0] stays 0 and each point adds its segment's share of the length: three points one
        // apart give 0, 0.5 and 1. Values past the line's points keep x = 0.
        for (int i = 1; i < x.length && i < line.npoints; i++) {
            x[i] = x[i - 1] + Geometry.getDist(line.xpoints[i], line.ypoints[i], line.xpoints[i - 1], line.ypoints[i - 1]) / length;
        }
        addPoints(x, values, Plot.LINE);
        setColor(Color.RED);
        for (double v : new double[]{threshold.min, threshold.max}) {
            // An unbounded limit, such as the default Double.MAX_VALUE maximum, is not drawn.
            if (v > -Double.MAX_VALUE && v < Double.MAX_VALUE) {
                drawLine(0, v, 1, v);
            }
        }
        // The position window lines span from the lowest to the highest value.
        drawLine(position.min, Geometry.min(values), position.min, Geometry.max(values));
        drawLine(position.max, Geometry.min(values), position.max, Geometry.max(values));
    }

    public void setParent(Boundary parent) {
        this.parent = parent;
    }
}
