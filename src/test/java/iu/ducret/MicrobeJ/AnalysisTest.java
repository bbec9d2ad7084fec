package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.Roi;
import ij.plugin.PlugIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.junit.After;
import org.junit.Test;

/** The main window, its parameter panels, the test run and the start (needs a display). */
public class AnalysisTest {

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        WindowManager.setTempCurrentImage(null);
        IJ.resetEscape();
    }

    /** The image of the detection tests, shown: rod cells and spots on a dark background. */
    static ImagePlus image(int slices) {
        ImageStack stack = new ImageStack(256, 256);
        for (int i = 0; i < slices; i++) {
            stack.addSlice(DetectionTest.image());
        }
        ImagePlus imp = new ImagePlus("cells", stack);
        imp.show();
        WindowManager.setTempCurrentImage(imp);
        return imp;
    }

    static Property spots() {
        Property p = new Property();
        p.set("BACKGROUND", 0);
        p.set("THRESHOLD_ACTIVE", false);
        p.set("TOLERANCE", 120);
        return p;
    }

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

    static <T extends Window> T waitFor(Class<T> type, String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isVisible() && (title == null
                        || title.equals(w instanceof Frame ? ((Frame) w).getTitle() : ((Dialog) w).getTitle()))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** A segmentation panel whose parent gives the cells' settings and the image. */
    static SegmentationPanel segmentationPanel(final ImagePlus imp) {
        return new SegmentationPanel(new ParentPanel() {
            @Override
            public Property getDetectionParameters() {
                return DetectionTest.cells();
            }

            @Override
            public ImPlus getImage() {
                return new ImPlus(imp);
            }
        });
    }

    static JButton testButton(SegmentationPanel panel) {
        ArrayList<JButton> buttons = find(panel, JButton.class);
        return buttons.get(buttons.size() - 1);
    }

    @Test
    public void startOpensTheWindowAndRunDrawsTheCellsAndSpotsAndOpensTheResults() throws Exception {
        ImagePlus imp = image(1);
        ((PlugIn) Class.forName("Bacteria_Analysis").getDeclaredConstructor().newInstance()).run("");
        AnalysisWindow window = waitFor(AnalysisWindow.class, null);
        JTabbedPane tabs = find(window, JTabbedPane.class).get(0);
        assertTrue(tabs.getComponentAt(0) instanceof BacteriaPanel);
        assertTrue(tabs.getComponentAt(1) instanceof MaximaPanel);
        ((ParameterPanel) tabs.getComponentAt(0)).setParameters(DetectionTest.cells());
        ((ParameterPanel) tabs.getComponentAt(1)).setParameters(spots());
        for (JButton b : find(window, JButton.class)) {
            if ("Run".equals(b.getText())) {
                b.doClick();
            }
        }
        Frame results = waitFor(Frame.class, "Results: cells");
        assertNotNull(results);
        assertEquals(1, find(results, ResultBacteriaPanel.class).size());
        assertFalse(find(results, ChartPanel.class).isEmpty());
        // the five accepted cells, the refused ones and the three spots
        assertTrue(imp.getOverlay().size() >= 5 + 3);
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
        SegmentationPanel panel = segmentationPanel(image(1));
        panel.setParameters(p);
        Property back = panel.getParameters();
        back.set("SEGMENTATION", true);
        SegmentationParameter s = new SegmentationParameter(back);
        assertFalse(s.auto);
        assertEquals(3, s.minCount);
        assertEquals(4, s.maxIteration);
        assertEquals(1, s.mode);
        assertFalse(s.edgeActive);
        assertEquals(3, s.filter[1]);
    }

    @Test
    public void testRunsOnTheRoiInItsThreadAndPressedAgainStops() throws Exception {
        ImagePlus imp = image(1);
        imp.setRoi(new Roi(10, 10, 50, 30));
        SegmentationPanel panel = segmentationPanel(imp);
        panel.updateImage();
        assertTrue(testButton(panel).isEnabled());
        panel.testParameters();
        for (int i = 0; i < 100 && imp.getOverlay() == null; i++) {
            Thread.sleep(100);
        }
        // the one cell at (20, 20) inside the roi
        assertEquals(1, imp.getOverlay().size());

        ImagePlus stack = image(200);
        stack.setRoi(new Roi(0, 0, 256, 256));
        panel = segmentationPanel(stack);
        panel.testParameters();
        panel.testParameters();
        Dialog error = waitFor(Dialog.class, null);
        assertNotNull(error);
        error.dispose();
        assertNull(stack.getOverlay());
    }

    @Test
    public void withNoRoiTestIsDisabledAndTheHintShows() {
        SegmentationPanel panel = segmentationPanel(image(1));
        panel.updateImage();
        assertFalse(testButton(panel).isEnabled());
        boolean hint = false;
        for (JLabel label : find(panel, JLabel.class)) {
            hint |= "Select a particle (ROI) before testing".equals(label.getText());
        }
        assertTrue(hint);
    }

    @Test
    public void editPanelListsTheBacteriaFound() {
        Experiment experiment = new Experiment(new ImPlus(image(1)), DetectionTest.cells(), spots());
        assertTrue(experiment.run());
        EditListPanel panel = experiment.getBacteria().getEditPanel(true);
        assertEquals(experiment.getBacteria().size(), panel.getRowCount());
        assertTrue(panel.getRowCount() >= 5);
    }

    /** The listeners hear the start, then a stop and the end, while the stop can still be read. */
    @Test
    public void threadTellsItsListenersOfAStopBeforeItEnds() throws Exception {
        final ArrayList<String> heard = new ArrayList<String>();
        NotifyingThread thread = new NotifyingThread(new Runnable() {
            @Override
            public void run() {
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
        assertEquals("[started, interrupted, completed true]", heard.toString());
    }
}
