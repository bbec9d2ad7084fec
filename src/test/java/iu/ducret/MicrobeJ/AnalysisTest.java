package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.gui.TextRoi;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Test;

/** The main window, its parameter panels, the test run and the start (needs a display). */
public class AnalysisTest {

    @After
    public void closeWindows() {
        // Disposes every window, including those a failing test left, so the next test's waitFor
        // and find see only its own frames.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        // Clears the current image set by image, so a later test does not pick it up.
        WindowManager.setTempCurrentImage(null);
        // Clears a pending Escape so that it does not stop a later run.
        IJ.resetEscape();
    }

    /**
     * The image of the detection tests, with a spot in each of two cells, shown: rod cells and
     * spots on a dark background.
     */
    static ImagePlus image(int slices) {
        ImageStack stack = new ImageStack(256, 256);
        for (int i = 0; i < slices; i++) {
            // Every slice is the same image, so every slice holds the same cells and spots.
            ImageProcessor ip = DetectionTest.image();
            ip.setColor(255);
            // Fills 4-pixel discs at 255 around (30, 25) and (102, 75), the spot positions the
            // later tests check.
            ip.fillOval(28, 23, 4, 4);
            ip.fillOval(100, 73, 4, 4);
            stack.addSlice(ip);
        }
        ImagePlus imp = new ImagePlus("cells", stack);
        imp.show();
        // Makes the image current for code that reads the current image, without going through its
        // window.
        WindowManager.setTempCurrentImage(imp);
        return imp;
    }

    /** The cells of the detection tests, with the medial axis their spots are placed along. */
    static Property cells() {
        Property p = DetectionTest.cells();
        // Medial axis mode places the spots along their cell's length; the location and profile
        // checks depend on it.
        p.set("MODE", Boundary.MODE_MEDIAN_AXIS);
        return p;
    }

    static Property spots() {
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        p.set("TOLERANCE", 120);
        return p;
    }

