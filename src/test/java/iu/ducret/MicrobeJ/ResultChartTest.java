/*
 * Checks each ResultChart mode on a twelve row Result with known values. The modes are bar graph,
 * bar statistic, histogram, pie, scatter, statistic and fit plots, with the fit also checked
 * through ResultFit's table. Every expected value can be traced by hand from getResult's rows.
 * Some tests show the chart in a real window, painted on the event thread, so that its rendered
 * entities can be clicked. Those clicks change the Result's row selection, and the panel's Copy,
 * Save and Properties commands are exercised the same way. Each window opened is recorded in
 * windows and disposed after the test.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import ij.measure.CurveFitter;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.junit.After;
import org.junit.Test;

/**
 * The charts of a Result of twelve cells: LENGTH 1..12, WIDTH 1, 2, 3, 1, 2, 3..., STRAIN A for
 * even rows and B for odd ones, DAY 1 for the first six rows and 2 for the others.
 */
public class ResultChartTest {

    /**
     * Frames and dialogs opened by a test; closeWindows disposes them all after each test so none
     * carries over to the next.
     */
    private final ArrayList<Window> windows = new ArrayList<Window>();

    static Result getResult() {
        Result result = new Result("Cells", MJ.getIcon("cells"));
        for (int i = 0; i < 12; i++) {
            Data data = new Data();
            data.set("LENGTH", i + 1);
            data.set("WIDTH", i % 3 + 1);
            data.set("STRAIN", i % 2 == 0 ? "A" : "B");
            data.set("DAY", i < 6 ? 1 : 2);
            result.add(data);
        }
        return result;
    }

    /**
     * FILTER is set to empty text, which keeps every row.
     */
    static Property getParameters(int mode, String x, String y, String serie, String group) {
        Property p = new Property();
        p.set("MODE", mode);
        p.set("X_AXIS", x);
        p.set("Y_AXIS", y);
        p.set("SERIE", serie);
        p.set("GROUP", group);
        p.set("FILTER", "");
        return p;
    }

    /**
     * The chart of the mode drawn the way the chart editor draws it.
     */
    private ResultChart draw(String mode, Result result, Property p) {
        ResultChart chart = ResultChart.getResultChart(ResultChart.getMode(mode), result, p);
        JPanel panel = chart.getPanel(900, 600);
        assertNotNull(panel);
        return chart;
    }

    private JFreeChart chart(ResultChart chart, int i) {
        return chart.charts.get(i).chart;
    }

    @After
    public void closeWindows() {
        for (Window w : windows) {
            w.dispose();
        }
    }

    @Test
    public void barGraphHasTheFirstYOfEachSeriesAndXInEachGroup() {
        // Day 1 holds rows 0 to 5. A: lengths 1, 3, 5 at widths 1, 3, 2. B: lengths 2, 4, 6 at
        // widths 2, 1, 3. So A at width 2 is 5 and B at width 1 is 4.
        ResultChart chart = draw("Bar Graph", getResult(), getParameters(0, "WIDTH", "LENGTH", "STRAIN", "DAY"));
        assertEquals(2, chart.getChartCount());
        CategoryDataset day1 = chart(chart, 0).getCategoryPlot().getDataset();
        assertEquals(1, day1.getValue("A", "1").intValue());
        assertEquals(5, day1.getValue("A", "2").intValue());
        assertEquals(3, day1.getValue("A", "3").intValue());
        assertEquals(4, day1.getValue("B", "1").intValue());
        CategoryDataset day2 = chart(chart, 1).getCategoryPlot().getDataset();
        // Day 2 holds rows 6 to 11. A's width 1 row has length 7, and B's width 3 row has length
        // 12.
        assertEquals(7, day2.getValue("A", "1").intValue());
        assertEquals(12, day2.getValue("B", "3").intValue());
    }

