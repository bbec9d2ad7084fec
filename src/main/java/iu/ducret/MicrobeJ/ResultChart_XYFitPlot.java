/*
 * Draws a scatter plot of two measured columns per series and overlays, for each series, a curve
 * fitted with ImageJ's CurveFitter, plus a table of the fit parameters. set reads the fit choice,
 * the fit ranges and the display flags. getChart calls getDataSet, which fills a FitDataset
 * holding the point and curve collections, their two renderers, the object behind each point and
 * the table model. Chart series, table row and object list share one index, so a click on a point
 * (chartMouseClicked) and a row selection in the table (FitDataset.valueChanged) can each
 * highlight the other. updateSeriesColor and the table listener repaint the same renderers that
 * getChart installs.
 */
package iu.ducret.MicrobeJ;

import ij.IJ;
import ij.measure.CurveFitter;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Plot XY Scatter with curve fit
 */
public class ResultChart_XYFitPlot extends ResultChart_XYScatterPlot implements Serializable{

    /**
     * Same layout as the parent's FIELDS, with only the first slot naming this chart.
     */
    public static String[] FIELDS = new String[]{"XYFitPlot", "X Axis", "Y Axis", "", "Series", "Grid", "Criteria"};
    private static final long serialVersionUID = 1L;    
    /**
     * Menu names of the fits; position k here pairs with FIT_INDEX[k], so both arrays must keep
     * the same length (22) and order.
     */
    public static final String[] FIT_NAME = new String[]{"Linear", "Polynomial 2", "Polynomial 3", "Polynomial 4", "Polynomial 5", "Polynomial 6", "Polynomial 7", "Polynomial 8", "Exponential", "Exp Recovery", "Exp Regression", "Exp with Offset", "Gamma Variate", "Gaussian","Gaussian noOffset","log","log2","Power","Power Regression","Robbard","Robbard2","Inv Robbard"};
    /**
     * Fit type passed to CurveFitter.doFit for each FIT_NAME position; the order differs from the
     * menu order, so the field fit indexes this array and is never passed to doFit directly.
     */
    public static final int[] FIT_INDEX = new int[]{0, 1, 2, 3, 17, 18, 19, 20, 4, 13, 15, 11, 8, 12, 21,6,9,5,16,7,10,14};

    /**
     * Hides the parent's dataset field with a FitDataset; it is rebuilt by getChart rather than
     * serialized, and stays null until the first chart is drawn, which getDataTable checks.
     */
    public transient FitDataset dataset;
    public int fit;
    /**
     * Inclusive bounds a point must fall within to take part in the fit; points outside them are
     * still plotted.
     */
    public Range xRange, yRange;
    public boolean displayRawdata, displayFit;

    public ResultChart_XYFitPlot(Property parameters) {
        this(null, parameters);
    }

    public ResultChart_XYFitPlot(Result result, Property parameters) {
        super(result, parameters);
    }

    /**
     * Set parameters from property
     */
    @Override
    public void set(Property parameters) {
        // The position in FIT_NAME; FIT_INDEX maps it to the fit type passed to CurveFitter.doFit.
        fit = parameters.getI("FIT", 0);
        // With the defaults 0 to Double.MAX_VALUE, any point with a negative x or y is drawn but
        // left out of the fit unless a range is set.
        xRange = parameters.getRange("XRANGE_MIN", "XRANGE_MAX", 0, Double.MAX_VALUE);
        yRange = parameters.getRange("YRANGE_MIN", "YRANGE_MAX", 0, Double.MAX_VALUE);
        displayRawdata = parameters.getB("DISPLAY_DATA", true);
        displayFit = parameters.getB("DISPLAY_FIT", true);
        super.set(parameters);
    }

