/*
 * Plots points in a fixed frame centered on the origin, and when Contour is on it draws a cell
 * outline and two axis lines behind them. It uses the dataset and chart fields inherited from the
 * scatter plot chart. Without multiChart the chart is built once and later calls only refresh the
 * dataset, so the axis ranges and annotations follow the checkbox states at that first build.
 */
package iu.ducret.MicrobeJ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.ui.Layer;

public class ResultChart_XYCellPlot extends ResultChart_XYScatterPlot implements Serializable {
    public static String[] FIELDS = {"XYCellPlot", "X Axis", "Y Axis", "", "Series", "Grid", "Criteria"};
    public static String[] CHECKBOXES = {"Contour", "Shape", "Line", "Horizontal", "Filled", ""};
    public static boolean[] CHECKBOXES_DEFAULT = {true, true, false, false, false, false};
    
    public ResultChart_XYCellPlot(Property parameters) {
        this(null, parameters);
    }
    
    public ResultChart_XYCellPlot(Result result, Property parameters) {
        super(result, parameters);
    }
    
    @Override
    public ResultChart duplicate() {
        return new ResultChart_XYCellPlot(getResult(), getParameters());
    }
    
    @Override
    public JFreeChart getChart(ResultData data, Object group) {
        // Passing null under multiChart gives each chart its own dataset.
        dataset = getDataset(multiChart ? null : dataset, data, group);
        if (this.chart == null || multiChart) {
            this.chart = ChartFactory.createScatterPlot(title, getLabelAxis(0), getLabelAxis(1), dataset, orientation, true, true, false);
            final XYPlot xyPlot = chart.getXYPlot();
            final XYLineAndShapeRenderer renderer = ((XYLineAndShapeRenderer) xyPlot.getRenderer());
            renderer.setBaseShapesVisible(true);
            final boolean horizontal = isActive("Horizontal");
            // Horizontal uses a square frame from -1.5 to 1.5. Otherwise the x range doubles to -3
            // to 3, while y stays at -1.5 to 1.5.
            if (horizontal) {
                xyPlot.getDomainAxis().setRange(-1.5, 1.5);
                xyPlot.getRangeAxis().setRange(-1.5, 1.5);
            } else {
                xyPlot.getDomainAxis().setRange(-3.0, 3.0);
                xyPlot.getRangeAxis().setRange(-1.5, 1.5);
            }
            
            if (isActive("Contour")) {
                final XYPolygonAnnotation polygonAnnotation = new XYPolygonAnnotation(getCellPolygon(2, 2, horizontal), new BasicStroke(0.5f), Color.lightGray, null);
                // Each two-point polygon draws a single line from -1 to 1, along the x axis here
                // and along the y axis next. On the background layer, these lines sit beneath the
                // data points.
                final XYPolygonAnnotation xAxisLine = new XYPolygonAnnotation(new double[]{-1, 0, 1, 0}, new BasicStroke(0.5f), Color.lightGray, null);
                final XYPolygonAnnotation yAxisLine = new XYPolygonAnnotation(new double[]{0, -1, 0, 1}, new BasicStroke(0.5f), Color.lightGray, null);
                renderer.addAnnotation(polygonAnnotation, Layer.BACKGROUND);
                renderer.addAnnotation(xAxisLine, Layer.BACKGROUND);
                renderer.addAnnotation(yAxisLine, Layer.BACKGROUND);
            }
        }
        return chart;
    }
}