    @Test
    public void barStatGraphHasTheStatisticOfEachSeriesAndX() {
        Property p = getParameters(1, "WIDTH", "LENGTH", "STRAIN", "");
        // OPTION_4 chooses the statistic. The assertions require 0 to give the mean with its
        // standard deviation, and 5 the median.
        p.set("OPTION_4", 0);
        ResultChart chart = draw("Bar Stat", getResult(), p);
        DefaultStatisticalCategoryDataset data = (DefaultStatisticalCategoryDataset) chart(chart, 0).getCategoryPlot().getDataset();
        // A with width 1: lengths 1 and 7; B with width 3: lengths 6 and 12.
        assertEquals(4, data.getMeanValue("A", "1").doubleValue(), 1e-9);
        assertEquals(Geometry.stdev(new double[]{1, 7}), data.getStdDevValue("A", "1").doubleValue(), 1e-9);
        assertEquals(9, data.getMeanValue("B", "3").doubleValue(), 1e-9);
        p.set("OPTION_4", 5);
        p.set("SERIE", "");
        chart = draw("Bar Stat", getResult(), p);
        // Width 2 holds the lengths 2, 5, 8 and 11: median 6.5.
        assertEquals(6.5, chart(chart, 0).getCategoryPlot().getDataset().getValue(0, 1).doubleValue(), 1e-9);
    }

    @Test
    public void histogramCountsEachSeriesInSharedBins() {
        Property p = getParameters(2, "", "LENGTH", "STRAIN", "");
        // OPTION_1A asks for 4 bins, and an "auto" OPTION_1B leaves the bin range to the data.
        p.set("OPTION_1A", "4");
        p.set("OPTION_1B", "auto");
        ResultChart chart = draw("Histogram", getResult(), p);
        HistogramDataset data = (HistogramDataset) chart(chart, 0).getXYPlot().getDataset();
        // Bins of 2.75 from 1 to 12: A (1, 3, 5...11) gives 2, 1, 2, 1; B (2, 4...12) 1, 2, 1, 2.
        int[][] expected = {{2, 1, 2, 1}, {1, 2, 1, 2}};
        for (int s = 0; s < 2; s++) {
            for (int bin = 0; bin < 4; bin++) {
                assertEquals(expected[s][bin], data.getYValue(s, bin), 0);
            }
        }
        // Bin 2 starts at 1 + 2 × 2.75 = 6.5.
        assertEquals(6.5, data.getStartXValue(0, 2), 1e-9);
        // The third box, "Proportion", gives each series' share of its rows.
        p.set("DISPLAY_3", true);
        chart = draw("Histogram", getResult(), p);
        data = (HistogramDataset) chart(chart, 0).getXYPlot().getDataset();
        // B's bin 1 holds lengths 4 and 6, 2 of B's 6 rows.
        assertEquals(2 / 6.0, data.getYValue(1, 1), 1e-9);
    }

    @Test
    public void pieGraphCountsTheValuesOfEachSeriesThatPassTheFilter() {
        Property p = getParameters(3, "WIDTH", "", "STRAIN", "");
        // Rows 0 and 1 (lengths 1 and 2) are filtered out.
        p.set("FILTER", "LENGTH>2");
        ResultChart chart = draw("Pie Graph", getResult(), p);
        CategoryDataset data = ((ResultChart_PieGraph) chart).dataset;
        // A keeps lengths 3, 5, 7, 9, 11: widths 3, 2, 1, 3, 2.
        assertEquals(1, data.getValue("1", "A").intValue());
        assertEquals(2, data.getValue("2", "A").intValue());
        assertEquals(2, data.getValue("3", "A").intValue());
        // B keeps lengths 4...12: widths 1, 3, 2, 1, 3.
        assertEquals(2, data.getValue("1", "B").intValue());
    }

    @Test
    public void scatterPlotHasThePointsOfEachSeriesInEachGroup() {
        ResultChart chart = draw("XYScatterPlot", getResult(), getParameters(4, "WIDTH", "LENGTH", "STRAIN", "DAY"));
        assertEquals(2, chart.getChartCount());
        XYDataset day2 = chart(chart, 1).getXYPlot().getDataset();
        assertEquals(2, day2.getSeriesCount());
        // Day 2, strain B: rows 7, 9 and 11.
        assertEquals(3, day2.getItemCount(1));
        // Items keep row order. Row 7 gives (2, 8) and row 11 gives (3, 12).
        assertEquals(2, day2.getXValue(1, 0), 0);
        assertEquals(8, day2.getYValue(1, 0), 0);
        assertEquals(3, day2.getXValue(1, 2), 0);
        assertEquals(12, day2.getYValue(1, 2), 0);
    }

