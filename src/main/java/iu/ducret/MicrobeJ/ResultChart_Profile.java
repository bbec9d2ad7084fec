/*
 * Shows profiles as a color map, with one profile per item in sorted order and each profile's
 * values drawn as colored cells through a lookup table and a scale axis. getResultData asks for
 * the profile column, the sort column and the item column, in that order. getDataset turns the
 * sorted profiles into a ProfileMapDataset, and getChart wraps it in an XYProfilePlot.
 * chartMouseClicked maps a click back to the item under it. The scale bounds are kept in fields
 * and carry over between calls.
 */
package iu.ducret.MicrobeJ;

import ij.process.ImageProcessor;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Arrays;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

public class ResultChart_Profile extends ResultChart implements Serializable {
    public static String[] FIELDS = {"Profile Map", " ", "Profiles", "Sorting", "", "Grid", "Criteria"};
    public static String[] OPTIONS = {"", "", "", ""};
    public static String[] CHECKBOXES = {""};
    public static boolean[] CHECKBOXES_DEFAULT = {false};
    
    public int resizeMode, cropMode, alignmentMode;
    public String lut;
    public String scaleRange;
    
    /**
     * Both are NaN until the first dataset is built; after that, getDataset only widens them and
     * never resets them.
     */
    public double minScale = Double.NaN, maxScale = Double.NaN;
    
    /**
     * Transient, so it is not serialized; the constructor creates it.
     */
    public transient ScaleAxis scaleAxis;
    
    public ResultChart_Profile(Property param) {
        this(null, param);
    }
    
    public ResultChart_Profile(Result result, Property param) {
        super(result, param);
        resizeMode = param.getI("RESIZE_MODE", 0);
        cropMode = param.getI("CROP_MODE", 0);
        alignmentMode = param.getI("ALIGNMENT_MODE", 0);
        lut = param.getS("LUT", "fire");
        scaleRange = param.getS("SCALE_RANGE", "auto");
        scaleAxis = new ScaleAxis(getLabelAxis(1));
    }
    
    @Override
    public ResultChart duplicate() {
        return new ResultChart_Profile(getResult(), getParameters());
    }
    
    @Override
    public JFreeChart getChart(ResultData data, Object group) {
        // When no profile column is chosen, or no dataset can be built, an empty scatter plot with
        // the same title is returned instead.
        if(yAxis.isEmpty())
            return ChartFactory.createScatterPlot(title, "Cells", getLabelAxis(1), new XYSeriesCollection(), PlotOrientation.VERTICAL, false, false, false);
        else {
            final ProfileMapDataset dataset = getDataset(data, group);
            if(dataset != null) {
                final String labelx = sorting.isEmpty() ? "Cells" : "Cells [" + sorting + "]";
                final NumberAxis domainAxis = new NumberAxis(labelx);
                final NumberAxis rangeAxis = new NumberAxis("Profil");
                final XYProfilePlot plot = new XYProfilePlot(dataset, domainAxis, rangeAxis, scaleAxis, null);
                plot.setDomainPannable(true);
                plot.setRangePannable(true);
                plot.setRenderer(new XYLineAndShapeRenderer(false, true));
                plot.setOrientation(PlotOrientation.VERTICAL);
                dataset.setProfilTo(plot);
                domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                domainAxis.setLowerMargin(0.00);
                domainAxis.setUpperMargin(0.00);
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setLowerMargin(0.00);
                rangeAxis.setUpperMargin(0.00);
                // Inverted so that range values increase downward in the plot.
                rangeAxis.setInverted(true);
                plot.setScaleLegend(dataset.legend);
                final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
                // The theme sets the domain axis fonts and paints, so they are copied onto the
                // scale axis only after the theme is applied, which keeps both axes alike.
                ChartUtilities.applyCurrentTheme(chart);
                scaleAxis.setLabelFont(domainAxis.getLabelFont());
                scaleAxis.setTickLabelFont(domainAxis.getTickLabelFont());
                scaleAxis.setLabelPaint(domainAxis.getLabelPaint());
                scaleAxis.setTickLabelPaint(domainAxis.getTickLabelPaint());
                // The standard legend is always removed, and the dataset's own scale legend is
                // added as a subtitle only when the legend option is on.
                chart.removeLegend();
                if(legend)
                    chart.addSubtitle(dataset.legend);
                return chart;
            } else
                return ChartFactory.createScatterPlot(title, "Cells", getLabelAxis(1), new XYSeriesCollection(), PlotOrientation.VERTICAL, false, false, false);
        }
    }
    