    /**
     * Duplicate a chart
     */
    @Override
    public ResultChart duplicate() {
        // The copy starts with no dataset and builds its own on its first getChart.
        return new ResultChart_XYFitPlot(getResult(), getParameters());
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
        // In multi-chart mode each call gets a fresh FitDataset; otherwise the previous one is
        // cleared and refilled, keeping its renderers, table and cached colors.
        dataset = getDataSet(multiChart ? null : dataset, resultData, group);
        JFreeChart chart = ChartFactory.createScatterPlot(title, getLabelAxis(0), getLabelAxis(1), dataset.value, orientation, true, true, false);
        XYPlot plot = chart.getXYPlot();
        // Fitted curves go in plot dataset 1 and use the points' y axis, so both layers share one
        // scale.
        plot.setDataset(1, dataset.fit);
        plot.mapDatasetToRangeAxis(1, 0);
        // Called after getDataSet so the number of colors matches the number of series just added.
        Color[] colors = dataset.getColors(this.color);
        for (int i = 0; i < colors.length; i++) {
            dataset.valueRenderer.setSeriesPaint(i, colors[i]);
            dataset.valueRenderer.setSeriesShapesFilled(i, true);
            dataset.valueRenderer.setSeriesLinesVisible(i, false);
            // Raw points draw shapes only and fitted curves lines only; the two display flags
            // switch each layer off independently.
            dataset.valueRenderer.setSeriesShapesVisible(i, displayRawdata);
            dataset.fitRenderer.setSeriesPaint(i, colors[i]);
            dataset.fitRenderer.setSeriesShapesFilled(i, false);
            dataset.fitRenderer.setSeriesLinesVisible(i, displayFit);
            dataset.fitRenderer.setSeriesShapesVisible(i, false);
        }
        // These renderer objects are the ones later repainted by FitDataset.valueChanged and
        // updateSeriesColor.
        plot.setRenderer(0, dataset.valueRenderer);
        plot.setRenderer(1, dataset.fitRenderer);
        plot.setBackgroundPaint(Color.white);
        return chart;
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
    public final FitDataset getDataSet(FitDataset dataset, ResultData resultData, Object group) {
        // i counts only series with data and is the row index of fitEquation, the chart series index
        // and the index of dataset.property.
        int i = 0, n = resultData.seriesCount();
        CurveFitter cf;
        double[][] xy;
        String[][] fitEquation = new String[n][];
        // Reusing the object keeps an existing JTable and its selection listener attached to the
        // same table model.
        if (dataset != null) {
            dataset.clear(n);
        } else {
            dataset = new FitDataset(n);
        }
        int count = 0;
        setCount(0);
        for (Object key : resultData.series()) {
            double[] x = resultData.getD(0, key, group);
            double[] y = resultData.getD(1, key, group);
            Object[] objects = resultData.getP(key, group);
            String keyString = resultData.getSeriesHeading(key);
            // A series with no rows gets no chart series, no table row and no object list, and
            // does not advance i.
            if (x.length > 0) {
                // Auto-sort is off so item index j in the chart matches the order objects were
                // added to property, which the click handler relies on.
                XYSeries series = new XYSeries(keyString, false);
                for (int j = 0; j < x.length; j++) {
                    // Points with a NaN coordinate are skipped entirely; the rest are plotted and
                    // their object recorded, whether or not they lie inside the fit range.
                    if (!Double.isNaN(x[j]) && !Double.isNaN(y[j])) {
                        series.add(x[j], y[j]);
                        dataset.property.addObject(i, objects[j]);
                        if (x[j] >= xRange.min && x[j] <= xRange.max && y[j] >= yRange.min && y[j] <= yRange.max) {
                            
                        } else { // remove value from fit
                            // The point was already added to the plotted series, so overwriting x
                            // and y with NaN only drops it from the arrays handed to the fit.
                            x[j] = Double.NaN;
                            y[j] = Double.NaN;
                        }
                        // This count, later passed to setCount, includes points excluded from the
                        // fit.
                        count++;
                    }
                }
                xy = Result.removeEmptyRows(x, y);
                cf = new CurveFitter(xy[0], xy[1]);
                cf.doFit(FIT_INDEX[fit]);
                double[] params = cf.getParams();
                XYSeries fitSeries = new XYSeries("", false);
                // The curve is sampled at step+1 = 21 evenly spaced x values over the fitted x
                // span; e.g. min 2 and max 12 give dif 0.5 and X = 2, 2.5, ..., 12, so the curve
                // does not reach past the fitted points.
                double min = Geometry.min(xy[0]), max = Geometry.max(xy[0]), step = 20;
                double dif = (max - min) / step;
                for (int j = 0; j <= step; j++) {
                    double X = min + j * dif;
                    double Y = cf.f(params, X);
                    fitSeries.add(X, Y);
                }
                // Each table row has np+5 cells: series name, formula, formula with values, the np
                // parameters, r² and goodness; np 2 gives 7 cells.
                int np = cf.getNumParams();
                String equation = getFullFormula(cf);
                fitEquation[i] = new String[np + 5];
                Arrays.fill(fitEquation[i], "");
                // With a single series the row is labelled "all" instead of by its key.
                fitEquation[i][0] = n > 1 ? Property.toString(key) : "all";
                fitEquation[i][1] = cf.getFormula();
                fitEquation[i][2] = equation;
                for (int j = 0; j < np; j++) {
                    fitEquation[i][j + 3] = Property.toString(params[j]);
                }
                fitEquation[i][np + 3] = Property.toString(cf.getRSquared());
                fitEquation[i][np + 4] = Property.toString(cf.getFitGoodness());
                i++;
                // Points and curve get the same key so each legend entry carries the equation;
                // updateSeriesColor lets only one of the two appear in the legend.
                if (keyString.isEmpty() || "null".equals(keyString)) {
                    series.setKey(equation);
                    fitSeries.setKey(equation);
                } else {
                    series.setKey(keyString + " (" + equation + ")");
                    fitSeries.setKey(keyString + " (" + equation + ")");
                }
                dataset.value.addSeries(series);
                dataset.fit.addSeries(fitSeries);
            }
        }
        setCount(count);
        // Drops the trailing null rows left by series without data, so the model holds one row per
        // chart series.
        fitEquation = Arrays.copyOf(fitEquation, i);
        String[] head;
        if (fitEquation.length > 0) {
            // The header is sized from the last row; for np 3 that row has 8 cells, the loop fills
            // head[3..5] with a, b, c, and head[6] and head[7] get r2 and goodness.
            head = new String[fitEquation[fitEquation.length - 1].length];
            head[0] = n > 1 ? this.series : "serie";
            head[1] = "equation";
            head[2] = "formula";
            char p = 'a';
            for (int j = 3; j <= head.length - 3; j++) {
                head[j] = "" + p;
                p++;
            }
            head[head.length - 2] = "r2";
            head[head.length - 1] = "goodness";
        } else {
            // With no fitted series the table gets no columns and no rows.
            head = new String[]{};
        }
        dataset.setDataModel(fitEquation, head);
        return dataset;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent evt) {
        MouseEvent e = evt.getTrigger();
        // Double clicks fall through untouched.
        if (e.getClickCount() == 1) { // Single click
            e.consume();
            ChartEntity ce = evt.getEntity();
            ResultModel rm = getResultModel();
            if (rm != null) {
                if (ce instanceof XYItemEntity) {
                    XYItemEntity xye = (XYItemEntity) ce;
                    int i = xye.getSeriesIndex();
                    int j = xye.getItem();
                    // Only the raw points have objects; a click on a fitted curve selects nothing.
                    if (dataset != null && xye.getDataset() == evt.getChart().getXYPlot().getDataset()) {
                        // Ctrl adds the clicked point's object to the current selection, Shift
                        // selects every object of its series, and a plain click replaces the
                        // selection with that one point; each case then highlights table row i,
                        // which is the same series.
                        if (e.isControlDown()) {
                            rm.selectItem(dataset.property.getObjects(i, j), true);
                        } else if (e.isShiftDown()) {
                            dataset.clearTableSelection();
                            rm.selectItem(dataset.property.getObjects(i));
                        } else {
                            dataset.clearTableSelection();
                            rm.selectItem(dataset.property.getObjects(i, j));
                        }
                        dataset.addTableSelection(i);
                    }
                } else {
                    // A click outside any item clears both the model selection and the table
                    // selection.
                    rm.selectItem(new Object[0]);
                    dataset.clearTableSelection();
                }
            }
        }
    }

    /**
     * Get the regression formula by replacing {a,b...} by equation parameters
     */
    public String getFullFormula(CurveFitter cf) {
        String full = cf.getFormula();
        double[] a = cf.getParams();
        char p = 'a';
        // Parameters replace the letters a, b, c... in order, so parameter k takes the k-th letter
        // counted from 'a'.
        for (int i = 0; i < a.length; i++) {
            full = full.replace("" + p, IJ.d2s(a[i]));
            p++;
        }
        // A negative parameter after a minus sign yields "--", which is turned into "+"; e.g.
        // "a-b" with a=2 and b=-1.5 becomes "2.00--1.50" and then "2.00+1.50".
        return (full + " r\u00B2=" + IJ.d2s(cf.getRSquared())).replace("--", "+");
    }

    @Override
    public void updateSeriesColor(JFreeChart chart) {
        if (chart != null) {
            XYPlot plot = chart.getXYPlot();
            // Renderer 0 draws the points and renderer 1 the curves, as installed by getChart;
            // colors get alpha 200 of 255.
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer(0);
            for (ColoredLabel item : getSeries()) {
                Color c = item.getColor();
                Color color = new Color(c.getRed(), c.getGreen(), c.getBlue(), 200);
                renderer.setSeriesPaint(item.getIndex(), color);
                renderer.setSeriesShapesFilled(item.getIndex(), isActive("Filled"));
                renderer.setSeriesLinesVisible(item.getIndex(), false);
                // A series made inactive in the series list loses both its points and its curve.
                renderer.setSeriesShapesVisible(item.getIndex(), displayRawdata && item.isActive());
                renderer.setSeriesVisibleInLegend(item.getIndex(), displayRawdata && item.isActive());
            }
            XYLineAndShapeRenderer rendererFit = (XYLineAndShapeRenderer) plot.getRenderer(1);
            for (ColoredLabel item : getSeries()) {
                Color c = item.getColor();
                Color color = new Color(c.getRed(), c.getGreen(), c.getBlue(), 200);
                rendererFit.setSeriesPaint(item.getIndex(), color);
                rendererFit.setSeriesShapesFilled(item.getIndex(), false);
                rendererFit.setSeriesLinesVisible(item.getIndex(), displayFit && item.isActive());
                rendererFit.setSeriesShapesVisible(item.getIndex(), false);
                // The curve's legend entry appears only when raw points are hidden, so a series
                // with both layers shown is listed once, since both share the same key.
                rendererFit.setSeriesVisibleInLegend(item.getIndex(), !displayRawdata);                
            }
        }
    }

    /**
     * Holds everything one fitted chart needs; chart series i, table row i and property series i
     * all refer to the same series, and the table's selection listener repaints the shared
     * renderers.
     */
    public class FitDataset implements ListSelectionListener {

        public XYSeriesCollection value;
        public XYSeriesCollection fit;
        public XYLineAndShapeRenderer valueRenderer;
        public XYLineAndShapeRenderer fitRenderer;
        public DefaultTableModel datamodel;
        public XYProperty property;
        public JTable table;
        public Color[] colors;
        /**
         * Set at construction only; clear does not update it.
         */
        public int seriesCount;

        public FitDataset(int seriesCount) {
            this.seriesCount = seriesCount;
            this.value = new XYSeriesCollection();
            this.fit = new XYSeriesCollection();
            this.datamodel = new DefaultTableModel();
            this.property = new XYProperty(this.seriesCount);
            this.valueRenderer = new XYLineAndShapeRenderer();
            this.fitRenderer = new XYLineAndShapeRenderer();
        }

        /**
         * Renderers, table, table model and cached colors are kept so an open table and chart keep
         * working; only the series and per-point objects are reset.
         */
        public void clear(int seriesCount) {
            this.value.removeAllSeries();
            this.fit.removeAllSeries();
            this.property = new XYProperty(seriesCount);
        }

        public void setDataModel(String[][] data, String[] head) {
            // Replaces rows and columns inside the same model object the JTable is built on, so an
            // existing table refreshes.
            this.datamodel.setDataVector(data, head);
        }

        public JTable getTable() {
            if (table == null) {
                // Created lazily once and registered as its own selection listener;
                // clearTableSelection and addTableSelection do nothing before this.
                table = new MicrobeJTable(datamodel);
                table.getSelectionModel().addListSelectionListener(this);
            }
            return table;
        }

        public void clearTableSelection() {
            if (table != null) {
                table.clearSelection();
            }
        }

        public void addTableSelection(int i) {
            if (table != null) {
                table.addRowSelectionInterval(i, i);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent lse) {
            // Waits for the selection to settle, resets every series to its stored color, then
            // paints each selected row's series red in both layers; relies on getColors having
            // filled colors first.
            if (!lse.getValueIsAdjusting()) {
                for (int i = 0; i < colors.length; i++) {
                    valueRenderer.setSeriesPaint(i, colors[i]);
                    fitRenderer.setSeriesPaint(i, colors[i]);
                }
                int[] index = table.getSelectedRows();
                for (int i : index) {
                    valueRenderer.setSeriesPaint(i, Color.RED);
                    fitRenderer.setSeriesPaint(i, Color.RED);
                }
            }
        }

        public Color[] getColors(int colorMode) {
            int s = value != null ? value.getSeriesCount() : 0;
            // Cached colors are kept while the series count is unchanged, so clearing a selection
            // restores the same colors.
            colors = (colors != null && s == colors.length) ? colors : ResultChart.getColors(colorMode, s);
            return colors;
        }
    }

    @Override
    public JTable getDataTable() {
        return dataset != null ? dataset.getTable() : null;
    }

    @Override
    public final String getTitle() {
        // Builds e.g. "Fit.Linear(X;Y)" for fit 0 with an empty cAxis and no series, group or
        // filter; cAxis is removed from both axis names and shown without its last character.
        StringBuilder sb = new StringBuilder();
        sb.append("Fit.");
        sb.append(FIT_NAME[fit]);
        if (!cAxis.isEmpty()) {
            sb.append(".");
            sb.append(cAxis.substring(0, cAxis.length()-1));
        }
        String x = xAxis.replace(cAxis, "");
        String y = yAxis.replace(cAxis, "");
        sb.append("(");
        sb.append(x);
        sb.append(";");
        sb.append(y);
        sb.append(")");
        // The placeholder "*none*" counts as empty, so series "*none*", groups "G" and no filter
        // give the suffix "[none;G]".
        String serie = this.series.replace("*none*", "");
        String group = this.groups.replace("*none*", "");
        if (!serie.isEmpty() || !group.isEmpty() || !filter.isEmpty()) {
            sb.append("[");
            sb.append(!serie.isEmpty() ? serie : "none");
            sb.append(";");
            sb.append(!group.isEmpty() ? group : "none");
            if (!filter.isEmpty()) {
                sb.append(";");
                sb.append(filter);
            }
            sb.append("]");
        }
        return sb.toString();
    }    
    
    @Override
    public String[][] getEditModel() {
        // Twelve label/value rows; setEditModel reads the edited values back by the same row
        // positions, so the two orders must stay in step.
        String[][] table = new String[12][2];
        table[0][0] = "Fit";
        table[1][0] = "X axis";
        table[2][0] = "Y axis";
        table[3][0] = "Series";
        table[4][0] = "Groups";
        table[5][0] = "Filter";
        table[6][0] = "Color";
        table[7][0] = "Legend";
        table[8][0] = "Display shape";
        table[9][0] = "Display fit";
        table[10][0] = "Range X";
        table[11][0] = "Range Y";
        table[0][1] = toString(fit);
        table[1][1] = xAxis;
        table[2][1] = yAxis;
        table[3][1] = series;
        table[4][1] = groups;
        table[5][1] = filter;
        table[6][1] = toString(color);
        table[7][1] = toString(legend);
        table[8][1] = toString(displayRawdata);
        table[9][1] = toString(displayFit);
        table[10][1] = xRange.toString();
        table[11][1] = yRange.toString();
        return table;
    }

    @Override
    public void setEditModel(String[] editModel) {
        // editModel[k] is the value from row k of getEditModel.
        parameters.set("FIT", editModel[0]);
        parameters.set("X_AXIS", editModel[1]);
        parameters.set("Y_AXIS", editModel[2]);
        parameters.set("SERIE", editModel[3]);
        parameters.set("GROUP", editModel[4]);
        parameters.set("FILTER", editModel[5]);
        parameters.set("COLOR", editModel[6]);
        parameters.set("LEGEND", toBoolean(editModel[7]));
        parameters.set("DISPLAY_DATA", toBoolean(editModel[8]));
        parameters.set("DISPLAY_FIT", toBoolean(editModel[9]));
        // Range rows are written back through setRange, then set re-reads all parameters so the
        // fields match the edit.
        parameters.setRange("XRANGE_MIN", "XRANGE_MAX", editModel[10]); 
        parameters.setRange("YRANGE_MIN", "YRANGE_MAX", editModel[11]);        
        set(parameters);
    }

}