    @Test
    public void statPlotHasOnePointAnXWithItsStatistic() {
        Property p = getParameters(5, "WIDTH", "LENGTH", "STRAIN", "");
        p.set("OPTION_4", 0);
        ResultChart chart = draw("XYStatPlot", getResult(), p);
        XYIntervalSeriesCollection data = (XYIntervalSeriesCollection) chart(chart, 0).getXYPlot().getDataset();
        // Means of A: width 1 (1, 7) 4, width 2 (5, 11) 8, width 3 (3, 9) 6; the error bar is one
        // stdev tall around the mean.
        assertEquals(4, data.getYValue(0, 0), 1e-9);
        assertEquals(8, data.getYValue(0, 1), 1e-9);
        assertEquals(6, data.getYValue(0, 2), 1e-9);
        double sd = Geometry.stdev(new double[]{1, 7});
        // The interval runs sd / 2 below and above the mean, so the bar is one sd tall in all.
        assertEquals(4 - sd / 2, data.getStartYValue(0, 0), 1e-9);
        assertEquals(4 + sd / 2, data.getEndYValue(0, 0), 1e-9);
        p.set("OPTION_4", 9);
        p.set("SERIE", "");
        chart = draw("XYStatPlot", getResult(), p);
        data = (XYIntervalSeriesCollection) chart(chart, 0).getXYPlot().getDataset();
        // Count: four rows of each width.
        assertEquals(4, data.getYValue(0, 0), 0);
        assertEquals(4, data.getYValue(0, 2), 0);
    }

