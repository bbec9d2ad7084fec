/*
 * Draws one pie per series with JFreeChart, where each slice counts how often a distinct value of
 * data column 0 occurs in that series for the chosen group. getChart fills the dataset through
 * getDataset and keeps both the dataset and the chart between calls. When multiChart is set, both
 * are made new on each call instead. The update methods then style the inner pie plot that all the
 * pies are drawn from.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.io.Serializable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.util.TableOrder;

public class ResultChart_PieGraph extends ResultChart implements Serializable {
    public static String[] FIELDS = {"Pie Graph", "Data", "", "", "Series", "Grid", "Criteria"};
    public static String[] CHECKBOXES = {"Outline", "Filled"};
    public static boolean[] CHECKBOXES_DEFAULT = {true, true};
    public transient DefaultCategoryDataset dataset;
    public transient JFreeChart chart;

    public ResultChart_PieGraph(Property param) {
        super(null, param);
    }

    public ResultChart_PieGraph(Result result, Property param) {
        super(result, param);
    }

    public ResultChart duplicate() {
        return new ResultChart_PieGraph(result, parameters);
    }

    public JFreeChart getChart(ResultData data, Object group) {
        // Passing null when multiChart is set forces a new dataset, so charts made for separate
        // groups do not share one dataset that the next call would clear.
        dataset = getDataset(multiChart ? null : dataset, data, group);
        if (chart == null || multiChart) {
            // BY_COLUMN turns each column key, which is a series heading, into its own pie, with
            // the row keys as slices.
            chart = ChartFactory.createMultiplePieChart(title, dataset, TableOrder.BY_COLUMN, true, true, false);
        }
        return chart;
    }

    @Override
    public void updateGraphColor(Chart chartModel) {
        final MultiplePiePlot multiplePlot = ((MultiplePiePlot)chartModel.chart.getPlot());
        final JFreeChart pieChart = multiplePlot.getPieChart();
        final PiePlot plot = (PiePlot)pieChart.getPlot();
        plot.setBackgroundPaint(getColor("BACKGROUND_COLOR", Color.WHITE));
        // Makes the slices partly transparent; this is set on the template pie chart that the
        // multiple pie plot uses to draw every pie.
        plot.setForegroundAlpha(0.6f);
    }


    @Override
    public void updateSeriesColor(JFreeChart chart) {
        if (chart != null) {
            final MultiplePiePlot multiplePlot = ((MultiplePiePlot)chart.getPlot());
            final JFreeChart pieChart = multiplePlot.getPieChart();
            final PiePlot plot = (PiePlot)pieChart.getPlot();
            // Without a legend, the slice labels are switched off as well.
            if(!legend) {
                plot.setLabelGenerator(null);
            }
            for (ColoredLabel ls : getSeries()) {
                
            }
        }
    }

    @Override
    public ResultData getResultData() {
        return resultModel != null ? resultModel.getResultData(xAxis, yAxis, "", series, groups, filter) : null;
    }

    
    /**
     * Reuses the given dataset after clearing it, so a chart already built on it updates in place.
     */
    public DefaultCategoryDataset getDataset(DefaultCategoryDataset dataset, ResultData data, Object group) {
        if(dataset != null)
            dataset.clear();
        else 
            dataset = new DefaultCategoryDataset();
        setCount(0);
        
        if(data != null) {
            int count = 0;
            for (Object p : data.series()) {
                Object[] val = data.getO(0, p, group);
                // Example: a series whose values are a, a, b gives a slice a of 2 and a slice b of
                // 1, and adds 3 to the count.
                Object[] unique = ResultData.getUniqueObject(val);
                for (Object v : unique) {
                    Object[] sub = ResultData.getSubData(v, val);
                    count += sub.length;
                    // When a series has a single distinct value the row key is the empty string,
                    // so its pie shows one unnamed slice.
                    dataset.setValue(sub.length, unique.length > 1 ? v.toString() : "", data.getSeriesHeading(p));
                }
            }
            setCount(count);
        }
        return dataset;
    }
}
