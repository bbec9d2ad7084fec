package iu.ducret.MicrobeJ;

import ij.plugin.LutLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;

/**
 * The base of every chart of a Result. A chart type (a mode) is a subclass that builds a
 * JFreeChart from the ResultData of its parameters (columns X_AXIS, Y_AXIS, SERIE, GROUP and the
 * FILTER criterion). With more than one group, there is one chart a group, in a grid.
 *
 * Each subclass describes its controls in static tables: FIELDS (its name, then the labels of the
 * axis, series, grid and criteria fields), CHECKBOXES (the display boxes, whose state is
 * DISPLAY_1...), CHECKBOXES_DEFAULT and OPTIONS.
 */
public abstract class ResultChart extends ResultSubPanel implements ChartMouseListener {

    /**
     * The chart types by mode. Modes 9 to 11 (CELL_MODES) are those of the cell panel, which sets
     * their axes to the relative positions of the spots in their cells: the cell plot, the
     * histogram of the longitudinal positions and the plot of those positions against the cell
     * length.
     */
    public static final String[] GRAPH_NAME = {"Bar Graph", "Bar Stat", "Histogram", "Pie Graph", "XYScatterPlot", "XYStatPlot", "XYFitPlot",
        "XYCellPlot", "XYCellSizePlot", "Cell Plot", "Cell Histogram", "Cell Size Plot", "Profile Map"};
    /**
     * This must stay index-aligned with GRAPH_NAME. Modes 9, 10 and 11 reuse the classes of 7, 2
     * and 8, so the class alone does not give the mode. Each class needs a public (Result,
     * Property) constructor.
     */
    static final Class<?>[] GRAPH_CLASS = {ResultChart_BarGraph.class, ResultChart_BarStatGraph.class, ResultChart_Histogram.class, ResultChart_PieGraph.class,
        ResultChart_XYScatterPlot.class, ResultChart_XYStatPlot.class, ResultChart_XYFitPlot.class, ResultChart_XYCellPlot.class,
        ResultChart_XYCellSizePlot.class, ResultChart_XYCellPlot.class, ResultChart_Histogram.class, ResultChart_XYCellSizePlot.class,
        ResultChart_Profile.class};
    /**
     * Indices into GRAPH_NAME and GRAPH_CLASS.
     */
    private static final int[] CELL_MODES = {9, 10, 11};
    /**
     * The colour sets of the series: the JFreeChart colours, then ImageJ lookup tables.
     */
    public static final String[] COLOR_NAME = {"default", "fire", "ice", "spectrum", "grays", "redgreen"};
    private static final String[] TABLE_NAME = {"FIELDS", "CHECKBOXES", "OPTIONS", "CHECKBOXES_DEFAULT"};
    /**
     * The minimum length of each table, in the order of TABLE_NAME, which is also the table number
     * of getChartFields.
     */
    private static final int[] TABLE_SIZE = {7, 6, 7, 6};
    /**
     * No options, for the chart types that list none.
     */
    public static String[] OPTIONS = {};

    protected String title, xAxis, yAxis, cAxis, series, groups, filter, sorting;
    protected PlotOrientation orientation;
    protected boolean multiChart, legend;
    protected int color, count;
    /**
     * Not serialized: after deserialization both are null until setDataModel runs. getChartCount
     * and save allow for that.
     */
    protected transient ResultData resultData;
    protected transient ArrayList<Chart> charts;
    private int panelWidth, panelHeight;
    private static final long serialVersionUID = 1L;

    public ResultChart(Result result, Property parameters) {
        // set then runs inside this constructor, before subclass field initialisers, so an
        // override of set sees those fields at their defaults.
        super(result, parameters);
        set(parameters);
    }

    public void set(Property parameters) {
        // The same Property is kept, not a copy. setEditModel and the layout menu write into it.
        this.parameters = parameters;
        xAxis = getLabelAxis(parameters.getS("X_AXIS", ""));
        yAxis = getLabelAxis(parameters.getS("Y_AXIS", ""));
        series = getLabelAxis(parameters.getS("SERIE", ""));
        groups = getLabelAxis(parameters.getS("GROUP", ""));
        sorting = getLabelAxis(parameters.getS("Z_AXIS", ""));
        filter = parameters.getS("FILTER", "");
        color = parameters.getI("COLOR", 0);
        legend = parameters.getB("LEGEND", false);
        orientation = parameters.getB("HORIZONTAL", false) ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
        cAxis = getCommonAncestor(new String[]{xAxis, yAxis});
        // The name depends on the fields above, so this stays last. getTitle needs the subclass
        // FIELDS table.
        setName(getTitle());
    }