    /**
     * The least squares line through the points: {intercept, slope}.
     */
    private static double[] line(double[] x, double[] y) {
        // Slope = Σ(x - mx)(y - my) / Σ(x - mx)², and intercept = my - slope × mx. For A, mx = 6,
        // my = 2, sxy = 4 and sxx = 70, so the slope is 4 / 70 ≈ 0.057 and the intercept ≈ 1.657.
        // If every x is equal, sxx is 0 and the slope comes out NaN.
        double mx = Geometry.mean(x), my = Geometry.mean(y), sxy = 0, sxx = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
        }
        return new double[]{my - sxy / sxx * mx, sxy / sxx};
    }

    @Test
    public void fitPlotAndFitTableHoldTheLinearFitOfEachSeries() {
        Property p = getParameters(6, "LENGTH", "WIDTH", "STRAIN", "");
        // FIT 0 must give the straight line, since it is compared with the least squares line.
        p.set("FIT", 0);
        ResultChart chart = draw("XYFitPlot", getResult(), p);
        double[] a = line(new double[]{1, 3, 5, 7, 9, 11}, new double[]{1, 3, 2, 1, 3, 2});
        double[] b = line(new double[]{2, 4, 6, 8, 10, 12}, new double[]{2, 1, 3, 2, 1, 3});
        // Dataset 0 holds the points and dataset 1 the sampled fitted curves; item 20 of A's curve
        // is expected at x = 11.
        XYDataset fit = chart(chart, 0).getXYPlot().getDataset(1);
        // The fitted line of A at x = 1 and 11.
        assertEquals(a[0] + a[1], fit.getYValue(0, 0), 1e-6);
        assertEquals(a[0] + 11 * a[1], fit.getYValue(0, 20), 1e-6);
        // The chart's table has one row per series: the name in column 0, the intercept in column
        // 3 and the slope in column 4.
        TableModel table = chart.getDataTable().getModel();
        assertEquals("A", table.getValueAt(0, 0));
        assertEquals(a[0], Double.parseDouble((String) table.getValueAt(0, 3)), 1e-6);
        assertEquals(b[1], Double.parseDouble((String) table.getValueAt(1, 4)), 1e-6);

        ResultFit resultFit = new ResultFit(getResult(), p);
        // ResultFit's dataModel is read after getPanel. Its columns sit one to the left of the
        // chart table's: intercept in 2, slope in 3.
        resultFit.getPanel(600, 400);
        assertEquals(2, resultFit.dataModel.getRowCount());
        assertEquals("B", resultFit.dataModel.getValueAt(1, 0));
        assertEquals(b[0], Double.parseDouble((String) resultFit.dataModel.getValueAt(1, 2)), 1e-6);
        assertEquals(a[1], Double.parseDouble((String) resultFit.dataModel.getValueAt(0, 3)), 1e-6);
    }

    /**
     * A ResultChartPanel of the chart shown in a window and painted.
     */
    private ResultChartPanel show(final ResultChart chart) throws Exception {
        final ResultChartPanel[] panel = new ResultChartPanel[1];
        // Swing components are built on the event thread, and invokeAndWait returns only once the
        // frame is shown and painted. Painting onto an offscreen image fills the rendering info
        // whose entities the click helpers look up.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                windows.add(frame);
                JPanel view = chart.getPanel(700, 500);
                frame.add(view);
                frame.pack();
                frame.setVisible(true);
                panel[0] = find(view, ResultChartPanel.class);
                panel[0].paint(new BufferedImage(panel[0].getWidth(), panel[0].getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            }
        });
        return panel[0];
    }

    /**
     * Depth-first search of the component tree. It returns the first component of the type, or
     * null when none is found.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            } else if (child instanceof Container && find((Container) child, type) != null) {
                return find((Container) child, type);
            }
        }
        return null;
    }

    /**
     * Clicks, on the window's thread, the bar of series B at x 2.
     */
    private static void clickBar(final ResultChartPanel panel, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Looks through the entities of the last paint for bar B at x "2". Its centre is
                // turned into screen coordinates and a click is sent to the panel; nothing happens
                // if no such bar was drawn.
                for (Object o : panel.getChartRenderingInfo().getEntityCollection().getEntities()) {
                    if (o instanceof CategoryItemEntity && "B".equals(((CategoryItemEntity) o).getRowKey()) && "2".equals(((CategoryItemEntity) o).getColumnKey())) {
                        Rectangle2D bar = ((ChartEntity) o).getArea().getBounds2D();
                        Point2D p = panel.translateJava2DToScreen(new Point2D.Double(bar.getCenterX(), bar.getCenterY()));
                        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, modifiers, (int) p.getX(), (int) p.getY(), 1, false));
                    }
                }
            }
        });
    }

    @Test
    public void clickOnABarSelectsTheRowsBehindIt() throws Exception {
        Result result = getResult();
        ResultChart chart = ResultChart.getResultChart(0, result, getParameters(0, "WIDTH", "LENGTH", "STRAIN", ""));
        ResultChartPanel panel = show(chart);
        clickBar(panel, 0);
        // Strain B with width 2: rows 1 and 7.
        assertArrayEquals(new int[]{1, 7}, result.getModel().getSelectionModel().getSelectedIndices());
        clickBar(panel, InputEvent.SHIFT_DOWN_MASK);
        assertArrayEquals(new int[]{1, 3, 5, 7, 9, 11}, result.getModel().getSelectionModel().getSelectedIndices());
    }

    private static <T extends Window> T waitForWindow(Class<T> type, String title) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart. A title filter casts the window to JDialog, so it
        // only applies to dialogs. The return after fail only satisfies the compiler, because fail
        // throws.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && (title == null || ((JDialog) w).getTitle().startsWith(title))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        fail("no window " + title);
        return null;
    }

    @Test
    public void panelMenuCopiesSavesAndShowsProperties() throws Exception {
        final ResultChart chart = ResultChart.getResultChart(4, getResult(), getParameters(4, "WIDTH", "LENGTH", "STRAIN", ""));
        final ResultChartPanel panel = show(chart);

        panel.actionPerformed(new ActionEvent(panel, 0, "COPY"));
        // The copied image is expected to be 800 px wide, not the 700 px the panel was shown at.
        Image copy = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertEquals(800, copy.getWidth(null));

        final File file = new File(System.getProperty("java.io.tmpdir"), "resultchart" + System.nanoTime());
        // Saving opens a modal file chooser that blocks the event it runs in. invokeLater lets
        // this thread go on to find the chooser and approve it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                panel.actionPerformed(new ActionEvent(panel, 0, "SAVE_AS_PNG"));
            }
        });
        final JDialog save = waitForWindow(JDialog.class, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                JFileChooser chooser = find(save, JFileChooser.class);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // The save ends the event that opened the chooser.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        // The save adds the ".png" extension to the chosen name, and the file is deleted once
        // read.
        File png = new File(file.getPath() + ".png");
        BufferedImage image = ImageIO.read(png);
        png.delete();
        assertEquals(800, image.getWidth());
        assertEquals(500, image.getHeight());

        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                panel.actionPerformed(new ActionEvent(panel, 0, "PROPERTIES"));
            }
        });
        final JDialog properties = waitForWindow(JDialog.class, "Properties");
        windows.add(properties);
        final JTable table = find(properties.getContentPane(), JTable.class);
        // The properties table lists the X axis column in row 0 and the series column in row 2,
        // with values in column 1.
        assertEquals("WIDTH", table.getValueAt(0, 1));
        assertEquals("STRAIN", table.getValueAt(2, 1));
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // The change takes effect only once the dialog's default button is clicked.
                table.setValueAt("DAY", 2, 1);
                properties.getRootPane().getDefaultButton().doClick();
            }
        });
        // The chart is drawn again with the series of the new column.
        assertEquals("DAY", chart.getParameters().getS("SERIE"));
        assertEquals(2, chart(chart, 0).getXYPlot().getDataset().getSeriesCount());
        // The chart is rebuilt with DAY as the series, giving series "1" and "2".
        assertEquals("1", chart(chart, 0).getXYPlot().getDataset().getSeriesKey(0));
    }

    @Test
    public void fitOfTheChosenNameIsTheOneFitted() {
        Property p = getParameters(6, "LENGTH", "WIDTH", "", "");
        // The fifth fit of the menu, Polynomial 5.
        p.set("FIT", 4);
        ResultChart chart = draw("XYFitPlot", getResult(), p);
        String poly5 = CurveFitter.fList[CurveFitter.POLY5];
        assertEquals(poly5, chart.getDataTable().getModel().getValueAt(0, 1));
        ResultFit resultFit = new ResultFit(getResult(), p);
        resultFit.getPanel(600, 400);
        assertEquals(poly5, resultFit.dataModel.getValueAt(0, 1));
    }

    /**
     * Passes to the chart a click on item j of series i of dataset d of its plot.
     */
    private static void clickItem(ResultChart chart, JFreeChart jfc, int d, int i, int j) {
        // chartMouseClicked is called directly with an entity for the chosen dataset, series and
        // item, so no window or painting is needed.
        MouseEvent e = new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false);
        chart.chartMouseClicked(new ChartMouseEvent(jfc, e, new XYItemEntity(new Rectangle(), jfc.getXYPlot().getDataset(d), i, j, null, null)));
    }

    @Test
    public void clickOnAFitPointAfterAnEmptySeriesSelectsItsRow() {
        Result result = new Result("Cells", MJ.getIcon("cells"));
        // Day 1 holds strain A alone and day 2 strain B alone: A is empty on day 2.
        for (int i = 0; i < 6; i++) {
            Data data = new Data();
            data.set("LENGTH", i + 1);
            data.set("WIDTH", i % 3 + 1);
            data.set("STRAIN", i < 3 ? "A" : "B");
            data.set("DAY", i < 3 ? 1 : 2);
            result.add(data);
        }
        ResultChart chart = draw("XYFitPlot", result, getParameters(6, "LENGTH", "WIDTH", "STRAIN", "DAY"));
        // Chart 1 is day 2, where only B has rows (3, 4, 5). Its series 0 item 1 must map back to
        // row 4 even though A is empty there.
        clickItem(chart, chart(chart, 1), 0, 0, 1);
        assertArrayEquals(new int[]{4}, result.getModel().getSelectionModel().getSelectedIndices());
    }

    @Test
    public void clickOnAFittedCurveSelectsNoRow() {
        Result result = getResult();
        ResultChart chart = draw("XYFitPlot", result, getParameters(6, "LENGTH", "WIDTH", "STRAIN", ""));
        // The second sample of the curve fitted to strain A.
        clickItem(chart, chart(chart, 0), 1, 0, 1);
        assertEquals(0, result.getModel().getSelectionModel().getSelectedIndices().length);
    }

    @Test
    public void fitPanelWhoseGroupsAreClearedShowsOneFit() {
        ResultFit resultFit = new ResultFit(getResult(), getParameters(6, "LENGTH", "WIDTH", "", "DAY"));
        resultFit.getPanel(600, 400);
        // Column 1 of the edit model holds the current values, which are copied back with entry 4
        // emptied. The assertion requires this to leave a single fit, whose panel uses a
        // BorderLayout.
        String[][] model = resultFit.getEditModel();
        String[] values = new String[model.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = model[i][1];
        }
        values[4] = "";
        resultFit.setEditModel(values);
        assertTrue(resultFit.getPanel(600, 400).getLayout() instanceof BorderLayout);
    }

    @Test
    public void relativeBarsAreEachSeriesShareOfTheRowsAtItsX() {
        Property p = getParameters(0, "WIDTH", "LENGTH", "STRAIN", "");
        p.set("FILTER", "LENGTH>2");
        // DISPLAY_3 makes each bar the series' share of the rows left at that x, not a length.
        p.set("DISPLAY_3", true);
        CategoryDataset data = chart(draw("Bar Graph", getResult(), p), 0).getCategoryPlot().getDataset();
        // Width 1 is left in rows 3, 6 and 9: A holds one, B two.
        assertEquals(1 / 3.0, data.getValue("A", "1").doubleValue(), 1e-9);
        assertEquals(2 / 3.0, data.getValue("B", "1").doubleValue(), 1e-9);
    }

    @Test
    public void statPercentageIsTheShareOfEverySeriesRowsAtX() {
        Property p = getParameters(5, "DAY", "LENGTH", "STRAIN", "");
        // OPTION_4 10 gives each series' share, in percent, of all rows at that x.
        p.set("OPTION_4", 10);
        XYDataset data = chart(draw("XYStatPlot", getResult(), p), 0).getXYPlot().getDataset();
        // Day 1 holds rows 0 to 5, three of strain A.
        assertEquals(50, data.getYValue(0, 0), 1e-9);
        // Series 1 item 1 is B on day 2, which holds rows 6 to 11; B has rows 7, 9 and 11, 3 of 6,
        // so 50.
        assertEquals(50, data.getYValue(1, 1), 1e-9);
    }

    @Test
    public void clickOnAStatPointOfTheSecondSeriesSelectsItsRows() throws Exception {
        Result result = getResult();
        Property p = getParameters(5, "WIDTH", "LENGTH", "STRAIN", "");
        p.set("OPTION_4", 0);
        final ResultChartPanel panel = show(ResultChart.getResultChart(5, result, p));
        // The stat point of series B at width 1 is looked up among the painted entities, and a
        // click is sent at its centre.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                for (Object o : panel.getChartRenderingInfo().getEntityCollection().getEntities()) {
                    if (o instanceof XYItemEntity && ((XYItemEntity) o).getSeriesIndex() == 1 && ((XYItemEntity) o).getItem() == 0) {
                        Rectangle2D point = ((ChartEntity) o).getArea().getBounds2D();
                        Point2D c = panel.translateJava2DToScreen(new Point2D.Double(point.getCenterX(), point.getCenterY()));
                        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, (int) c.getX(), (int) c.getY(), 1, false));
                    }
                }
            }
        });
        // Strain B with width 1: rows 3 and 9.
        assertArrayEquals(new int[]{3, 9}, result.getModel().getSelectionModel().getSelectedIndices());
    }
}
