/*
 * Turns a ResultData into an XY chart with one point per distinct x value in each series. Each
 * point's y value sums up the y values that share that x: a mean with a standard-deviation error
 * bar, a count, a percentage of all series, or another Geometry statistic, as chosen by the stat
 * mode. getChart fills the dataset through getDataset and builds a chart only when none exists or
 * multiChart is set. Otherwise the existing chart keeps the same dataset object, which getDataset
 * empties and refills in place. getDataset also stores the total item count and, in property, the
 * item ids behind every point.
 */
package iu.ducret.MicrobeJ;

import java.io.Serializable;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYErrorRenderer;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;

public class ResultChart_XYStatPlot extends ResultChart_XYScatterPlot implements Serializable {
  
    /**
     * Transient, so it is not serialized; getChart rebuilds it on each call.
     */
    public transient XYIntervalSeriesCollection dataset;
    
    public static String[] FIELDS = { "XYStatPlot", "X Axis", "Y Axis", "", "Series", "Grid", "Criteria" };
    public static String[] CHECKBOXES = { "Shape", "Continuous", "Line", "Filled", "", "" };
    /**
     * Matches CHECKBOXES position by position; both arrays hold six entries.
     */
    public static boolean[] CHECKBOXES_DEFAULT = { true, false, true, false, false, false };
    public static String[] OPTIONS = { "", "", "", "Stat", "X layer", "Y layer" };
    
    public ResultChart_XYStatPlot(Property parameters) {
        super(null, parameters);
    }
    
    public ResultChart_XYStatPlot(Result result, Property parameters) {
        super(result, parameters);
    }
    
    @Override
    public ResultChart duplicate() {
        return new ResultChart_XYStatPlot(result, parameters);
    }
    
    @Override
    public JFreeChart getChart(ResultData data, Object group) {

        // Passing null when multiChart is set gives each chart its own new collection instead of
        // clearing the one an earlier chart still shows.
        dataset = getDataset(multiChart ? null : dataset, data, group);
        
        if (chart == null || multiChart) {
            
            // A stat mode outside Result.STATISTIC_NAME is reported as "*none*", so it also gets
            // the error-bar renderer here.
            if ("mean±stdv".equals(getStatName()) || "*none*".equals(getStatName()) || "*all*".equals(getStatName())) {
                                
                XYErrorRenderer renderer = new XYErrorRenderer();
                
                chart = new JFreeChart(title, new XYPlot(dataset, new NumberAxis(getLabelAxis(0)), new NumberAxis(getLabelAxis(1)), renderer));
                
                ChartUtilities.applyCurrentTheme(chart);
                chart.getXYPlot().setDomainPannable(true);
                                
            } else {
                // Without the "Line" option, points are drawn unconnected.
                if (isActive("Line")) {
                    chart = ChartFactory.createXYLineChart(title, getLabelAxis(xAxis), getLabelAxis(yAxis), dataset, orientation, true, true, false);
                } else {
                    chart = ChartFactory.createScatterPlot(title, getLabelAxis(xAxis), getLabelAxis(yAxis), dataset, orientation, true, true, false);
                }
            }
        }
        return chart;
    }
    
    public XYIntervalSeriesCollection getDataset(XYIntervalSeriesCollection dataset, ResultData data, Object group) {
        if (dataset != null) {
            dataset.removeAllSeries();
        } else {
            dataset = new XYIntervalSeriesCollection();
        }
        // Reset before the null check, so a call with no data leaves the count at zero and returns
        // an empty collection.
        setCount(0);
        if (data == null) return dataset;
        
        property = new XYProperty(data.seriesCount());
        
        int index = 0;
        int propIndex = 0;
        int count = 0;
        int statMode = getStatMode();
        
        HashMap<Object, Integer> groupMapAll = null;
        
        // percentage mode: count all items sharing the same x value across every series
        if (statMode == 10) {
            groupMapAll = new HashMap();
            // Takes the x column of every series, limited to the group, so each x value's total
            // spans all series.
            Object[] allX = data.getO(0, ResultData.ALL, group);
            for (Object g : data.getUniqueObject(allX)) {
                groupMapAll.put(g, data.getObjectCount(g, allX));
            }
        }
        
        for (Object serie : data.series()) {
            XYIntervalSeries series = new XYIntervalSeries(data.getSeriesHeading(serie));
            
            Object[] x = data.getO(0, serie, group);
            Object[] y = data.getO(1, serie, group);
            Object[] p = data.getP(serie, group);

            // Unique values come back sorted, numerically when numeric, so points are added in
            // ascending x order and propIndex follows that order.
            for (Object label : data.getUniqueObject(x)) {

                // Row 0 holds the y values whose x equals label, row 1 their item ids, both in the
                // same order.
                Object[][] subData = data.getSubDataObject(label, x, y, p);

                double xValue = Property.toDouble(label);
                double yValue;
                double yErrorDouble;
                double[] yValuesDouble;
                int nYValues;

                if (statMode == 0 || statMode == 11 || statMode == 12) {

                    yValuesDouble = Property.toDouble(subData[0]);

                    yValue = Geometry.mean(yValuesDouble);
                    yErrorDouble = Geometry.stdev(yValuesDouble);
                    nYValues = yValuesDouble.length;

                } else if (statMode == 9) {

                    // Count mode: the height is the number of items at this x, with no error bar.
                    yValue = subData[0].length;
                    yErrorDouble = 0;
                    nYValues = subData[0].length;

                } else if (statMode == 10) {

                    double itemCount = subData[0].length;
                    Integer nPartY = groupMapAll != null ? groupMapAll.get(label) : null;

                    // For example, 3 items at x = 5 in this series out of 12 at x = 5 across all
                    // series gives 25. An x missing from the map divides by itself and gives 100.
                    yValue = (itemCount / (nPartY != null ? nPartY.doubleValue() : itemCount)) * 100;
                    yErrorDouble = 0;
                    nYValues = subData[0].length;

                } else {

                    yValuesDouble = Property.toDouble(subData[0]);

                    yValue = Geometry.getStat(statMode, yValuesDouble);
                    yErrorDouble = 0;
                    nYValues = yValuesDouble.length;
                }
                count += nYValues;
                
                // The x interval has zero width. The y interval spans one standard deviation
                // centred on the value: a mean of 4 with stdev 2 spans 3 to 5. Other modes give a
                // zero-height interval.
                series.add(xValue, xValue, xValue, yValue, yValue - yErrorDouble / 2, yValue + yErrorDouble / 2);
                
                // Keeps the item ids behind each point, keyed by series index and the point index
                // within the series, as a click on the point reports them.
                property.setObject(index, propIndex++, subData[1]);
            }
            dataset.addSeries(series);
            // The series index advances and the point index restarts for each series, matching the
            // keys stored in property.
            index++;
            propIndex = 0;
        }
        setCount(count);
        return dataset;
    }
    
    public int getStatMode() {
        // Read from OPTION_4; when it is unset, mode 1 is used.
        return parameters.getI("OPTION_4", 1);
    }
    
    public String getStatName() {
        int statMode = getStatMode();
        return statMode >= 0 && statMode < Result.STATISTIC_NAME.length ? Result.STATISTIC_NAME[statMode] : "*none*";
    }
}