    /**
     * Depth-first search. A matching container is listed before its children, so get(0) is the
     * outermost match in tree order.
     */
    static <T> ArrayList<T> find(Container c, Class<T> type) {
        ArrayList<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static <T extends Frame> T waitFor(Class<T> type, String title) throws InterruptedException {
        // Polls for up to 30 seconds (300 × 100 ms). A null title matches any title. Returns null
        // when no visible frame matches, so callers assert not null.
        for (int i = 0; i < 300; i++) {
            for (Frame f : Frame.getFrames()) {
                if (type.isInstance(f) && f.isVisible() && (title == null || title.equals(f.getTitle()))) {
                    return type.cast(f);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** A segmentation panel whose parent gives the cells' settings and the image. */
    static SegmentationPanel segmentationPanel(final ImagePlus imp, final Property cells) {
        return new SegmentationPanel(new ParentPanel() {
            @Override
            public Property getDetectionParameters() {
                return cells;
            }

            @Override
            public ImPlus getImage() {
                // Each call wraps imp in a new ImPlus.
                return new ImPlus(imp);
            }
        });
    }

    static JButton testButton(SegmentationPanel panel) {
        ArrayList<JButton> buttons = find(panel, JButton.class);
        // The test button is taken to be the panel's last button in tree order.
        return buttons.get(buttons.size() - 1);
    }

    /** Runs on the event thread, as the program does, and lets it finish what that queued. */
    static void onEventThread(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
        // This empty task runs after anything the task queued, so all of its effects have landed
        // when this returns.
        EventQueue.invokeAndWait(() -> { });
    }

    static JFrame showResults(Experiment experiment) throws Exception {
        // A one-element array lets the lambda hand the frame out.
        JFrame[] frame = new JFrame[1];
        onEventThread(() -> frame[0] = experiment.showResults());
        return frame[0];
    }

    static void remove(EditListPanel panel) throws Exception {
        for (JButton b : find(panel, JButton.class)) {
            // Clicks every button labelled Remove, each on the event thread.
            if ("Remove".equals(b.getText())) {
                onEventThread(b::doClick);
            }
        }
    }

    @Test
    public void startOpensTheWindowAndRunDrawsTheCellsAndSpotsAndOpensTheResults() throws Exception {
        ImagePlus imp = image(1);
        ((PlugIn) Class.forName("Bacteria_Analysis").getDeclaredConstructor().newInstance()).run("");
        AnalysisWindow window = waitFor(AnalysisWindow.class, null);
        JTabbedPane tabs = find(window, JTabbedPane.class).get(0);
        assertTrue(tabs.getComponentAt(0) instanceof BacteriaPanel);
        assertTrue(tabs.getComponentAt(1) instanceof MaximaPanel);
        ((ParameterPanel) tabs.getComponentAt(0)).setParameters(cells());
        ((ParameterPanel) tabs.getComponentAt(1)).setParameters(spots());
        // the filaments are searched, outlined by the threshold mask, once their box is on
        ParameterPanel filaments = (ParameterPanel) tabs.getComponentAt(2);
        Property p = spots();
        p.set("THRESHOLD_ACTIVE", true);
        filaments.setParameters(p);
        // The first pass runs with the filaments' box off and the second with it on; the click at
        // the end of each pass toggles the box.
        for (boolean on : new boolean[]{false, true}) {
            for (JButton b : find(window, JButton.class)) {
                if ("Run".equals(b.getText())) {
                    b.doClick();
                }
            }
            // Each pass disposes its results frame, so this finds the frame opened by the current
            // Run.
            Frame results = waitFor(Frame.class, "Results: cells");
            assertNotNull(results);
            assertEquals(1, find(results, ResultBacteriaPanel.class).size());
            assertFalse(find(results, ChartPanel.class).isEmpty());
            // the five accepted cells, the refused ones and the five spots
            assertTrue(imp.getOverlay().size() >= 5 + 5);
            JTabbedPane resultTabs = find(results, JTabbedPane.class).get(0);
            // the charts, the heat map, the cells' chart editor and the lists
            assertEquals(on ? 7 : 6, resultTabs.getTabCount());
            if (on) {
                // the line, 190 pixels long
                JTable table = find((Container) resultTabs.getComponentAt(6), JTable.class).get(0);
                boolean line = false;
                for (int row = 0; row < table.getRowCount(); row++) {
                    // Column 7 is read as the length and column 0 as the name. Names count f1, f2
                    // in row order.
                    line |= Math.abs(Property.toDouble(table.getValueAt(row, 7)) - 190) < 10 && ("f" + (row + 1)).equals(table.getValueAt(row, 0));
                }
                assertTrue(line);
            }
            results.dispose();
            find(filaments, JCheckBox.class).get(0).doClick();
        }
    }

    @Test
    public void segmentationSettingsGoToAPropertyAndBack() {
        Property p = new Property();
        p.set("SEGMENTATION", true);
        p.set("SEGMENTATION_AUTO", false);
        p.set("SEGMENTATION_MIN_NBPART", "3");
        p.set("SEGMENTATION_NB_ITERATION", "4");
        p.set("SEGMENTATION_MODE", 1);
        p.set("SEGMENTATION_EDGE", false);
        p.set("SEGMENTATION_FILTER", new int[]{2, 3, 2, 3, 2});
        SegmentationPanel panel = segmentationPanel(image(1), DetectionTest.cells());
        panel.setParameters(p);
        Property back = panel.getParameters();
        BacteriaPanel bacteria = new BacteriaPanel(null, true);
        bacteria.setParameters(DetectionTest.cells());
        // The cells' panel keeps the detection tests' basic mode, unlike cells(), which switches
        // to the medial axis.
        assertEquals(Boundary.MODE_BASIC, new ListOfBacteria(bacteria.getParameters()).modeParticle);
        // SEGMENTATION is set again before parsing, so the checks below depend only on the other
        // values the panel gave back.
        back.set("SEGMENTATION", true);
        SegmentationParameter s = new SegmentationParameter(back);
        assertFalse(s.auto);
        assertEquals(3, s.minCount);
        assertEquals(4, s.maxIteration);
        assertEquals(1, s.mode);
        assertFalse(s.edgeActive);
        // The second of the five filter values set above.
        assertEquals(3, s.filter[1]);
    }

    /** With the spots' default settings, on a dark background, the spots in the cells are found. */
    @Test
    public void defaultSettingsFindTheSpotsInTheCells() {
        ImagePlus imp = image(1);
        Property dark = new Property();
        dark.set("BACKGROUND", 0);
        MaximaPanel spots = new MaximaPanel(null, true);
        // Only BACKGROUND is given; every other spot setting comes from the panel's defaults.
        spots.setParameters(dark);
        Experiment experiment = new Experiment(new ImPlus(imp), cells(), spots.getParameters(), null);
        assertTrue(experiment.run());
        // Two positions: the spots at (30, 25) and (102, 75).
        assertEquals(2, experiment.getResult().getModel().getValues(new String[]{"POSITION"}, null)[0].length);
    }

    /** Refused cells are drawn in the refused colour, and on a stack each outline on its slice. */
    @Test
    public void overlayShowsRefusedCellsRefusedAndEachOnItsSlice() {
        ImagePlus imp = image(3);
        Property p = cells();
        p.setImage(new ImPlus(imp));
        ListOfBacteria list = new ListOfBacteria(p);
        assertTrue(Experiment.detect(new ImPlus(imp), list, null));
        Overlay overlay = Experiment.getOverlay(list);
        int refused = 0, onSlice2 = 0;
        for (Particle b : list.toArray()) {
            for (Roi roi : overlay.toArray()) {
                if (b.getName().equals(roi.getName())) {
                    // Roi positions count from 1, particle positions from 0.
                    assertEquals(b.getPosition() + 1, roi.getPosition());
                    refused += b.isAccepted() ? 0 : 1;
                    assertEquals(!b.isAccepted(), Color.RED.equals(roi.getStrokeColor()));
                }
            }
            onSlice2 += b.getPosition() == 1 ? 1 : 0;
        }
        assertTrue(refused > 0);
        // The three slices are identical, so slice 2 (index 1) holds a third of the particles.
        assertEquals(list.toArray().length, 3 * onSlice2);
    }

    /** Selecting a particle on a two-channel stack shows its slice, in the channel shown. */
    @Test
    public void selectedParticleShowsItsSliceOnATwoChannelStack() throws Exception {
        ImagePlus cells = image(2);
        ImageStack stack = new ImageStack(256, 256);
        // Interleaves each cell slice with a black slice: channel 1 holds the cells and channel 2
        // nothing, with 2 slices and 1 frame.
        for (int z = 1; z <= 2; z++) {
            stack.addSlice(cells.getStack().getProcessor(z));
            stack.addSlice(new ij.process.ByteProcessor(256, 256));
        }
        ImagePlus imp = new ImagePlus("two channels", stack);
        imp.setDimensions(2, 2, 1);
        imp.setOpenAsHyperStack(true);
        imp.show();
        Experiment experiment = new Experiment(new ImPlus(imp), cells(), spots(), null);
        assertTrue(experiment.run());
        Roi last = imp.getOverlay().get(imp.getOverlay().size() - 1);
        // The last roi drawn belongs to the second slice, in the only frame.
        assertEquals(2, last.getZPosition());
        assertEquals(1, last.getTPosition());
        JTable table = find(find(showResults(experiment), EditListOfBacteriaPanel.class).get(0), JTable.class).get(0);
        // Shows channel 2 on slice 1, so the check proves that the selection moves to slice 2 and
        // keeps the channel.
        imp.setPosition(2, 1, 1);
        onEventThread(() -> table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1));
        assertEquals(2, imp.getSlice());
        assertEquals(2, imp.getChannel());
    }

    /** Waits for the test runs' threads to end. */
    static void joinTests() throws InterruptedException {
        // Only live threads are listed; each NotifyingThread is given up to a minute, and a
        // finished one returns at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NotifyingThread) {
                t.join(60000);
            }
        }
    }

    @Test
    public void testRunsOnTheRoiInItsThreadAndPressedAgainStops() throws Exception {
        ImagePlus imp = image(1);
        // The roi takes in only the cell at (20, 20).
        imp.setRoi(new Roi(10, 10, 50, 30));
        SegmentationPanel panel = segmentationPanel(imp, DetectionTest.cells());
        panel.updateImage();
        assertTrue(testButton(panel).isEnabled());
        panel.testParameters();
        // testParameters runs in a NotifyingThread, so the overlay is read only after it ends.
        joinTests();
        // the one cell at (20, 20) inside the roi
        assertEquals(1, imp.getOverlay().size());

        // A 100-slice stack keeps the first test busy long enough for the second press to stop it.
        ImagePlus stack = image(100);
        stack.setRoi(new Roi(0, 0, 256, 256));
        panel = segmentationPanel(stack, DetectionTest.cells());
        panel.testParameters();
        panel.testParameters();
        joinTests();
        // stopped: nothing drawn, and the button shows the test icon again
        assertNull(stack.getOverlay());
        assertEquals("test_panel_mini", ((ImageIcon) testButton(panel).getIcon()).getDescription());
    }

    /** The pixels that the overlay changes on the slice shown. */
    static int overlayPixels(ImagePlus imp) {
        ImageCanvas canvas = imp.getCanvas();
        BufferedImage[] painted = new BufferedImage[2];
        for (int i = 0; i < 2; i++) {
            // Paints once with the overlay and once without it; the pixels that differ are the
            // overlay's.
            imp.setHideOverlay(i == 1);
            painted[i] = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            canvas.paint(painted[i].getGraphics());
        }
        int n = 0;
        for (int y = 0; y < painted[0].getHeight(); y++) {
            for (int x = 0; x < painted[0].getWidth(); x++) {
                n += painted[0].getRGB(x, y) != painted[1].getRGB(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The segmentation test writes each tested part's measures on it, and in its window of
     * candidates each method's outlines on that method's slice, in both channels.
     */
    @Test
    public void segmentationTestLabelsTheTestedCells() throws Exception {
        ImagePlus imp = image(1);
        imp.setRoi(new Roi(130, 90, 80, 30));
        Property p = cells();
        p.set("SEGMENTATION", true);
        p.set("SEGMENTATION_MODE", 0);
        p.set("SEGMENTATION_EDGE", false);
        segmentationPanel(imp, p).testParameters();
        joinTests();
        int labels = 0;
        for (int id : WindowManager.getIDList()) {
            Overlay o = WindowManager.getImage(id).getOverlay();
            for (Roi roi : o != null ? o.toArray() : new Roi[0]) {
                // the area, over 100 pixels, on the first line
                labels += roi instanceof TextRoi && Property.toDouble(((TextRoi) roi).getText().split(" ")[0]) > 100 ? 1 : 0;
            }
        }
        assertTrue(labels > 0);
        int windows = 0;
        for (int id : WindowManager.getIDList()) {
            ImagePlus candidates = WindowManager.getImage(id);
            // Only the two-channel images are candidate windows. Each one is checked from slice 2
            // in channel 2, and counted once, at slice 2.
            for (int z = 2; candidates.getNChannels() == 2 && z <= candidates.getNSlices(); z++) {
                candidates.setPosition(2, z, 1);
                assertTrue(overlayPixels(candidates) > 0);
                windows += z == 2 ? 1 : 0;
            }
        }
        assertTrue(windows > 0);
    }

    @Test
    public void withNoRoiTestIsDisabledAndTheHintShows() {
        SegmentationPanel panel = segmentationPanel(image(1), DetectionTest.cells());
        panel.updateImage();
        assertFalse(testButton(panel).isEnabled());
        boolean hint = false;
        for (JLabel label : find(panel, JLabel.class)) {
            hint |= "Select a particle (ROI) before testing".equals(label.getText());
        }
        assertTrue(hint);
    }

    /** Without an axis the spots get no place in their cell; the results open all the same. */
    @Test
    public void editPanelListsTheBacteriaFound() throws Exception {
        ImagePlus imp = image(1);
        // the area range and the areas are in the image's calibration: 0.5 unit a pixel
        imp.getCalibration().pixelWidth = imp.getCalibration().pixelHeight = 0.5;
        Property cells = DetectionTest.cells();
        // 150 to 450 pixels at 0.25 square units a pixel (0.5 × 0.5): 37.5 to 112.5.
        cells.set("AREA_MIN", 150 * 0.25);
        cells.set("AREA_MAX", 450 * 0.25);
        Experiment experiment = new Experiment(new ImPlus(imp), cells, spots(), null);
        assertTrue(experiment.run());
        EditListPanel panel = find(showResults(experiment), EditListOfBacteriaPanel.class).get(0);
        JTable table = find(panel, JTable.class).get(0);
        int accepted = 0;
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 4 holds the accepted flag.
            accepted += Boolean.TRUE.equals(table.getValueAt(row, 4)) ? 1 : 0;
        }
        assertEquals(5, accepted);
        // The first row's area, about 280 pixels, is 70 square units, within 10.
        assertEquals(280 * 0.25, Property.toDouble(table.getValueAt(0, 6)), 10);
    }

    /** The run's chart editor and the dataset of the chart it draws with p. */
    static XYDataset chart(ResultGraphPanel graph, Property p) throws Exception {
        onEventThread(() -> graph.setParameters(p));
        // The dataset is read after setParameters has finished on the event thread.
        return find(graph, ChartPanel.class).get(0).getChart().getXYPlot().getDataset();
    }

    static boolean hasCommand(MenuElement menu, String command) {
        // Only leaf items count; a submenu whose command matches does not.
        boolean found = menu instanceof JMenuItem && !(menu instanceof JMenu) && command.equals(((JMenuItem) menu).getActionCommand());
        for (MenuElement child : menu.getSubElements()) {
            found |= hasCommand(child, command);
        }
        return found;
    }

    /**
     * After Run the results hold the chart editor, whose menus offer the spots' nested values, and
     * the heat map; the spots are named one by one and grouped by their cell; a click on a point
     * outlines its spot on the image.
     */
    @Test
    public void resultsChartTheSpotsByTheirNestedValuesAndAClickOutlinesTheSpot() throws Exception {
        ImagePlus imp = image(1);
        // a second spot in the first cell
        imp.getProcessor().setColor(255);
        // A disc at about (44, 25), in the same cell as the spot at (30, 25).
        imp.getProcessor().fillOval(42, 23, 4, 4);
        Property cells = cells();
        cells.set("DISPLAY_LONG_AXIS_ACTIVE", false);
        Experiment experiment = new Experiment(new ImPlus(imp), cells, spots(), null);
        assertTrue(experiment.run());
        JTabbedPane tabs = find(showResults(experiment), JTabbedPane.class).get(0);
        assertEquals("Heatmap", tabs.getTitleAt(2));
        // the spots in the outline drawn with the cells' settings: no long axis
        ImagePlus map = new ResultImage_HeatMap(experiment.getResult(), new Property()).getImages().get(0);
        for (Roi roi : map.getOverlay().toArray()) {
            assertNotEquals(Color.GREEN, roi.getStrokeColor());
        }
        JPopupMenu menu = experiment.getResult().getModel().getObjectMenu("*none*");
        assertTrue(hasCommand(menu, "PARENT.location.length"));
        // the row's particle, which no chart plots, is left out
        for (MenuElement item : menu.getSubElements()) {
            assertNotEquals(Data.ITEM, ((JMenuItem) item).getText());
        }
        ResultGraphPanel graph = (ResultGraphPanel) tabs.getComponentAt(1);
        int scatter = ResultChart.getMode("XYScatterPlot");
        XYDataset spots = chart(graph, ResultChartTest.getParameters(scatter, "PARENT.location.length", "INTENSITY", "NAME", ""));
        // By NAME, one series per spot, the first named m1: three spots in all.
        assertEquals("m1", spots.getSeriesKey(0));
        assertEquals(3, spots.getSeriesCount());
        assertEquals(30, spots.getXValue(0, 0), 4);
        // Grouped by PARENT, the three spots form two series, one for each cell that holds a spot.
        assertEquals(2, chart(graph, ResultChartTest.getParameters(scatter, "PARENT.location.length", "INTENSITY", "PARENT", "")).getSeriesCount());

        ChartPanel panel = find(graph, ChartPanel.class).get(0);
        // Item 0 of series 1 in the dataset grouped by parent; its outline must cover (101, 74),
        // beside the spot at (102, 75).
        XYItemEntity point = new XYItemEntity(new Rectangle(), panel.getChart().getXYPlot().getDataset(), 1, 0, null, null);
        onEventThread(() -> {
            for (EventListener l : panel.getListeners(ChartMouseListener.class)) {
                ((ChartMouseListener) l).chartMouseClicked(new ChartMouseEvent(panel.getChart(), new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), point));
            }
        });
        assertTrue(imp.getRoi().contains(101, 74));
    }

    /**
     * Particles removed in their edit tab leave the image's overlay, the table and the charts: the
     * last spots removed, the charts and the heat map are empty.
     */
    @Test
    public void removeTakesTheParticlesOffTheImageAndTheCharts() throws Exception {
        ImagePlus imp = image(1);
        Experiment experiment = new Experiment(new ImPlus(imp), cells(), spots(), null);
        assertTrue(experiment.run());
        // The roi count before removal. Each removed spot must take exactly one roi off.
        int rois = imp.getOverlay().size();
        JFrame frame = showResults(experiment);
        ResultGraphPanel cellPlot = find(frame, ResultBacteriaPanel.class).get(0);
        assertEquals(2, find(cellPlot, ChartPanel.class).get(0).getChart().getXYPlot().getDataset().getItemCount(0));
        EditListPanel spots = find(frame, EditListPanel.class).get(1);
        JTable table = find(spots, JTable.class).get(0);
        // Every spot row is selected, so the removal empties the spots.
        int removed = table.getRowCount();
        onEventThread(() -> table.setRowSelectionInterval(0, removed - 1));
        remove(spots);
        assertEquals(rois - removed, imp.getOverlay().size());
        assertNull(imp.getRoi());
        assertEquals(0, table.getRowCount());
        XYDataset left = find(cellPlot, ChartPanel.class).get(0).getChart().getXYPlot().getDataset();
        assertTrue(left == null || left.getSeriesCount() == 0 || left.getItemCount(0) == 0);
        // The heat map tab keeps no component once no spot is left.
        assertEquals(0, ((Container) find(frame, JTabbedPane.class).get(0).getComponentAt(2)).getComponentCount());
    }

    /**
     * A removed cell is no longer the Parent of the spots it held, while the other spot keeps its
     * own; removing every cell while the cells' Profile Map is shown empties their list.
     */
    @Test
    public void removedCellsAreNoLongerParentsAndAllGoUnderTheProfileMap() throws Exception {
        Experiment experiment = new Experiment(new ImPlus(image(1)), cells(), spots(), null);
        assertTrue(experiment.run());
        JFrame frame = showResults(experiment);
        // The Profile Map is shown before the removals, so the final removal runs while it is on
        // screen.
        chart((ResultGraphPanel) find(frame, JTabbedPane.class).get(0).getComponentAt(3), ResultChartTest.getParameters(ResultChart.getMode("Profile Map"), "", "PROFILE", "", ""));
        EditListPanel cellList = find(frame, EditListOfBacteriaPanel.class).get(0);
        JTable cellTable = find(cellList, JTable.class).get(0), spotTable = find(find(frame, EditListPanel.class).get(1), JTable.class).get(0);
        ArrayList<String> parents = new ArrayList<String>();
        for (int row = 0; row < spotTable.getRowCount(); row++) {
            // Column 5 holds each spot's parent. It is read as text, so a missing parent reads
            // "null".
            parents.add(String.valueOf(spotTable.getValueAt(row, 5)));
        }
        String gone = parents.get(0);
        for (int row = 0; row < cellTable.getRowCount(); row++) {
            if (gone.equals(cellTable.getValueAt(row, 0))) {
                // Selects the cell that the first spot named as its parent.
                int selected = row;
                onEventThread(() -> cellTable.setRowSelectionInterval(selected, selected));
            }
        }
        remove(cellList);
        for (int row = 0; row < spotTable.getRowCount(); row++) {
            assertEquals(gone.equals(parents.get(row)) ? "null" : parents.get(row), String.valueOf(spotTable.getValueAt(row, 5)));
        }
        // At least one spot had another parent, so the loop above also checked that a parent was
        // kept.
        assertTrue(parents.stream().anyMatch(p -> !p.equals(gone) && !p.equals("null")));
        onEventThread(() -> cellTable.setRowSelectionInterval(0, cellTable.getRowCount() - 1));
        remove(cellList);
        assertEquals(0, cellTable.getRowCount());
    }

    /** A run where no cell holds a spot opens its results all the same, with the cells listed. */
    @Test
    public void runWithNoHeldSpotOpensItsResults() throws Exception {
        ImagePlus imp = image(1);
        Property spots = spots();
        // A tolerance of 5000, against 120 in the other tests, leaves no cell holding a spot.
        spots.set("TOLERANCE", 5000);
        Experiment experiment = new Experiment(new ImPlus(imp), cells(), spots, null);
        assertTrue(experiment.run());
        JFrame frame = showResults(experiment);
        assertTrue(find(find(frame, EditListOfBacteriaPanel.class).get(0), JTable.class).get(0).getRowCount() >= 5);
        // The heat map tab stays empty, but the results still open.
        assertEquals(0, ((Container) find(frame, JTabbedPane.class).get(0).getComponentAt(2)).getComponentCount());
    }

    /**
     * With the filaments' association box ticked, each filament in an accepted cell gets that cell
     * as its parent in the filaments' edit tab; unticked, none does.
     */
    @Test
    public void filamentsAreAssociatedWithTheirCellsWhenTheirBoxIsTicked() throws Exception {
        ImagePlus imp = image(1);
        for (boolean ticked : new boolean[]{true, false}) {
            Property filaments = spots();
            filaments.set("THRESHOLD_ACTIVE", true);
            filaments.set("ASSOCIATION", ticked);
            // The filaments use the spots' settings with the threshold on. Only the association
            // box differs between the two passes.
            Experiment experiment = new Experiment(new ImPlus(imp), cells(), spots(), filaments);
            assertTrue(experiment.run());
            // The second edit panel for bacteria lists the filaments.
            JTable table = find(find(showResults(experiment), EditListOfBacteriaPanel.class).get(1), JTable.class).get(0);
            int held = 0;
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 5 holds the parent, null when none.
                held += table.getValueAt(row, 5) != null ? 1 : 0;
            }
            assertEquals(ticked, held > 0);
        }
    }

    /** The listeners hear the start, then a stop and the end, while the stop can still be read. */
    @Test
    public void threadTellsItsListenersOfAStopBeforeItEnds() throws Exception {
        final ArrayList<String> heard = new ArrayList<String>();
        NotifyingThread thread = new NotifyingThread(new Runnable() {
            @Override
            public void run() {
                // The run only sets its own interrupt flag, so the thread ends as stopped.
                Thread.currentThread().interrupt();
            }
        });
        thread.addListener(new ThreadListener() {
            @Override
            public void threadStarted(Thread t) {
                heard.add("started");
            }

            @Override
            public void threadCompleted(Thread t) {
                heard.add("completed " + t.isInterrupted());
            }

            @Override
            public void threadInterrupted(Thread t) {
                heard.add("interrupted");
            }
        });
        thread.start();
        thread.join();
        // interrupted must be heard before completed, and the flag must still be set when
        // threadCompleted runs.
        assertEquals("[started, interrupted, completed true]", heard.toString());
    }

    /**
     * The cells' chart editor has a row an accepted cell with its profile along the medial line;
     * its Profile Map draws a column a cell, bright about 9 pixels from an end in the two cells
     * with a spot (30, 25 and 102, 75: 10 and 8 pixels from an end), and a click on a column
     * outlines that cell.
     */
    @Test
    public void cellsProfileMapIsBrightAtTheSpotsAndAClickOutlinesTheCell() throws Exception {
        ImagePlus imp = image(1);
        Experiment experiment = new Experiment(new ImPlus(imp), cells(), spots(), null);
        assertTrue(experiment.run());
        JTabbedPane tabs = find(showResults(experiment), JTabbedPane.class).get(0);
        // Shows tab 3 so that its chart panel is displayed when it is painted and clicked.
        onEventThread(() -> tabs.setSelectedIndex(3));
        ResultGraphPanel graph = (ResultGraphPanel) tabs.getComponentAt(3);
        chart(graph, ResultChartTest.getParameters(ResultChart.getMode("Profile Map"), "", "PROFILE", "", ""));
        ChartPanel panel = find(graph, ChartPanel.class).get(0);
        ProfileMapDataset map = ((XYProfilePlot) panel.getChart().getPlot()).getProfileDataset();
        // the five single rods inside the image: the touching pair and the cut one are refused
        assertEquals(5, map.getXSampleCount());
        Particle spotted = null;
        for (int i = 0; i < 5; i++) {
            Particle cell = (Particle) map.getObject(i);
            assertTrue(cell.isAccepted());
            int brightest = 0;
            for (int j = 0; j < map.getYSampleCount(); j++) {
                // The index of the brightest sample in column i; ties keep the first.
                brightest = map.getZValue(i, j) > map.getZValue(i, brightest) ? j : brightest;
            }
            boolean spot = cell.contains(30, 25) || cell.contains(102, 75);
            // Only the columns of cells holding a spot rise above 120.
            assertEquals(spot, map.getZValue(i, brightest) > 120);
            if (spot) {
                // 9 within 1, since the spots lie 10 and 8 pixels from an end.
                assertEquals(9, brightest, 1);
                spotted = cell;
            }
        }
        // Columns follow the order of map.objects.
        int column = Arrays.asList(map.objects).indexOf(spotted);
        onEventThread(() -> {
            // Painting fills in the rendering info, whose data area maps a column to the screen.
            panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            XYProfilePlot plot = (XYProfilePlot) panel.getChart().getPlot();
            Rectangle2D area = panel.getChartRenderingInfo().getPlotInfo().getDataArea();
            // column + 0.5 is the centre of that column on the domain axis.
            double x = plot.getDomainAxis().valueToJava2D(column + 0.5, area, plot.getDomainAxisEdge());
            Point p = panel.translateJava2DToScreen(new Point2D.Double(x, area.getCenterY()));
            for (EventListener l : panel.getListeners(ChartMouseListener.class)) {
                ((ChartMouseListener) l).chartMouseClicked(new ChartMouseEvent(panel.getChart(), new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false), null));
            }
        });
        // The outline must cover the point that getX and getY give for the cell.
        assertTrue(imp.getRoi().contains((int) spotted.getX(), (int) spotted.getY()));
    }
}