    @Override
    public abstract ResultChart duplicate();

    /**
     * The chart of the rows of group (ResultData.ALL for every row).
     */
    public abstract JFreeChart getChart(ResultData resultData, Object group);

    public abstract ResultData getResultData();

    /**
     * The table shown under the charts, if the chart has one.
     */
    public JTable getDataTable() {
        return null;
    }

    public String getTitle() {
        // With series "A", no groups and filter "f", the bracket is "[A;f]". With no series but a
        // group "G", it is "[;G]".
        String s = series + (groups.isEmpty() ? "" : ";" + groups) + (filter.isEmpty() ? "" : ";" + filter);
        return getChartFields(getClass(), 0)[0] + "(" + xAxis + ";" + yAxis + ")" + (s.isEmpty() ? "" : "[" + s + "]");
    }

    @Override
    public String getType() {
        return "result_chart";
    }

    public static int getMode(String name) {
        // -1 for an unknown name, for which getResultChart returns null.
        return ArrayUtils.indexOf(GRAPH_NAME, name);
    }

    /**
     * A new chart of the mode; null for an unknown mode.
     */
    public static ResultChart getResultChart(int mode, Result result, Property parameters) {
        if (mode < 0 || mode >= GRAPH_CLASS.length) {
            return null;
        }
        try {
            return (ResultChart) GRAPH_CLASS[mode].getConstructor(Result.class, Property.class).newInstance(result, parameters);
        } catch (ReflectiveOperationException ex) {
            // An exception thrown by the chart constructor becomes the cause rather than the
            // reflective wrapper.
            throw new IllegalStateException(ex instanceof InvocationTargetException ? ex.getCause() : ex);
        }
    }

    /**
     * Table 0 (FIELDS), 1 (CHECKBOXES), 2 (OPTIONS) or 3 (CHECKBOXES_DEFAULT, as "1" or "0") of a
     * mode, padded with "" to the number of controls.
     */
    public static String[] getChartFields(int mode, int table) {
        // mode is not checked here: outside 0 to GRAPH_CLASS.length - 1 it throws
        // ArrayIndexOutOfBoundsException.
        return getChartFields(GRAPH_CLASS[mode], table);
    }

