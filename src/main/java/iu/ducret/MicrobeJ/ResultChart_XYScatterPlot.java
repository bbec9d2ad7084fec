/*
 * Draws the measured x and y columns of each series as a scatter or line chart and lets a click on
 * a point select the objects behind it. getChart fills an XYSeriesCollection through getDataset,
 * which also records in property the object behind each plotted point by series and item index;
 * chartMouseClicked reads those objects back. updateSeriesColor applies per-series colors and
 * visibility, then calls setRange to shade the x and y intervals given in the options.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;

/**
 * Plot XY Scatter
 */
public class ResultChart_XYScatterPlot extends ResultChart implements Serializable {
    public static String[] FIELDS = {"XYScatterPlot", "X Axis", "Y Axis", "", "Series", "Grid", "Criteria"};
    public static String[] CHECKBOXES = {"Shape", "Line", "", "Filled", "", ""};
    /**
     * Defaults pair by position with CHECKBOXES: Shape on, Line off, Filled off.
     */
    public static boolean[] CHECKBOXES_DEFAULT = {true, false, true, false, false, false};
    public static String[] OPTIONS = {"","","","","X layer","Y layer"};
    private static final long serialVersionUID = 1L;
    /**
     * Rebuilt on each getChart instead of being serialized.
     */
    public transient XYSeriesCollection dataset;
    public transient JFreeChart chart;
    /**
     * Objects behind the plotted points, indexed by series and item in the same order as dataset.
     */
    protected transient XYProperty property;

    public ResultChart_XYScatterPlot(Property parameters) {
        super(null, parameters);
    }

    public ResultChart_XYScatterPlot(Result result, Property parameters) {
        super(result, parameters);
    }

    /**
     * Duplicate a chart
     */
    @Override
    public ResultChart duplicate() {
        return new ResultChart_XYScatterPlot(getResult(), getParameters());
    }

    /**
     * Get jFreeChart from ResultData
     *
     * @param resultData to plot
     * @param group group of the rows to plot
     * @return jFreeChart
     */
    @Override
    public JFreeChart getChart(ResultData resultData, Object group) {
        // Outside multi-chart mode the same collection is emptied and refilled.
        dataset = getDataset(multiChart ? null : dataset, resultData, group);
        // Outside multi-chart mode the chart is built once and then follows its refilled dataset,
        // so the Line option only takes effect when the chart is first created.
        if (chart == null || multiChart) {
            if (isActive("Line")) {
                chart = ChartFactory.createXYLineChart(title, getLabelAxis(0), getLabelAxis(1), dataset, orientation, true, true, false);
            } else {
                chart = ChartFactory.createScatterPlot(title, getLabelAxis(0), getLabelAxis(1), dataset, orientation, true, true, false);
            }
        }
        return chart;
    }

    @Override
    public void updateSeriesColor(JFreeChart chart) {
        if (chart != null) {
            XYPlot plot = chart.getXYPlot();
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
            // Base shape visibility follows Shape; each series then overrides it and hides its
            // shapes when inactive.
            renderer.setBaseShapesVisible(isActive("Shape"));
            for (ColoredLabel item : getSeries()) {
                Color c = item.getColor();
                Color color = new Color(c.getRed(), c.getGreen(), c.getBlue(), 200);
                renderer.setSeriesPaint(item.getIndex(), color);
                renderer.setSeriesShapesFilled(item.getIndex(), isActive("Filled"));
                renderer.setSeriesLinesVisible(item.getIndex(), isActive("Line") && item.isActive());
                renderer.setSeriesShapesVisible(item.getIndex(), isActive("Shape") && item.isActive());
                renderer.setSeriesVisibleInLegend(item.getIndex(), item.isActive());
            }
            // Interval markers are redrawn each time series colors update, in RANGE_COLOR or light
            // gray.
            setRange(plot, getColor("RANGE_COLOR", Color.LIGHT_GRAY));
        }
    }
    
