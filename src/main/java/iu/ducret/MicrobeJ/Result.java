package iu.ducret.MicrobeJ;

import java.io.Serializable;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A named table of measurements: one row (Data) a measured object.
 */
public class Result implements Serializable {

    /**
     * The statistics of the stat charts by mode (OPTION_4). Modes 1 to 9 are those of
     * Geometry.getStat; 0, "*none*" and "*all*" draw the mean with its standard deviation, and
     * "%" the share of the items of an x value that a series holds.
     */
    public static final String[] STATISTIC_NAME = {"mean\u00B1stdv", "mean", "min", "max", "mid", "median", "stdev", "variation", "sum", "count", "%", "*none*", "*all*"};
    /**
     * The statistics a user chooses from, in mode order.
     */
    public static final String[] STATISTIC_NAME_DEFAULT = Arrays.copyOf(STATISTIC_NAME, 11);

    private final String name;
    private final ResultModel model = new ResultModel();
    private Property settings;
    private static final long serialVersionUID = 1L;

    /**
     * The icon is the one a list of results would show it with; no view here shows one.
     */
    public Result(String name, ImageIcon icon) {
        // The icon is not kept.
        this.name = name;
    }

    public void add(Data data) {
        model.add(data);
    }

    public ResultModel getModel() {
        return model;
    }

    /**
     * True if any value is a number (not NaN).
     */
    public static boolean containsNumericValues(double[] values) {
        // An empty array gives false.
        for (double v : values) {
            if (!Double.isNaN(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * x and y without the rows where either is NaN.
     */
    public static double[][] removeEmptyRows(double[] x, double[] y) {
        // The result holds only x.length rows, so y needs at least that many values; extra values
        // of y are ignored. x={1,NaN,3} with y={4,5,NaN} gives {{1},{4}}.
        double[][] xy = new double[2][x.length];
        int n = 0;
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i]) && !Double.isNaN(y[i])) {
                xy[0][n] = x[i];
                xy[1][n] = y[i];
                n++;
            }
        }
        return new double[][]{Arrays.copyOf(xy[0], n), Arrays.copyOf(xy[1], n)};
    }

    /**
     * Shows a view of the result in a window of its own.
     */
    public void addPanel(ResultSubPanel panel) {
        // Each call opens a new window. A JFrame hides on close by default and is not disposed.
        JFrame frame = new JFrame(name + " - " + panel.getName());
        frame.add(panel.getPanel());
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * The settings the result was made with, or null.
     */
    public Property getSettings() {
        return settings;
    }

    public void setSettings(Property settings) {
        this.settings = settings;
    }
}
