/*
 * Drives a visible ResultGraphPanel through its combo-box menus, buttons and text fields, then
 * clicks Update and inspects the JFreeChart objects that it lays out. Private controls are reached
 * by reflection on their field names, so renaming a field of ResultGraphPanel breaks these tests
 * at run time rather than at compile time. The static helpers take a panel as an argument so that
 * other tests in the package can reuse them. show() gives each test a new panel and frame, and
 * close() disposes the frame.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The chart editor in a window, used through its menus and buttons, on the twelve cells of
 * ResultChartTest (LENGTH, WIDTH, STRAIN A/B, DAY 1/2).
 */
public class ResultGraphPanelTest {

    private JFrame frame;
    private ResultGraphPanel panel;

    @Before
    public void show() {
        panel = new ResultGraphPanel(ResultChartTest.getResult(), true);
        // Creating a JFrame throws HeadlessException on a headless JVM, so these tests need a
        // display.
        frame = new JFrame();
        frame.add(panel);
        frame.setSize(1000, 620);
        frame.setVisible(true);
    }

    @After
    public void close() {
        // Disposing releases the window's native resources, so frames do not pile up across tests.
        frame.dispose();
    }

    private <T> T get(String name) throws Exception {
        return get(panel, name);
    }

    static <T> T get(ResultGraphPanel panel, String name) throws Exception {
        // getDeclaredField finds only fields declared on ResultGraphPanel itself, and because the
        // cast to T is unchecked, a wrong type shows up as a ClassCastException at the caller.
        Field f = ResultGraphPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(panel);
    }

    /**
     * Opens the box's menu and clicks the item of that text.
     */
    private void choose(String box, String text) throws Exception {
        choose(panel, box, text);
    }

    static void choose(ResultGraphPanel panel, String box, String text) throws Exception {
        // The box must be a JComboBoxMenu, whose items sit in its private "menu" popup rather than
        // in the usual combo list.
        JComboBox cb = get(panel, box);
        cb.setPopupVisible(true);
        Field f = JComboBoxMenu.class.getDeclaredField("menu");
        f.setAccessible(true);
        // Items may sit inside submenus, which find searches depth-first.
        JMenuItem item = find(((JPopupMenu) f.get(cb)).getComponents(), text);
        // Fails with the item text as the message when no item matches.
        assertNotNull(text, item);
        item.doClick();
        // The click leaves a menu path selected, and clearing it closes the popup so the next
        // choose starts from nothing open.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        // Confirms that the click changed the box's selection.
        assertEquals(text, cb.getSelectedItem());
    }

