/*
 * Plots longitudinal position against length, with the y range set on each side to half the
 * largest length, rounded up. When Contour is on, it also draws two boundary lines, y = x/2 and y
 * = -x/2, and a zero line behind the points. Like its parent scatter plot, it builds the chart
 * once and afterwards only refreshes the dataset unless multiChart is set. As a result, the ranges
 * and lines come from the data present at that build.
 */
package iu.ducret.MicrobeJ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class ResultChart_XYCellSizePlot extends ResultChart_XYScatterPlot implements Serializable {
    public static String[] FIELDS = {"XYCellSizePlot", "X Axis", "Y Axis", "", "Series", "Grid", "Criteria"};
    public static String[] CHECKBOXES = {"Shape", "Line", "", "Filled", "Contour", "", ""};
    public static boolean[] CHECKBOXES_DEFAULT = {true, false, false, false, true, false};
    
    public ResultChart_XYCellSizePlot(Property parameters) {
        this(null, parameters);
    }
    
    public ResultChart_XYCellSizePlot(Result result, Property parameters) {
        super(result, parameters);
    }
    
    @Override
    public ResultChart duplicate() {
        return new ResultChart_XYCellSizePlot(getResult(), getParameters());
    }
    
    @Override
    public JFreeChart getChart(ResultData data, Object group) {
        dataset = getDataset(multiChart ? null : dataset, data, group);
        if (this.chart == null || multiChart) {
            this.chart =
            ChartFactory.createScatterPlot(title, "Length", "Longitudinal Position", dataset, orientation, true, true, false);
            final XYPlot xyPlot = chart.getXYPlot();
            // The bounds exclude the interval part of the data, so they are the smallest and
            // largest x values plotted.
            final double min = dataset.getDomainLowerBound(false);
            final double max = dataset.getDomainUpperBound(false);
            // Example: a largest length of 5.3 gives a bound of 3, so the y range is -3 to 3.
            final double bound = Math.ceil(max / 2);
            xyPlot.getRangeAxis().setRange(-bound, bound);
            if (isActive("Contour")) {
                final XYSeriesCollection contourDataset = new XYSeriesCollection();
                // Autosort is off, so the points stay in the order added; each line runs from min
                // to max at half of x, above zero here and below zero in the next series.
                XYSeries line = new XYSeries("up", false);
                line.add(min, min / 2.0);
                line.add(max, max / 2.0);
                contourDataset.addSeries(line);
                line = new XYSeries("down", false);
                line.add(min, -min / 2.0);
                line.add(max, -max / 2.0);
                contourDataset.addSeries(line);
                // A second dataset with its own renderer keeps the contour lines out of the main
                // series styling, and mapping it to range axis 0 puts them on the same y scale as
                // the points.
                xyPlot.setDataset(1, contourDataset);
                xyPlot.mapDatasetToRangeAxis(1, 0);
                final XYLineAndShapeRenderer contourRenderer = new XYLineAndShapeRenderer();
                for (int i = 0; i < 2; i++) {
                    contourRenderer.setSeriesPaint(i, Color.DARK_GRAY);
                    contourRenderer.setSeriesShapesFilled(i, false);
                    contourRenderer.setSeriesLinesVisible(i, true);
                    contourRenderer.setSeriesShapesVisible(i, false);
                    // Hidden from the legend, so only the data series are listed there.
                    contourRenderer.setSeriesVisibleInLegend(i, false);
                }
                xyPlot.setRenderer(1, contourRenderer);
                
                XYLineAndShapeRenderer r = (XYLineAndShapeRenderer)xyPlot.getRenderer();
                r.setBaseShapesVisible(true);
                // Adds a gray zero line from x = 0 to ten times the largest length, on the
                // background layer beneath the points.
                final XYLineAnnotation lineAnnotation = new XYLineAnnotation(0, 0, max * 10, 0, new BasicStroke(0.5f), Color.gray);
                r.addAnnotation(lineAnnotation, Layer.BACKGROUND);
            }
        }
        return chart;
    }
}
