/*
 * Checks the charts and images built for cells and their spots: the Cell Plot and Cell Size Plot
 * of spot positions, the Profile Map of per-cell intensity profiles, the strips made by
 * ResultImage_Profil.getProcessors, and the stacked heat map of spots. getSpots builds a four spot
 * Result with known parent locations. draw builds a chart through ResultChart.getResultChart, lays
 * out its panel, and hands back the first JFreeChart for inspection. The last test runs a whole
 * Experiment on the shared analysis image, then charts its spots the way the cell panel asks.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.plugin.LutLoader;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.image.IndexColorModel;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

/**
 * The cell charts of a Result of spots in their cells, as the cell panel asks for them.
 */
public class ResultCellChartTest {

    /**
     * Prefix of the columns that hold each spot's position in its parent cell.
     */
    private static final String LOCATION = "PARENT.location.";

    /**
     * Spots i = 0..3 of strains A, B, A, B, in cells 2 + i long: normalized position (0.2 i, -0.5),
     * orthogonal position 0.5 i.
     */
    private static Result getSpots() {
        Result result = new Result("Spots", MJ.getIcon("spots"));
        for (int i = 0; i < 4; i++) {
            Data data = new Data();
            data.set(LOCATION + "normalized.x", 0.2 * i);
            data.set(LOCATION + "normalized.y", -0.5);
            data.set(LOCATION + "orthogonal.x", 0.5 * i);
            data.set(LOCATION + "length", 2.0 + i);
            data.set("STRAIN", i % 2 == 0 ? "A" : "B");
            result.add(data);
        }
        return result;
    }

    /**
     * getPanel is called before charts is read, so the JFreeChart inspected is the one that was
     * laid out; the null check fails the test if no panel is made.
     */
    private static JFreeChart draw(int mode, Result result, Property p) {
        ResultChart chart = ResultChart.getResultChart(mode, result, p);
        assertNotNull(chart.getPanel(800, 500));
        return chart.charts.get(0).chart;
    }

    @Test
    public void cellPlotDrawsTheSpotsOverAVerticalCellOutline() {
        // X takes normalized y and Y takes normalized x, which turns the cell upright. Series come
        // from STRAIN, giving A and B. The chart itself is drawn with mode 9 while MODE holds the
        // Cell Plot mode.
        Property p = ResultChartTest.getParameters(ResultChart.getCellMode("Cell Plot"), LOCATION + "normalized.y", LOCATION + "normalized.x", "STRAIN", "");
        XYPlot plot = draw(9, getSpots(), p).getXYPlot();
        XYDataset data = plot.getDataset();
        assertEquals(2, data.getSeriesCount());
        // Series 0 is A, and its item 1 is spot 2: normalized y -0.5 on x and 0.2 × 2 = 0.4 on y.
        assertEquals(-0.5, data.getXValue(0, 1), 1e-9);
        assertEquals(0.4, data.getYValue(0, 1), 1e-9);
        assertEquals(-3, plot.getDomainAxis().getLowerBound(), 0);
        // The first annotation on the renderer is expected to be the cell outline polygon.
        XYPolygonAnnotation outline = (XYPolygonAnnotation) ((AbstractXYItemRenderer) plot.getRenderer()).getAnnotations().toArray()[0];
        double[] xy = outline.getPolygonCoordinates();
        // Vertical: the poles at y = +-1 on x = 0, the sides at x = +-1.
        double[] x = new double[xy.length / 2], y = new double[xy.length / 2];
        // getPolygonCoordinates returns x and y interleaved, so even indices go to x and odd ones
        // to y.
        for (int i = 0; i < x.length; i++) {
            x[i] = xy[2 * i];
            y[i] = xy[2 * i + 1];
        }
        assertEquals(1, Geometry.max(y), 1e-9);
        assertEquals(-1, Geometry.min(y), 1e-9);
        assertEquals(1, Geometry.max(x), 1e-9);
        assertEquals(-1, Geometry.min(x), 1e-9);
    }

    @Test
    public void cellSizePlotDrawsThePositionsAgainstTheLengthBetweenThePoles() {
        // There is no series column, so all four spots fall in one series, with X the cell length
        // and Y the orthogonal position.
        Property p = ResultChartTest.getParameters(11, LOCATION + "length", LOCATION + "orthogonal.x", "", "");
        XYPlot plot = draw(ResultChart.getCellMode("Cell Size Plot"), getSpots(), p).getXYPlot();
        assertEquals(4, plot.getDataset().getItemCount(0));
        // Item 3 is spot 3: length 2 + 3 = 5, orthogonal 0.5 × 3 = 1.5.
        assertEquals(5, plot.getDataset().getXValue(0, 3), 1e-9);
        assertEquals(1.5, plot.getDataset().getYValue(0, 3), 1e-9);
        // The poles, at +- half the length from 2 to 5; the y range +- ceil(5 / 2).
        XYDataset poles = plot.getDataset(1);
        // Dataset 1 holds the two pole lines. Series 0 runs at + length / 2, reaching 2.5 at
        // length 5; series 1 runs at - length / 2, starting at -1 for length 2.
        assertEquals(2.5, poles.getYValue(0, 1), 1e-9);
        assertEquals(-1, poles.getYValue(1, 0), 1e-9);
        // The largest half length, 2.5, is rounded up to 3 for the range.
        assertEquals(3, plot.getRangeAxis().getUpperBound(), 0);
    }