    private static JMenuItem find(Component[] items, String text) {
        for (Component c : items) {
            // A JMenu is searched recursively, a plain item matches on its exact text, and
            // anything else yields null so the loop moves on.
            JMenuItem item = c instanceof JMenu ? find(((JMenu) c).getMenuComponents(), text) : c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()) ? (JMenuItem) c : null;
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private void click(String button) throws Exception {
        click(panel, button);
    }

    static void click(ResultGraphPanel panel, String button) throws Exception {
        ((AbstractButton) get(panel, button)).doClick();
    }

    /**
     * The charts shown in the panel after Update.
     */
    private ArrayList<JFreeChart> update() throws Exception {
        return update(panel);
    }

    static ArrayList<JFreeChart> update(ResultGraphPanel panel) throws Exception {
        // Update rebuilds the charts, then the viewport is walked for every ChartPanel in
        // component order.
        click(panel, "update");
        ArrayList<JFreeChart> charts = new ArrayList<JFreeChart>();
        collect(((JScrollPane) get(panel, "jScrollGraph")).getViewport(), charts);
        return charts;
    }

    private static void collect(Container c, ArrayList<JFreeChart> charts) {
        for (Component child : c.getComponents()) {
            // The walk does not descend into a ChartPanel.
            if (child instanceof ChartPanel) {
                charts.add(((ChartPanel) child).getChart());
            } else if (child instanceof Container) {
                collect((Container) child, charts);
            }
        }
    }

    @Test
    public void everyChartTypeChosenFromTheMenusDrawsOneChartAGroup() throws Exception {
        // X is WIDTH, Y is LENGTH, the series is STRAIN and the split is DAY, so each mode should
        // give one chart per day.
        choose("xAxis", "WIDTH");
        choose("yAxis", "LENGTH");
        choose("series", "STRAIN");
        choose("split", "DAY");
        // Every chart type the panel's menu offers.
        for (Component item : panel.getModeMenu().getComponents()) {
            // Each menu entry is read as a JMenuItem, and its text is the mode name that choose
            // looks for.
            String name = ((JMenuItem) item).getText();
            choose("mode", name);
            ArrayList<JFreeChart> charts = update();
            // The two days give two charts, and the second is titled with the split column and its
            // value.
            assertEquals(name, 2, charts.size());
            assertEquals(name, "DAY : 2", charts.get(1).getTitle().getText());
        }
        choose("mode", "XYScatterPlot");
        // In the day 2 chart, series 1 is strain B.
        XYDataset day2 = update().get(1).getXYPlot().getDataset();
        // Day 2, strain B: rows 7, 9 and 11, the first at width 2 and length 8.
        assertEquals(3, day2.getItemCount(1));
        assertEquals(2, day2.getXValue(1, 0), 0);
        assertEquals(8, day2.getYValue(1, 0), 0);
    }

    @Test
    public void extraYPropertiesAreAddedAndRemovedAndReachTheChart() throws Exception {
        choose("mode", "XYScatterPlot");
        choose("xAxis", "DAY");
        choose("series", "STRAIN");
        choose("yAxis", "LENGTH");
        // AddProperty moves the current Y choice, LENGTH, into the first extra row, so yAxis can
        // then take WIDTH.
        click("AddProperty");
        choose("yAxis", "WIDTH");
        JTextField row = get("property1");
        assertTrue(row.isVisible());
        assertEquals("LENGTH", row.getText());
        // With extra Y properties the series box is off.
        assertFalse(((JComboBox) get("series")).isEnabled());
        // Y_AXIS lists the yAxis choice first, then the extra rows, joined by ';'.
        assertEquals("WIDTH;LENGTH", panel.getParameters().getS("Y_AXIS"));
        XYDataset data = update().get(0).getXYPlot().getDataset();
        // Each Y property becomes one series.
        assertEquals(2, data.getSeriesCount());
        // Removing the only extra row hides it, turns the series box back on and drops LENGTH from
        // Y_AXIS.
        click("removeProperty1");
        assertFalse(row.isVisible());
        assertTrue(((JComboBox) get("series")).isEnabled());
        assertEquals("WIDTH", panel.getParameters().getS("Y_AXIS"));
    }

    @Test
    public void filterColoursLegendDisplayBoxesAndOptionsReachTheChart() throws Exception {
        choose("mode", "Bar Graph");
        choose("xAxis", "WIDTH");
        choose("yAxis", "LENGTH");
        choose("series", "STRAIN");
        ((JComboBox) get("colors")).setSelectedItem("grays");
        click("legend");
        // The second display box of the bar graph is "Filled".
        click("jCheckBox2");
        ((JTextField) get("filter")).setText("LENGTH>6");
        JFreeChart chart = update().get(0);
        assertNotNull(chart.getLegend());
        assertTrue(chart.getLegend().isVisible());
        CategoryPlot plot = chart.getCategoryPlot();
        // Only lengths 7 to 12 are left: A at width 1 is length 7.
        assertEquals(7, plot.getDataset().getValue("A", "1").intValue());
        // After the first click on the second box, series 0 is painted with alpha 0.
        assertEquals(0, ((Color) ((BarRenderer) plot.getRenderer()).getSeriesPaint(0)).getAlpha());
        // A second click unticks the box, and the grays palette then gives a paint whose red,
        // green and blue are equal.
        click("jCheckBox2");
        Color a = (Color) ((BarRenderer) update().get(0).getCategoryPlot().getRenderer()).getSeriesPaint(0);
        assertTrue("a gray", a.getRed() == a.getGreen() && a.getGreen() == a.getBlue());
        choose("mode", "Histogram");
        ((JTextField) get("option1a")).setText("3");
        // With option1a set to 3, Histogram mode gives a dataset with three items.
        assertEquals(3, ((HistogramDataset) update().get(0).getXYPlot().getDataset()).getItemCount(0));
    }

    @Test
    public void settingsWrittenAndReadBackGiveTheSameControls() throws Exception {
        choose("mode", "XYStatPlot");
        choose("xAxis", "WIDTH");
        choose("yAxis", "LENGTH");
        click("AddProperty");
        choose("yAxis", "DAY");
        choose("split", "STRAIN");
        ((JTextField) get("filter")).setText("LENGTH>2");
        ((JComboBox) get("colors")).setSelectedIndex(3);
        ((JComboBox) get("option4")).setSelectedIndex(5);
        ((JTextField) get("option5a")).setText("0-4");
        click("legend");
        click("jCheckBox3");
        click("jCheckBox4");
        // After a combo index, an extra Y row, a range and display boxes are set, getParameters
        // writes them all out.
        Property p = panel.getParameters();
        ResultGraphPanel copy = new ResultGraphPanel(ResultChartTest.getResult(), true);
        // A second panel on the same data is fed the written Property and must read back the same
        // keys and values.
        copy.setParameters(p);
        Property q = copy.getParameters();
        for (String key : p.getKeys()) {
            assertEquals(key, p.get(key), q.get(key));
        }
        // The key counts are compared as well, so the copy adds no keys.
        assertEquals(p.getKeys().length, q.getKeys().length);
        // The order survives the round trip: the yAxis choice DAY comes first, then LENGTH.
        assertEquals("DAY;LENGTH", q.getS("Y_AXIS"));
    }
}
