/*
 * Draws the results as a histogram with JFreeChart and places the bars of different series side by
 * side within each shared bin. A click on a bar selects the items that bar counts. getDataset
 * builds the dataset and, in the same pass, one HistoProperty per series that keeps each value
 * next to its item. chartMouseClicked later reads those records by the bar's series and bin index,
 * so it relies on getDataset having run for the displayed chart. updateSeriesColor restyles the
 * bars per series from the checkbox and series settings.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;

public class ResultChart_Histogram extends ResultChart implements Serializable {
    /**
     * Checkbox labels are looked up by name through isActive, and CHECKBOXES_DEFAULT gives their
     * starting states position by position, so Proportion starts off.
     */
    public static String[] FIELDS = {"Histogram", "", "Data", "", "Series", "Grid", "Criteria"};
    public static String[] CHECKBOXES = {"Outline", "Filled", "Proportion"};
    public static boolean[] CHECKBOXES_DEFAULT = {false, true, false};
    public static String[] OPTIONS = {"X"};
    /**
     * Only the two-argument constructor sets this from the Proportion checkbox; with the
     * one-argument constructor it keeps its default of false. It switches the y axis label and the
     * dataset type between frequency and relative frequency.
     */
    protected boolean relative;
    /**
     * Rebuilt by every getDataset call with one entry per series, in the order the dataset adds
     * them, so a dataset series index is also an index into this array. Being transient, it is
     * absent after deserialization until getDataset runs again.
     */
    private transient HistoProperty[] property;

    public ResultChart_Histogram(Property param) {
        super(null, param);
    }

    public ResultChart_Histogram(Result result, Property param) {
        super(result, param);
        relative = isActive("Proportion");
    }

    public ResultChart duplicate() {
        return new ResultChart_Histogram(result, parameters);
    }

    public JFreeChart getChart(ResultData data, Object group) {
        return ChartFactory.createHistogram(title, getLabelAxis(1), relative ? "Proportion" : "Frequency", getDataset(data, group), orientation, true, true, false);
    }

    @Override
    public void updateSeriesColor(JFreeChart chart) {
        if (chart != null) {
            final XYBarRenderer barRenderer = (XYBarRenderer) chart.getXYPlot().getRenderer();
            // Dropping the gradient transformer and using the standard painter gives flat
            // single-color bars, so the series colors set below show unchanged.
            barRenderer.setGradientPaintTransformer(null);
            barRenderer.setBarPainter(new StandardXYBarPainter());
            barRenderer.setDrawBarOutline(isActive("Outline"));
            for (ColoredLabel ls : getSeries()) {
                // An unfilled or inactive series gets a fully transparent paint instead of being
                // removed, so the series indexes and bar slots of the other series stay the same.
                barRenderer.setSeriesPaint(ls.getIndex(), isActive("Filled") && ls.isActive() ? ls.getColor() : new Color(0, 0, 0, 0));
                barRenderer.setSeriesOutlinePaint(ls.getIndex(), isActive("Outline") && ls.isActive() ? XYBarRenderer.DEFAULT_OUTLINE_PAINT : new Color(0, 0, 0, 0));
                barRenderer.setSeriesVisibleInLegend(ls.getIndex(), ls.isActive());
            }
        }
    }

    @Override
    public ResultData getResultData() {
        return resultModel != null ? resultModel.getResultData(xAxis, yAxis, "", series, groups, filter) : null;
    }
    
    public HistogramDataset getDataset(ResultData data, Object group) {
        final HistogramDataset dataset = new SideBySideHistogramDataset();
        setCount(0);
        if(data != null) {
            int count = 0;
            property = new HistoProperty[data.seriesCount()];
            // Entries of range that are NaN are filled from the data below, so a user range can
            // fix one end and leave the other automatic.
            final double[] range = ResultData.getRange(parameters.getS("OPTION_1B", "auto"));
            final int numberOfBins = ResultData.getBin(parameters.getS("OPTION_1A", "auto"), 10);
            dataset.setType(relative ? HistogramType.RELATIVE_FREQUENCY : HistogramType.FREQUENCY);
            // Min and max come from column 1 over all series of the data, so every series uses the
            // same bin edges and the side-by-side bars of one bin line up.
            final double[] allValues = data.getD(1);
            range[0] = !Double.isNaN(range[0]) ? range[0] : Geometry.min(allValues);
            range[1] = !Double.isNaN(range[1]) ? range[1] : Geometry.max(allValues);
            int p = 0;
            for(Object series : data.series()) {
                double[] val = data.getD(1, series, group);
                Object[] obj = data.getP(series, group);
                // The record is built before null removal, so property[i] still matches value[i];
                // getObjects skips NaN entries itself.
                property[p] = new HistoProperty(obj, val, numberOfBins, range[0], range[1]);
                val = Geometry.removeNullValues(val);
                count += val.length;
                // A series with no numeric values is added as an empty array, which keeps its
                // index and color slot in place.
                dataset.addSeries(data.getSeriesHeading(series), Result.containsNumericValues(val) ? val : new double[0], numberOfBins, range[0], range[1]);
                p++;
            }
            setCount(count);
        }
        return dataset;
    }



    private class HistoProperty {
        public Object[] property;
        public double[] value;
        public int nbBin;
        public double min, max, binSize;

        /**
         * Both arrays are copied, and binSize comes from the shared range: min 0, max 10 and 5
         * bins give a bin size of 2.
         */
        public HistoProperty(Object[] property, double[] value, int nbBin, double min, double max) {
            this.property = Arrays.copyOf(property, property.length);
            this.value = Arrays.copyOf(value, value.length);
            this.nbBin = nbBin;
            this.min = min;
            this.max = max;
            this.binSize = (max - min) / nbBin;
        }

        /**
         * Bins the same way as the histogram: with min 0, max 10 and 5 bins, 3.5 maps to (3.5 - 0)
         * / 2 = 1, a value of 10 or more maps to the last bin 4, and a value below 0 maps to bin
         * 0.
         */
        public int getBinIndex(double value) {
            if (value < min)
                return 0;
            else if (value >= max)
                return nbBin - 1;
            else 
                return (int)((value - min) / binSize);
            
        }

        public Object[] getObjects() {
            return property;
        }

        /**
         * Collects the items whose value falls in the given bin, so the selection matches the
         * bar's count; an index that no value maps to yields an empty array.
         */
        public Object[] getObjects(int index) {
            final ArrayList<Object> subset = new ArrayList<Object>();
            for(int i = 0; i < value.length; i++) {
                if(!Double.isNaN(value[i]) && getBinIndex(value[i]) == index) {
                    subset.add(property[i]);
                }
            }
            return subset.toArray(new Object[0]);
        }
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        final MouseEvent mouseEvent = event.getTrigger();
        // Only single clicks are handled, and the event is consumed so the panel does not act on
        // it further.
        if (mouseEvent.getClickCount() == 1) {
            mouseEvent.consume();
            final ChartEntity entity = event.getEntity();
            final ResultModel resultModel = getResultModel();
            if (resultModel != null) {
                if (entity instanceof XYItemEntity) {
                    final XYItemEntity xyItemEntity = (XYItemEntity) entity;
                    final int seriesIndex = xyItemEntity.getSeriesIndex();
                    final int itemIndex = xyItemEntity.getItem();
                    // A control-click passes the bar's items with true as the second argument. A
                    // shift-click passes every item of the series. A plain click passes only the
                    // bar's items.
                    if (property != null && seriesIndex >= 0 && seriesIndex < property.length) {
                        if (mouseEvent.isControlDown())
                            resultModel.selectItem(property[seriesIndex].getObjects(itemIndex), true);
                        else if (mouseEvent.isShiftDown())
                            resultModel.selectItem(property[seriesIndex].getObjects());
                        else
                            resultModel.selectItem(property[seriesIndex].getObjects(itemIndex));                        
                    }
                } else {
                    // A click away from any bar hands an empty array to selectItem.
                    resultModel.selectItem(new Object[0]);
                }
            }
        }
    }

    /**
     * Splits every bin into equal slices, one per series, so bars of different series stand next
     * to each other instead of overlapping.
     */
    class SideBySideHistogramDataset extends HistogramDataset {

        private static final long serialVersionUID = 1L;

            @Override
        public Number getEndX(int series, int item) {
            // Moves the bar end left by the slices of later series: for a bin from 0 to 10 with
            // two series, series 0 ends at 10 - 5 * (2 - 1) = 5 and series 1 ends at 10.
            final double binSize = super.getEndX(series, item).doubleValue() - super.getStartX(series, item).doubleValue();
            final double seriesCount = super.getSeriesCount();
            double endX = super.getEndX(series, item).doubleValue() - (binSize / seriesCount) * (seriesCount - (series + 1));
            return new Double(endX);
        }

        @Override
        public Number getStartX(int series, int item) {
            // Moves the bar start right by one slice per earlier series: for a bin from 0 to 10
            // with two series, series 0 starts at 0 and series 1 at 5, so the bars cover 0 to 5
            // and 5 to 10.
            final double deltaStartX = (super.getEndX(series, item).doubleValue() - super.getStartX(series, item).doubleValue()) / super.getSeriesCount();
            final double startX = super.getStartX(series, item).doubleValue() + deltaStartX * series;
            return new Double(startX);
        }

    }
}
