/*
 * Runs three plug-ins by reflection, the way ImageJ starts them, and inspects what each leaves
 * behind: a visible chart frame, a new image found by its title, or an overlay on the current
 * image. Each test first makes an image current through WindowManager when the plug-in needs one.
 * The @After method disposes every frame and clears that temporary image, so each test starts with
 * no windows and no current image.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.plugin.PlugIn;
import ij.process.ByteProcessor;
import ij.process.FloatPolygon;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Test;

/** The three Debug plug-ins, run as ImageJ runs them (needs a display, e.g. xvfb-run). */
public class DebugPluginsTest {

    @After
    public void closeWindows() {
        // Frame.getFrames lists every frame still known to the toolkit, so disposing them all
        // keeps one test's chart from being picked up by the next.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
        WindowManager.setTempCurrentImage(null);
    }

    /** The plug-ins sit in the default package, as ImageJ expects, so they are loaded by name. */
    private static void run(String plugin) throws Exception {
        ((PlugIn) Class.forName(plugin).getDeclaredConstructor().newInstance()).run("");
    }

    @Test
    public void xyzPlotShowsTwoSeriesColouredBySeriesAndIndex() throws Exception {
        run("Debug_XYZPlot");
        XYPlot plot = null;
        for (Frame f : Frame.getFrames()) {
            // The last visible JFrame found is kept, and its first content component must be the
            // ChartPanel, or the cast fails.
            if (f instanceof JFrame && f.isVisible()) {
                plot = ((ChartPanel) ((JFrame) f).getContentPane().getComponent(0)).getChart().getXYPlot();
            }
        }
        assertEquals(2, plot.getDataset().getSeriesCount());
        assertEquals(50, plot.getDataset().getItemCount(1));
        // Item 49 is the last of series 1's 50 points, and its paint depends on both the series
        // and the index.
        assertEquals(new Color(100, 98, 125), plot.getRenderer().getItemPaint(1, 49));
    }

    @Test
    public void imProcessorShowsTheImageTwiceAsLargeResizedBilinear() throws Exception {
        // A 2 x 1 image holding 0 and 100 is made current so the plug-in has something to resize.
        ByteProcessor ip = new ByteProcessor(2, 1);
        ip.set(1, 0, 100);
        WindowManager.setTempCurrentImage(new ImagePlus("src", ip));
        run("Debug_ImProcessor");
        ImagePlus out = WindowManager.getImage("a>");
        assertEquals(4, out.getWidth());
        assertEquals(2, out.getHeight());
        // bilinear (ImageJ maps the end pixels onto each other): 100 / 3 where no interpolation
        // would copy 0
        assertEquals(33, out.getProcessor().get(1, 0));
    }

    @Test
    public void polygonDrawsTheOutlineTheAxesAndTheAdjustedEnd() throws Exception {
        ImagePlus imp = new ImagePlus("cell", new ByteProcessor(40, 56));
        WindowManager.setTempCurrentImage(imp);
        run("Debug_Polygon");
        Overlay o = imp.getOverlay();
        // Overlay items past the fifth are all expected in cyan, which is why the colour index is
        // capped at 4.
        Color[] colors = {Color.GREEN, Color.YELLOW, Color.BLUE, Color.RED, Color.CYAN};
        for (int i = 0; i < o.size(); i++) {
            assertEquals(colors[Math.min(i, 4)], o.get(i).getStrokeColor());
        }
        assertTrue(o.size() >= 5);
        // Items 2 and 3 are the blue and red paths, and both must start from the same point.
        FloatPolygon blue = o.get(2).getFloatPolygon(), red = o.get(3).getFloatPolygon();
        assertEquals(blue.xpoints[0], red.xpoints[0], 1e-4);
        assertEquals(blue.ypoints[0], red.ypoints[0], 1e-4);
        // the adjusted end lies on the outline but no longer where the straight axis met it
        DoublePolygon outline = new DoublePolygon(o.get(0));
        int n = red.npoints - 1;
        // Element 3 of the projection is the distance from the point to the outline, so 0 means
        // the red end lies on it.
        assertEquals(0, outline.getProjectionOrthogonal(red.xpoints[n], red.ypoints[n])[3], 1e-3);
        assertTrue(Geometry.getDist(red.xpoints[n], red.ypoints[n], blue.xpoints[3], blue.ypoints[3]) > 0.5);
    }
}