    @Test
    public void profileMapHasACellAColumnSortedWithItsScale() {
        // Each cell's profile is 2 × length + 1 px wide, filled with 10 × length: 7 px of 30, 3 px
        // of 10 and 5 px of 20, added in the order 3, 1, 2.
        Result result = new Result("Cells", MJ.getIcon("cells"));
        double[] lengths = {3, 1, 2};
        for (double length : lengths) {
            Data data = new Data();
            float[] profile = new float[2 * (int) length + 1];
            Arrays.fill(profile, (float) (10 * length));
            data.set("PROFILE", new FloatProcessor(profile.length, 1, profile));
            data.set("LENGTH", length);
            result.add(data);
        }
        Property p = ResultChartTest.getParameters(ResultChart.getMode("Profile Map"), "", "PROFILE", "", "");
        // Z_AXIS picks the column that sorts the cells and labels the domain axis; LEGEND adds the
        // map's colour legend as a subtitle.
        p.set("Z_AXIS", "LENGTH");
        p.set("LEGEND", true);
        JFreeChart chart = draw(ResultChart.getMode("Profile Map"), result, p);
        ProfileMapDataset map = ((XYProfilePlot) chart.getPlot()).getProfileDataset();
        assertEquals("Cells [LENGTH]", chart.getXYPlot().getDomainAxis().getLabel());
        // Sorted by length: the columns 1, 2, 3 long cells, centred in the longest (7 pixels).
        assertEquals(7, map.getYSampleCount());
        // The 3 px profile of the shortest cell sits in column 0, offset (7 - 3) / 2 = 2, so it
        // fills rows 2 to 4. Row 3 holds 10 and row 1 is empty (NaN).
        assertEquals(10, map.getZValue(0, 3), 0);
        assertTrue(Double.isNaN(map.getZValue(0, 1)));
        // The 5 px profile sits offset 1 in column 1, filling rows 1 to 5. The 7 px profile fills
        // column 2 from row 0.
        assertEquals(20, map.getZValue(1, 1), 0);
        assertEquals(30, map.getZValue(2, 0), 0);
        // zMin and zMax are the smallest and largest profile values, 10 and 30.
        assertEquals(10, map.zMin, 0);
        assertEquals(30, map.zMax, 0);
        assertTrue(chart.getSubtitles().contains(map.legend));
    }

    @Test
    public void profileMapImageSpansTheProfileLength() {
        Result result = new Result("Cells", MJ.getIcon("cells"));
        for (int i = 0; i < 2; i++) {
            Data data = new Data();
            data.set("PROFILE", new FloatProcessor(5, 1, new float[]{1, 2, 3, 2, 1}));
            result.add(data);
        }
        int mode = ResultChart.getMode("Profile Map");
        XYPlot plot = draw(mode, result, ResultChartTest.getParameters(mode, "", "PROFILE", "", "")).getXYPlot();
        // A row a pixel of the 5 pixel long profiles.
        assertEquals(0, plot.getRangeAxis().getLowerBound(), 0);
        // Two profiles 5 px long give a range axis from 0 to 5.
        assertEquals(5, plot.getRangeAxis().getUpperBound(), 0);
    }

    @Test
    public void profileStripsAreAveragedCroppedAlignedResizedAndTurned() {
        // A two row, 5 wide strip. Its rows average to 15, 16, 17, 18, 19.
        FloatProcessor two = new FloatProcessor(5, 2, new float[]{10, 11, 12, 13, 14, 20, 21, 22, 23, 24});
        Object[] profiles = {new FloatProcessor(3, 1, new float[]{1, 2, 3}), two, null};
        // The shortest width, at the right: the 5 wide strip loses its first two pixels.
        ImageProcessor[][] strips = ResultImage_Profil.getProcessors(profiles, 0, 4, Integer.MAX_VALUE, 1, 2, false);
        // The averaged strip keeps its last three pixels, so it starts at 17. The null entry stays
        // null instead of failing.
        assertEquals(3, strips[0][1].getWidth());
        assertEquals(17, strips[0][1].getf(0, 0), 1e-6);
        assertNull(strips[0][2]);
        // The mean width (4), centred, each strip turned brighter half first.
        strips = ResultImage_Profil.getProcessors(profiles, 0, 3, Integer.MAX_VALUE, 1, 0, true);
        // The mean width is (3 + 5) / 2 = 4. The 3 px strip 1, 2, 3 is turned to 3, 2, 1, and its
        // padded fourth pixel is masked out (mask 0).
        assertEquals(3, strips[0][0].getf(0, 0), 0);
        assertEquals(0, strips[0][0].getMask().get(3, 0));
        // The averaged 15..19 strip is cropped to 4, and once turned, its brightest value, 19,
        // comes first.
        assertEquals(19, strips[0][1].getf(0, 0), 1e-6);
        // Stretched to the longest width, cut to 4.
        strips = ResultImage_Profil.getProcessors(profiles, 1, 2, 4, 1, 0, false);
        assertEquals(4, strips[0][0].getWidth());
        // When stretching to the longest width, no pixel is padding, so the strip carries no mask.
        assertNull(strips[0][0].getMask());
    }