    @Override
    public ResultData getResultData() {
        // Column order matters: getDataset reads the profiles from index 0, sorts by index 1 and
        // takes the items from index 2.
        return resultModel != null ? resultModel.getResultData(yAxis, sorting, "@item", "", groups, filter) : null;
    }
    
    public ProfileMapDataset getDataset(ResultData data, Object group) {
        setCount(0);
        if(data != null) {
            final int sortIndex = 1, itemIndex = 2;
            // val holds the columns, each in the order given by column 1.
            final Object[][] val = data.getSortedO(ResultData.ALL, group, sortIndex);
            // pro[k][i] is the processor for the i-th sorted item, and only its row 0 is read
            // below; a null entry leaves that item's row unset.
            final ImageProcessor[][] pro = ResultImage_Profil.getProcessors(val[0], resizeMode, cropMode + 2, Integer.MAX_VALUE, 1, alignmentMode, sorting.isEmpty());
            final Object[] obj = val[itemIndex];
            final ProfileMapDataset[] datasets = new ProfileMapDataset[pro.length];
            for(int k = 0; k < pro.length; k++) {
                final int height = pro[k].length;
                if(height > 0) {
                    // The width comes from the first non-null processor, with 20 used when all of
                    // them are null.
                    final ImageProcessor sub = getFirstProcessor(pro[k]);
                    final int width = sub != null ? sub.getWidth() : 20;
                    final double values[] = new double[height * width];
                    int valIdx = 0;
                    datasets[k] = new ProfileMapDataset(scaleAxis, lut, height, width, 0, height, 0, width);
                    for(int i = 0; i < height; i++) {
                        final ImageProcessor ip = pro[k][i];
                        if(ip != null) {
                            final ImageProcessor mask = ip.getMask();
                            for(int j = 0; j < width; j++) {
                                final double value = ip.getPixelValue(j, 0);
                                // A missing mask counts as 255, so every pixel is kept. A zero
                                // mask pixel stores NaN and is left out of the scale.
                                final double maskValue = mask != null ? mask.get(j, 0) : 255;
                                if(maskValue > 0) {
                                    datasets[k].setZValue(i, j, value);
                                    values[valIdx++] = value;
                                } else{
                                    datasets[k].setZValue(i, j, Double.NaN);
                                }
                            }
                        }
                    }
                    // Only kept values were written, so copying up to valIdx drops the unused tail
                    // of the buffer.
                    final double[] allValues = Arrays.copyOf(values, valIdx);
                    final double min = Math.floor(Geometry.min(allValues));
                    final double max = Math.ceil(Geometry.max(allValues));
                    // Example: values from 0.3 to 7.2 give a min of 0 and a max of 8. If an
                    // earlier range was 1 to 6, the scale becomes 0 to 8.
                    minScale = Double.isNaN(minScale) ? min : Math.min(minScale, min);
                    maxScale = Double.isNaN(maxScale) ? max : Math.max(maxScale, max);
                    datasets[k].setZBounds(minScale, maxScale, scaleRange);
                    datasets[k].setObjects(obj);
                }
            }
            // Only the first dataset is returned. An entry with no rows stays null, and getChart
            // then falls back to an empty chart.
            return datasets.length > 0 ? datasets[0] : null;
        }
        return null;
    }
    
    /**
     * Returns null for an empty or all-null array.
     */
    public static ImageProcessor getFirstProcessor(ImageProcessor[] pro) {
        for(ImageProcessor p : pro) {
            if(p != null)
                return p;
        }
        return null;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        final MouseEvent mouseEvent = event.getTrigger();
        if (mouseEvent.getClickCount() == 1) {
            mouseEvent.consume();
            final ResultModel resultModel = getResultModel();
            if (resultModel != null) {
                final JFreeChart chart = event.getChart();
                final ChartPanel chartPanel = (ChartPanel) event.getTrigger().getComponent();
                final Point2D p = chartPanel.translateScreenToJava2D(event.getTrigger().getPoint());
                final Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
                final XYPlot plot = (XYPlot) chart.getPlot();
                // The click's x position becomes a domain value, which is rounded up and then
                // reduced by 1: a value of 3.4 gives cellIndex 4 and the object at index 3.
                final int cellIndex = (int) Math.ceil(plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge()));
                if(plot instanceof XYProfilePlot) {
                    final ProfileMapDataset dataset = ((XYProfilePlot)plot).getProfileDataset();
                    if(dataset != null)
                        resultModel.selectItem(new Object[]{dataset.getObject(cellIndex - 1)});
                }
            }
        }
    }
}