    private static String[] getChartFields(Class<?> chartClass, int table) {
        Object values;
        try {
            // getField also finds public inherited fields, so a class without its own OPTIONS gets
            // the empty one above. The field must be a boolean[] or a String[].
            values = chartClass.getField(TABLE_NAME[table]).get(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        String[] fields;
        if (values instanceof boolean[]) {
            boolean[] b = (boolean[]) values;
            fields = new String[b.length];
            for (int i = 0; i < b.length; i++) {
                fields[i] = b[i] ? "1" : "0";
            }
        } else {
            fields = (String[]) values;
        }
        // Longer tables are kept whole. copyOf pads with null, which the fill turns into "". A
        // FIELDS of 4 gives 7 entries.
        String[] padded = Arrays.copyOf(fields, Math.max(fields.length, TABLE_SIZE[table]));
        Arrays.fill(padded, fields.length, padded.length, "");
        return padded;
    }

    /**
     * The state of the display box of this chart type named name (false if it has none).
     */
    public boolean isActive(String name) {
        int i = ArrayUtils.indexOf(getChartFields(getClass(), 1), name);
        // Boxes are numbered from 1 in the keys. With no DISPLAY_ value, the default comes from
        // CHECKBOXES_DEFAULT at the same index.
        return i >= 0 && parameters.getB("DISPLAY_" + (i + 1), "1".equals(getChartFields(getClass(), 3)[i]));
    }

    public String getLabelAxis(int axis) {
        // 0 is x, 1 is y, any other axis "".
        return axis == 0 ? getLabelAxis(xAxis) : axis == 1 ? getLabelAxis(yAxis) : "";
    }

    public Color getColor(String key, Color defaultColor) {
        return parameters.getC(key, defaultColor);
    }

    public String getOption(String key, String defaultValue) {
        return parameters.getS(key, defaultValue);
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The series of the data, in order, each with its colour.
     */
    public ColoredLabel[] getSeries() {
        // No series until setDataModel has filled resultData.
        Object[] keys = resultData != null ? resultData.series() : new Object[0];
        Color[] colors = getColors(color, keys.length);
        ColoredLabel[] labels = new ColoredLabel[keys.length];
        for (int i = 0; i < keys.length; i++) {
            labels[i] = new ColoredLabel(i, resultData.getSeriesHeading(keys[i]), colors[i]);
        }
        return labels;
    }

    /**
     * n colours of the colour set colorMode.
     */
    public static Color[] getColors(int colorMode, int n) {
        // A negative mode uses the JFreeChart colours. A mode past COLOR_NAME throws.
        if (colorMode > 0) {
            return getLutColors(COLOR_NAME[colorMode], n);
        }
        Color[] colors = new Color[n];
        for (int i = 0; i < n; i++) {
            // The colours repeat once the sequence runs out. The cast expects every entry to be a
            // Color.
            colors[i] = (Color) DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE[i % DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE.length];
        }
        return colors;
    }

    /**
     * n colours from the middles of n equal parts of ImageJ's lookup table lut (grays if ImageJ
     * has none by that name).
     */
    public static Color[] getLutColors(String lut, int n) {
        IndexColorModel cm = LutLoader.getLut(lut);
        cm = cm != null ? cm : LutLoader.getLut("grays");
        Color[] colors = new Color[n];
        for (int i = 0; i < n; i++) {
            // n=4 samples indices 32, 96, 160 and 224. (i + 0.5) * 256 / n stays below 256, and
            // n=0 gives an empty array.
            int index = (int) ((i + 0.5) * 256 / n);
            colors[i] = new Color(cm.getRed(index), cm.getGreen(index), cm.getBlue(index));
        }
        return colors;
    }

    /**
     * Paints the series with the colours of getSeries.
     */
    public void updateSeriesColor(JFreeChart chart) {
        Plot plot = chart.getPlot();
        for (ColoredLabel s : getSeries()) {
            // The renderer series index is the order of getSeries. An XYPlot without a renderer is
            // left as is.
            if (plot instanceof XYPlot && ((XYPlot) plot).getRenderer() != null) {
                ((XYPlot) plot).getRenderer().setSeriesPaint(s.getIndex(), s.getColor());
            } else if (plot instanceof CategoryPlot) {
                ((CategoryPlot) plot).getRenderer().setSeriesPaint(s.getIndex(), s.getColor());
            }
        }
    }

    /**
     * Paints the background (BACKGROUND_COLOR) and the grid lines.
     */
    public void updateGraphColor(Chart chartModel) {
        Plot plot = chartModel.chart.getPlot();
        // The outer area is always white. Only the plot area takes BACKGROUND_COLOR.
        chartModel.chart.setBackgroundPaint(Color.WHITE);
        plot.setBackgroundPaint(getColor("BACKGROUND_COLOR", Color.WHITE));
        if (plot instanceof XYPlot) {
            ((XYPlot) plot).setDomainGridlinePaint(Color.LIGHT_GRAY);
            ((XYPlot) plot).setRangeGridlinePaint(Color.LIGHT_GRAY);
        } else if (plot instanceof CategoryPlot) {
            ((CategoryPlot) plot).setRangeGridlinePaint(Color.LIGHT_GRAY);
        }
    }

    /**
     * Turns the chart to the orientation and shows or hides its legend.
     */
    private void updateLayout(Chart chartModel) {
        Plot plot = chartModel.chart.getPlot();
        if (plot instanceof XYPlot) {
            ((XYPlot) plot).setOrientation(orientation);
        } else if (plot instanceof CategoryPlot) {
            ((CategoryPlot) plot).setOrientation(orientation);
        }
        // Some charts have no legend.
        if (chartModel.chart.getLegend() != null) {
            chartModel.chart.getLegend().setVisible(legend);
        }
    }

    /**
     * A panel of the charts, one a group in a grid, each in a ResultChartPanel, with the data
     * table (if any) below.
     */
    @Override
    public JPanel getPanel(int width, int height) {
        // Kept so setDataModel can size the charts when it runs again later.
        panelWidth = width;
        panelHeight = height;
        view = new JPanel(new BorderLayout());
        // setDataModel fills view, so view must exist first.
        setDataModel();
        return view;
    }

    @Override
    public void setDataModel() {
        resultData = getResultData();
        // With one group or none, there is a single chart of every row, keyed ResultData.ALL.
        Object[] keys = resultData != null && resultData.groupsCount() > 1 ? resultData.groups() : new Object[]{ResultData.ALL};
        multiChart = keys.length > 1;
        charts = new ArrayList<Chart>();
        for (Object key : keys) {
            // Set before getChart so the subclass can read it. Null when there is a single chart.
            title = multiChart ? getLabelAxis(groups) + " : " + resultData.getLabelHeading(key) : null;
            Chart chartModel = new Chart(key, getChart(resultData, key));
            updateSeriesColor(chartModel.chart);
            updateGraphColor(chartModel);
            updateLayout(chartModel);
            charts.add(chartModel);
        }
        // Rows round up: 5 charts in 3 columns make 2 rows.
        int columns = getGridColumns(), rows = (charts.size() + columns - 1) / columns;
        JPanel grid = new JPanel(new GridLayout(rows, columns));
        for (Chart chartModel : charts) {
            // Integer division: each chart gets an equal share of the panel size.
            grid.add(new ResultChartPanel(this, chartModel.chart, true, panelWidth / columns, panelHeight / rows));
        }
        view.removeAll();
        view.add(grid);
        JTable table = getDataTable();
        if (table != null) {
            JScrollPane scroll = new JScrollPane(table);
            // The table's preferred height is a quarter of the panel height.
            scroll.setPreferredSize(new Dimension(panelWidth, panelHeight / 4));
            view.add(scroll, BorderLayout.SOUTH);
        }
        view.revalidate();
        view.repaint();
    }

    public int getChartCount() {
        return charts != null ? charts.size() : 0;
    }

    /**
     * The grid has floor(sqrt(n)) rows: 5 charts give 3 columns of 2 rows.
     */
    private int getGridColumns() {
        int n = Math.max(1, getChartCount());
        // n=10 gives ceil(10/3)=4 columns and 3 rows. No chart counts as one, so columns is never
        // 0.
        return (int) Math.ceil(n / Math.floor(Math.sqrt(n)));
    }

    /**
     * The size and resolution of the exported images.
     */
    public int getWidth() {
        // An absent key or a text that is no number gives the default.
        return parameters.getI("WIDTH", 800);
    }

    public int getHeight() {
        return parameters.getI("HEIGHT", 500);
    }

    public int getResolution() {
        return parameters.getI("RESOLUTION", 72);
    }

    public BufferedImage getImage(JFreeChart chart) {
        return getImage(chart, getWidth(), getHeight(), getResolution());
    }

    /**
     * The image of every chart, in the grid of the panel.
     */
    public BufferedImage getGridImage() {
        int columns = getGridColumns(), rows = (getChartCount() + columns - 1) / columns;
        // Stays null when there is no chart.
        BufferedImage grid = null;
        Graphics2D g = null;
        for (int i = 0; i < getChartCount(); i++) {
            BufferedImage image = getImage(charts.get(i).chart);
            if (grid == null) {
                // The grid is sized from the first image. Every image is made with the same width,
                // height and resolution. Unfilled cells stay white.
                grid = new BufferedImage(image.getWidth() * columns, image.getHeight() * rows, BufferedImage.TYPE_INT_RGB);
                g = grid.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, grid.getWidth(), grid.getHeight());
            }
            // Chart i goes to column i % columns, row i / columns: with 3 columns, chart 4 sits at
            // column 1, row 1.
            g.drawImage(image, (i % columns) * image.getWidth(), (i / columns) * image.getHeight(), null);
        }
        if (g != null) {
            g.dispose();
        }
        return grid;
    }

    public File saveChartAsPNG(File file) {
        return saveImage(file, getGridImage());
    }

    @Override
    public ArrayList<File> save(String folder, String prefix) {
        // Builds the charts at the export size when no panel has been made, e.g. after
        // deserialization.
        if (charts == null) {
            getPanel(getWidth(), getHeight());
        }
        return new ArrayList<File>(Arrays.asList(saveChartAsPNG(getPath(folder, prefix, -1, "png"))));
    }

    @Override
    public String[][] getEditModel() {
        // The row order must match the keys of setEditModel.
        return new String[][]{{"X axis", xAxis}, {"Y axis", yAxis}, {"Series", series}, {"Groups", groups}, {"Filter", filter},
            {"Color", toString(color)}, {"Legend", toString(legend)}, {"Horizontal", toString(orientation == PlotOrientation.HORIZONTAL)},
            {"Width", toString(getWidth())}, {"Height", toString(getHeight())}, {"Resolution", toString(getResolution())}};
    }

    @Override
    public void setEditModel(String[] editModel) {
        // Same order as getEditModel. editModel needs at least 11 values. They are stored as text,
        // e.g. "true" or "800", and converted when read.
        String[] keys = {"X_AXIS", "Y_AXIS", "SERIE", "GROUP", "FILTER", "COLOR", "LEGEND", "HORIZONTAL", "WIDTH", "HEIGHT", "RESOLUTION"};
        for (int i = 0; i < keys.length; i++) {
            parameters.set(keys[i], editModel[i]);
        }
        set(parameters);
    }

    /**
     * A window with the edit model; OK applies the values and redraws the charts.
     */
    public void showProperties() {
        final String[][] model = getEditModel();
        final DefaultTableModel tableModel = new DefaultTableModel(model, new String[]{"Property", "Value"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the value column can be edited.
                return column == 1;
            }
        };
        final JTable table = new MicrobeJTable(tableModel);
        final JDialog dialog = new JDialog((java.awt.Frame) null, "Properties " + getName());
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.isEditing()) {
                    // A cell still being edited has not yet reached the model. Stopping the edit
                    // commits its text.
                    table.getCellEditor().stopCellEditing();
                }
                String[] values = new String[model.length];
                for (int i = 0; i < values.length; i++) {
                    // A null cell becomes the text "null".
                    values[i] = String.valueOf(tableModel.getValueAt(i, 1));
                }
                setEditModel(values);
                update();
                dialog.dispose();
            }
        });
        dialog.add(new JScrollPane(table));
        dialog.add(ok, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(view);
        dialog.setVisible(true);
    }

    /**
     * The menu of the chart types.
     */
    public static JPopupMenu getGraphMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (String name : GRAPH_NAME) {
            // The items have no listeners here. Their text is the name that getMode reads back.
            menu.add(name);
        }
        return menu;
    }

    /**
     * The menu of the chart types of the cell panel.
     */
    public static JPopupMenu getCellGraphMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (int i : CELL_MODES) {
            menu.add(GRAPH_NAME[i]);
        }
        return menu;
    }

    /**
     * The cell mode named name; the first cell mode for any other name.
     */
    public static int getCellMode(String name) {
        int mode = getMode(name);
        // An unknown name gives -1, which is no cell mode, so mode 9 is used.
        return ArrayUtils.contains(CELL_MODES, mode) ? mode : CELL_MODES[0];
    }

    /**
     * The outline (x0, y0, x1, y1...) of a cell length long and width wide centred on 0, its long
     * axis along x if horizontal, else along y. Each pole is a half ellipse a quarter of the length
     * deep: the shape of a cell twice as long as wide in normalized coordinates.
     */
    public static double[] getCellPolygon(int length, int width, boolean horizontal) {
        final int n = 20;
        // length 40 and width 20 give a=10, b=10, c=10: the poles run from x=10 to 20 and from -10
        // to -20, with half width 10.
        double a = length / 4.0, b = width / 2.0, c = length / 2.0 - a;
        // Two poles of n+1 points, two coordinates each: 84 values for n=20.
        double[] xy = new double[4 * (n + 1)];
        for (int i = 0; i <= 2 * n + 1; i++) {
            // Points 0..n make the pole at +c, n+1..2n+1 the one at -c.
            double t = -Math.PI / 2 + Math.PI * (i % (n + 1)) / n;
            // Negating both u and v turns the first pole by half a turn, so the outline carries on
            // round. The jumps between the pole ends are the straight sides.
            double sign = i <= n ? 1 : -1;
            double u = sign * (c + a * Math.cos(t)), v = sign * b * Math.sin(t);
            xy[2 * i] = horizontal ? u : v;
            xy[2 * i + 1] = horizontal ? v : u;
        }
        return xy;
    }

    /**
     * The layout menu of a chart panel: vertical or horizontal charts, with or without legend.
     */
    public JMenu getMenuLayout() {
        JMenu menu = new JMenu("Layout");
        JRadioButtonMenuItem vertical = new JRadioButtonMenuItem("Vertical", orientation == PlotOrientation.VERTICAL);
        final JRadioButtonMenuItem horizontal = new JRadioButtonMenuItem("Horizontal", orientation == PlotOrientation.HORIZONTAL);
        final JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem("Legend", legend);
        ButtonGroup group = new ButtonGroup();
        group.add(vertical);
        group.add(horizontal);
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both values are read from the items whichever one fired.
                parameters.set("HORIZONTAL", horizontal.isSelected());
                parameters.set("LEGEND", legendItem.isSelected());
                set(parameters);
                // Needs charts, which getPanel or setDataModel builds. Only the layout changes;
                // the charts are not rebuilt.
                for (Chart chartModel : charts) {
                    updateLayout(chartModel);
                }
            }
        };
        for (JMenuItem item : new JMenuItem[]{vertical, horizontal, legendItem}) {
            item.addActionListener(listener);
            menu.add(item);
        }
        return menu;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    /**
     * A chart of the grid, with the group it shows.
     */
    public static class Chart {
        /**
         * The group key, or ResultData.ALL for a single chart.
         */
        public final Object key;
        public final JFreeChart chart;

        public Chart(Object key, JFreeChart chart) {
            this.key = key;
            this.chart = chart;
        }
    }
}