    @Test
    public void heatMapGathersTheSpotsOfEachSeriesOverTheCellInTheLut() throws Exception {
        Result result = new Result("Spots", MJ.getIcon("spots"));
        for (int i = 0; i < 5; i++) {
            // Three A spots at theta π, p 0.5, r 1, and two B spots with a NaN theta that the heat
            // map leaves out.
            Data data = new Data();
            // Strain A on the side at +x, half way to the pole; B without an angle, left out.
            data.set(LOCATION + "cylindrical.theta", i < 3 ? Math.PI : Double.NaN);
            data.set(LOCATION + "cylindrical.p", i < 3 ? 0.5 : 0);
            data.set(LOCATION + "cylindrical.r", 1.0);
            data.set("STRAIN", i < 3 ? "A" : "B");
            result.add(data);
        }
        Property p = new Property();
        p.set("SERIE", "STRAIN");
        p.set("LUT", "fire");
        p.set("COUNT", true);
        // SERIE makes one slice per STRAIN value, LUT names the colour table, and COUNT is
        // switched on.
        ResultImage_HeatMap heatMap = new ResultImage_HeatMap(result, p);
        ImagePlus imp = heatMap.getImages().get(0);
        assertEquals(2, imp.getStackSize());
        assertEquals("STRAIN: A", imp.getStack().getSliceLabel(1));
        // The three spots add up at (45 + 25, 139 - (70 + 12.5)), on the side, in the upper half.
        ImageProcessor a = imp.getStack().getProcessor(1);
        // Scans for the first brightest pixel; the strict > keeps the earliest index on ties.
        int max = 0;
        for (int i = 1; i < a.getPixelCount(); i++) {
            max = a.getf(i) > a.getf(max) ? i : max;
        }
        // The pixel index splits into column (index % width) and row (index / width); both must
        // land within 1 px of (70, 56).
        assertEquals(70, max % a.getWidth(), 1);
        assertEquals(56, max / a.getWidth(), 1);
        // B has no usable spot, so its slice stays all zero.
        assertEquals(0, imp.getStack().getProcessor(2).getStats().max, 0);
        IndexColorModel fire = LutLoader.getLut("fire");
        // The image's colour table must match the fire LUT, checked on the red entry 128.
        assertEquals(fire.getRed(128), imp.getProcessor().getLut().getRed(128));
        // Shown in a panel, a picture a slice, and saved as a stack.
        assertEquals(2, heatMap.getPanel(400, 300).getComponentCount());
        File folder = new File(System.getProperty("java.io.tmpdir"));
        // save returns the written files. The first must reopen as a two slice stack, and it is
        // deleted after the check.
        File file = heatMap.save(folder.getPath(), "test_").get(0);
        assertEquals(2, new ImagePlus(file.getPath()).getStackSize());
        file.delete();
    }

    /**
     * The spots of a run in their cells, charted as the cell panel asks: against the length of
     * their cells, between the poles, and gathered in the heat map.
     */
    @Test
    public void spotsOfARunAreChartedInTheirCells() throws Exception {
        ImagePlus imp = AnalysisTest.image(1);
        // AnalysisTest supplies the image and the cell and spot settings. run must return true
        // before its Result is used.
        Experiment experiment = new Experiment(new ImPlus(imp), AnalysisTest.cells(), AnalysisTest.spots(), null);
        assertTrue(experiment.run());
        Result result = experiment.getResult();
        ResultBacteriaPanel panel = new ResultBacteriaPanel(result, false);
        // mode is a private combo box declared on ResultGraphPanel, so reflection is used to
        // choose Cell Size Plot the way a user would.
        Field mode = ResultGraphPanel.class.getDeclaredField("mode");
        mode.setAccessible(true);
        ((JComboBox) mode.get(panel)).setSelectedItem("Cell Size Plot");
        XYDataset spots = draw(panel.getMode(), result, panel.getParameters()).getXYPlot().getDataset();
        // The run finds two spots in cells about 30 long (±1). Each spot lies within half its
        // cell's length of the centre, that is, between the poles.
        assertEquals(2, spots.getItemCount(0));
        for (int i = 0; i < 2; i++) {
            assertEquals(30, spots.getXValue(0, i), 1);
            assertTrue(Math.abs(spots.getYValue(0, i)) < spots.getXValue(0, i) / 2);
        }
        // The heat map drawn with default settings must hold at least one nonzero pixel.
        assertTrue(new ResultImage_HeatMap(result, new Property()).getImages().get(0).getStatistics().max > 0);
        imp.close();
    }
}