    /**
     * Shades x intervals from option OPTION_5A and y intervals from OPTION_5B, each a
     * ";"-separated list where every entry is parsed by Range.
     */
    public void setRange(XYPlot plot, Color color){
        String rangeX = getOption("OPTION_5A", "");
        // Old markers are cleared first so repeated calls replace the bands rather than stack
        // them.
        plot.clearDomainMarkers();
        // Alpha 128 keeps the bands half transparent, and they go on the background layer behind
        // the data.
        Color alpha = new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
        if (rangeX.length() > 0){ 
            String[] splitRangeX = rangeX.split(";");
            for (String range : splitRangeX) {
                Range r = new Range(range);
                // add a new interval marker
                IntervalMarker marker = new IntervalMarker(r.min, r.max);
                marker.setLabelAnchor(RectangleAnchor.LEFT);            
                marker.setPaint(alpha);
                plot.addDomainMarker(marker, Layer.BACKGROUND);
            }
        }
        String rangeY = getOption("OPTION_5B", "");
        plot.clearRangeMarkers();
        if (rangeY.length() > 0){
            String[] splitRangeY = rangeY.split(";");
            for (String range : splitRangeY) {                
                Range r = new Range(range);
                // add a new interval marker
                IntervalMarker marker = new IntervalMarker(r.min, r.max);
                marker.setLabelAnchor(RectangleAnchor.LEFT);            
                marker.setPaint(alpha);
                plot.addRangeMarker(marker, Layer.BACKGROUND);
            }
        }
    }

    /**
     * Get raw data from measure parameters
     *
     * @return raw data
     */
    @Override
    public ResultData getResultData() {
        return resultModel != null ? resultModel.getResultData(xAxis, yAxis, "", series, groups, filter) : null;
    }

    /**
     * Get Dataset from ResultData
     *
     * @return xyDataSet
     */
    public XYSeriesCollection getDataset(XYSeriesCollection dataset, ResultData resultData, Object group) {
        // Reusing the collection keeps an existing chart bound to it.
        if (dataset != null) {
            dataset.removeAllSeries();
        } else {
            dataset = new XYSeriesCollection();
        }
        int iSeries = 0;
        int count = 0;
        setCount(0);
        if (resultData != null) {
            // A fresh object list per call, sized to the number of series.
            property = new XYProperty(resultData.seriesCount());
            for (Object key : resultData.series()) {
                // Auto-sort is off so item index j matches the order objects were added, which the
                // click handler uses.
                XYSeries serie = new XYSeries(resultData.getSeriesHeading(key), false);
                Object[] x = resultData.getO(0, key, group);
                Object[] y = resultData.getO(1, key, group);
                Object[] objects = resultData.getP(key, group);
                for (int j = 0; j < x.length; j++) {
                    // Rows with a null x or y are neither plotted nor recorded, keeping item and
                    // object indexes aligned.
                    if (x[j] != null && y[j] != null) {
                        count++;
                        serie.add(Property.toDouble(x[j]), Property.toDouble(y[j]));
                        property.addObject(iSeries, objects[j]);
                    }
                }
                // Every series is added, even with no points, so iSeries matches the order in
                // which resultData lists its series.
                dataset.addSeries(serie);
                iSeries++;
            }
            setCount(count);
        }
        return dataset;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent evt) {
        MouseEvent e = evt.getTrigger();
        if (e.getClickCount() == 1) { // Single click
            e.consume();
            ChartEntity ce = evt.getEntity();
            ResultModel rm = getResultModel();
            if (rm != null) {
                if (ce instanceof XYItemEntity) {
                    XYItemEntity xye = (XYItemEntity) ce;
                    int i = xye.getSeriesIndex();
                    int j = xye.getItem();
                    if (property != null) {
                        // Ctrl adds the point to the selection, Shift selects all objects of its
                        // series, and a plain click selects just that point.
                        if (e.isControlDown()) {
                            rm.selectItem(property.getObjects(i, j), true);
                        } else if (e.isShiftDown()) {
                            rm.selectItem(property.getObjects(i));
                        } else {
                            rm.selectItem(property.getObjects(i, j));
                        }
                    }
                } else {
                    // A click off any item clears the selection.
                    rm.selectItem(new Object[0]);
                }
            }
        }        
    }
}
