/*
 * Fits a chosen curve type to x/y values taken from a result model and shows each fit as a scatter
 * chart with its fitted curve above a table of fit parameters. set reads the settings and builds
 * the name, setDataModel fills two shared XY datasets (raw points and fitted curves) and the table
 * model, and the getPanel methods lay them out. When a group column is set, one child ResultFit is
 * built per group value and shown in a grid. Chart clicks and table row selections share the
 * property array, the colors palette and the series order, so table row, dataset series and
 * property row all use the same index.
 */
package iu.ducret.MicrobeJ;

import ij.measure.CurveFitter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;

/**
 * A result sub-panel that listens both to chart clicks and to selection changes in its own
 * parameter table.
 */
public class ResultFit extends ResultSubPanel implements Serializable, ChartMouseListener, ListSelectionListener {

	/**
	 * One row per fitted series; refreshed in place with setDataVector so a table already bound to
	 * it follows later updates.
	 */
	public transient DefaultTableModel dataModel;
	/**
	 * Built on the first setDataModel only; later calls refill dataset1 and dataset2 in place,
	 * which the chart keeps drawing from.
	 */
	public transient JFreeChart chart;
	/**
	 * Taken from the first chart built and set on every later one, so axis settings carry over to
	 * rebuilt charts.
	 */
	public org.jfree.chart.axis.Axis rangeAxis, domainAxis;
	/**
	 * One child per unique group value, or null when no group column is set.
	 */
	public transient ResultFit[] splitFit;
	/**
	 * property[s][i] is the object behind raw point i of plotted series s, in the same order the
	 * points were added to the chart.
	 */
	public transient Object[][] property;
	public int fit;
	public String xAxis, yAxis;
	/**
	 * Common prefix of xAxis and yAxis, removed from axis labels and the title.
	 */
	protected String cAxis;
	public String series, groups, filter;
	public int color;
	public boolean legend, displayRawdata, displayFit;
	private transient JTable table;
	/**
	 * Palette used when the chart was built; selectSeries restores series paints from it.
	 */
	private Color[] colors;
	private transient XYSeriesCollection dataset1, dataset2;
	/**
	 * Points outside these ranges are still plotted but left out of the fit.
	 */
	public Range xRange, yRange;
	public boolean rDisplay;
	private static final long serialVersionUID = 1L;
	public static final String[] FIT_NAME = { "Linear", "Polynomial 2", "Polynomial 3", "Polynomial 4", "Polynomial 5",
			"Polynomial 6", "Polynomial 7", "Polynomial 8", "Exponential", "Exp Recovery", "Exp Regression",
			"Exp with Offset", "Gamma Variate", "Gaussian", "Gaussian noOffset", "log", "log2", "Power",
			"Power Regression", "Robbard", "Robbard2", "Inv Robbard" };
	/**
	 * Parallel to FIT_NAME by position: the same index selects the display name and this index.
	 * getTitle uses the field fit directly, and doFit the fit type FIT_INDEX[fit].
	 */
	public static final int[] FIT_INDEX = { CurveFitter.STRAIGHT_LINE, CurveFitter.POLY2, CurveFitter.POLY3,
			CurveFitter.POLY4, CurveFitter.POLY5, CurveFitter.POLY6, CurveFitter.POLY7, CurveFitter.POLY8,
			CurveFitter.EXPONENTIAL, CurveFitter.EXP_RECOVERY, CurveFitter.EXP_REGRESSION, CurveFitter.EXP_WITH_OFFSET,
			CurveFitter.GAMMA_VARIATE, CurveFitter.GAUSSIAN, CurveFitter.GAUSSIAN_NOOFFSET, CurveFitter.LOG,
			CurveFitter.LOG2, CurveFitter.POWER, CurveFitter.POWER_REGRESSION, CurveFitter.RODBARD, CurveFitter.RODBARD2,
			CurveFitter.INV_RODBARD };

	public ResultFit(Property property) {
		this(null, property);
	}

	/**
	 * set reads the inherited parameters, so it must run after the superclass constructor.
	 */
	public ResultFit(Result result, Property property) {
		super(result, property);
		set(parameters);
	}

	/**
	 * cAxis is computed before getTitle, which reads it; both ranges default to 0 up to
	 * Double.MAX_VALUE, so by default a point with x = -1 is plotted but not fitted.
	 */
	public final void set(Property property) {
		this.fit = property.getI("FIT", 0);
		this.xAxis = property.getS("X_AXIS", "");
		this.yAxis = property.getS("Y_AXIS", "");
		this.series = property.getS("SERIE", "");
		this.groups = property.getS("GROUP", "");
		this.filter = property.getS("FILTER", "");
		this.xRange = property.getRange("XRANGE_MIN", "XRANGE_MAX", 0.0, Double.MAX_VALUE);
		this.yRange = property.getRange("YRANGE_MIN", "YRANGE_MAX", 0.0, Double.MAX_VALUE);
		this.legend = property.getB("LEGEND", false);
		this.displayRawdata = property.getB("DISPLAY_DATA", true);
		this.displayFit = property.getB("DISPLAY_FIT", true);
		this.color = property.getI("COLOR", 0);
		this.cAxis = getCommonAncestor(new String[] { xAxis, yAxis });
		this.setName(getTitle());
	}

	/**
	 * Example: fit 0, cAxis "A.", xAxis "A.len", yAxis "A.width", series "*none*", empty groups
	 * and filter gives "Fit.Linear.A(len;width)"; a filter alone adds "[none;none;filter]".
	 * replace removes every occurrence of cAxis, not only the leading one.
	 */
	public final String getTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append("Fit.");
		sb.append(FIT_NAME[fit]);
		if (!cAxis.isEmpty()) {
			sb.append(".");
			sb.append(cAxis.substring(0, cAxis.length() - 1));
		}
		String xTrim = xAxis.replace(cAxis, ""), yTrim = yAxis.replace(cAxis, "");
		sb.append("(");
		sb.append(xTrim);
		sb.append(";");
		sb.append(yTrim);
		sb.append(")");
		String seriesTrim = series.replace("*none*", "");
		String groupsTrim = groups.replace("*none*", "");
		if (!seriesTrim.isEmpty() || !groupsTrim.isEmpty() || !filter.isEmpty()) {
			sb.append("[");
			sb.append(!seriesTrim.isEmpty() ? seriesTrim : "none");
			sb.append(";");
			sb.append(!groupsTrim.isEmpty() ? groupsTrim : "none");
			if (!filter.isEmpty()) {
				sb.append(";");
				sb.append(filter);
			}
			sb.append("]");
		}
		return sb.toString();
	}

	@Override
	public ResultFit duplicate() {
		return new ResultFit(this.result, this.parameters);
	}

	@Override
	public boolean update() {
		if (isShowing()) {
			setDataModel();
			return true;
		}
		return false;
	}

	/**
	 * In the grouped branch only the children are rebuilt, each restricted to its group value and
	 * titled "label : value"; this instance's own model and chart are left as they were.
	 */
	public final void setDataModel() {
		if (groups.length() > 0) {
			Object[] groupsKey = resultModel.getUniqueValues(groups);
			splitFit = new ResultFit[groupsKey.length];
			for (int j = 0; j < groupsKey.length; j++) {
				splitFit[j] = this.duplicate();
				splitFit[j].setDataModel(groupsKey[j]);
				TextTitle textTitle = new TextTitle(ResultChart.getLabelAxis(groups) + " : " + groupsKey[j]);
				textTitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
				textTitle.setPaint(Color.black);
				splitFit[j].chart.setTitle(textTitle);
			}
		} else {
			splitFit = null;
			setDataModel(null);
		}
	}

	/**
	 * The key limits the values read from each series to one group value; null is the value passed
	 * by the ungrouped branch.
	 */
	public final void setDataModel(Object key) {
		ResultData data = resultModel.getResultData(xAxis, yAxis, "", series, groups, filter);
		int nSeries = data.seriesCount();
		String[][] array = new String[nSeries][]; // final array
		int arrayIndex = 0;
		// The collections are emptied rather than replaced so an existing chart keeps pointing at
		// them.
		if (dataset1 != null) {
			dataset1.removeAllSeries();
		} else {
			dataset1 = new XYSeriesCollection();
		}
		if (dataset2 != null) {
			dataset2.removeAllSeries();
		} else {
			dataset2 = new XYSeriesCollection();
		}
		// Sized for every series, but rows are filled only for series with data, so trailing
		// entries can stay null.
		property = new Object[data.seriesCount()][];
		for (Object serie : data.series()) {
			ArrayList<Object> obj = new ArrayList<Object>();
			double[] xO = data.getD(0, serie, key);
			double[] yO = data.getD(1, serie, key);
			Object[] pO = data.getP(serie, key);
			// A series with no values adds no dataset series, no table row and no property row,
			// keeping the indices of all three aligned.
			if (xO.length > 0) {
				// autoSort is false, so item indices follow insertion order and match the
				// positions in obj.
				XYSeries rawData = new XYSeries(data.getSeriesHeading(serie), false);
				for (int o = 0; o < xO.length; o++) {
					// Pairs where either value is NaN are neither plotted nor recorded, so point i
					// of rawData is always obj entry i.
					if (!Double.isNaN(xO[o]) && !Double.isNaN(yO[o])) {
						rawData.add(xO[o], yO[o]);
						obj.add(pO[o]);
						// The point was already plotted and recorded; only the arrays passed on to
						// the fit are marked.
						if (!(xO[o] >= xRange.min && xO[o] <= xRange.max && yO[o] >= yRange.min && yO[o] <= yRange.max)) {
							// exclude values out of ranges from the fit
							xO[o] = Double.NaN;
							yO[o] = Double.NaN;
						}
					}
				}
				dataset1.addSeries(rawData);
				property[arrayIndex] = obj.toArray(new Object[0]);
				double[][] nR = Result.removeEmptyRows(xO, yO);
				CurveFitter cF = new CurveFitter(nR[0], nR[1]);
				cF.doFit(FIT_INDEX[fit]);
				double[] p = cF.getParams();
				XYSeries fitData = new XYSeries(data.getSeriesHeading(serie), false);
				double min = Geometry.min(nR[0]);
				double max = Geometry.max(nR[0]);
				// 21 evenly spaced samples over the fitted x span: min 0 and max 10 give step 0.5
				// and x = 0, 0.5, ..., 10.
				double step = (max - min) / 20;
				for (int h = 0; h <= 20; h++) {
					double x = (min + h * step);
					double f = cF.f(p, x);
					fitData.add(x, f);
				}
				dataset2.addSeries(fitData);
				int pL = cF.getNumParams();
				// Row layout is series, formula, each parameter, r2, goodness; a straight line has
				// 2 parameters, giving 6 columns.
				array[arrayIndex] = new String[pL + 4];
				Arrays.fill(array[arrayIndex], "");
				// A single series is labelled "all".
				array[arrayIndex][0] = (nSeries > 1 ? Property.toString(serie) : "all");
				array[arrayIndex][1] = cF.getFormula();
				for (int h = 0; h < pL; h++) {
					array[arrayIndex][h + 2] = Property.toString(p[h]);
				}
				array[arrayIndex][pL + 2] = Property.toString(cF.getRSquared());
				array[arrayIndex][pL + 3] = Property.toString(cF.getFitGoodness());
				arrayIndex++;
			}
		} // data.series()
		// Drops the unused rows left by series without data.
		String[][] finalArray = Arrays.copyOf(array, arrayIndex);
		String[] head;
		if (finalArray.length > 0) {
			// The header width comes from the last row, with parameters lettered from a: 6 columns
			// give serie, equation, a, b, r2, goodness.
			head = new String[finalArray[finalArray.length - 1].length];
			head[0] = nSeries > 1 ? series : "serie";
			head[1] = "equation";
			char a = 'a';
			for (int h = 2; h <= (head.length - 3); h++) {
				head[h] = a + "";
				a++;
			}
			head[head.length - 2] = "r2";
			head[head.length - 1] = "goodness";
		} else {
			head = new String[0];
		}
		if (dataModel != null) {
			dataModel.setDataVector(finalArray, head);
		} else {
			dataModel = new DefaultTableModel(finalArray, head);
		}
		if (chart == null) {
			chart = getChart(dataset1, dataset2);
		}
	}

	@Override
	public JPanel getPanel() {
		return getPanel(525, 315);
	}

	@Override
	public JPanel getPanel(int width, int height) {
		// Rebuilds the data on every call, so each panel shows the current model.
		setDataModel();
		if (splitFit != null) {
			int size = splitFit.length;
			// Grid of floor(sqrt(n)) rows by ceil(n / rows) columns: 5 groups give 2 rows by 3
			// columns.
			double k = Math.floor(Math.sqrt(size));
			double p = Math.ceil(size / k);
			JPanel panel = new JPanel(new GridLayout((int) k, (int) p));
			for (int i = 0; i < size; i++) {
				panel.add(getFitPanel(splitFit[i].dataModel, splitFit[i].chart, width, height));
			}
			// A negative width leaves sizing to the layout manager.
			if (width >= 0) {
				panel.setSize((int) (width * p), (int) (height * k));
			}
			return panel;
		} else {
			return getFitPanel(dataModel, chart, width, height);
		}
	}

	public JPanel getFitPanel(final DefaultTableModel data, JFreeChart chart, int width, int height) {
		JPanel mainPanel = new JPanel(new BorderLayout());
		ChartPanel cP = new ChartPanel(chart);
		// The chart takes three quarters of the height and the table the rest: a height of 315
		// gives 236 and 79.
		int cHeight = (int) Math.round(height * 0.75);
		cP.setPreferredSize(new Dimension(width, cHeight));
		cP.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createEtchedBorder()));
		cP.addChartMouseListener(this);
		mainPanel.add(cP);
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setPreferredSize(new Dimension(height, height - cHeight));
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		// The field is replaced on each call, so in a grid it refers to the last table built.
		table = new MicrobeJTable(data);
		table.getSelectionModel().addListSelectionListener(this);
		tablePanel.add(new JScrollPane(table));
		mainPanel.add(tablePanel, BorderLayout.SOUTH);
		return mainPanel;
	}

	public JFreeChart getChart(final XYSeriesCollection dataset1, final XYSeriesCollection dataset2) {
		// Raw data is dataset 0 of the scatter plot; the fitted curves are added as dataset 1 and
		// drawn against the same range axis.
		JFreeChart chart = ChartFactory.createScatterPlot("",
				ResultChart.getLabelAxis(getLabelAxis(xAxis.replace(cAxis, ""))),
				ResultChart.getLabelAxis(getLabelAxis(yAxis.replace(cAxis, ""))), dataset1, PlotOrientation.VERTICAL,
				legend, true, false);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDataset(1, dataset2);
		plot.mapDatasetToRangeAxis(1, 0);
		// Raw points are drawn as filled shapes without lines, fitted curves as lines without
		// shapes, both in the same color per series index.
		XYLineAndShapeRenderer rawRenderer = new XYLineAndShapeRenderer();
		XYLineAndShapeRenderer fitRenderer = new XYLineAndShapeRenderer();
		colors = ResultChart.getColors(color, dataset1.getSeriesCount());
		for (int i = 0; i < colors.length; i++) {
			rawRenderer.setSeriesPaint(i, colors[i]);
			rawRenderer.setSeriesShapesFilled(i, true);
			rawRenderer.setSeriesLinesVisible(i, false);
			rawRenderer.setSeriesShapesVisible(i, displayRawdata);
			fitRenderer.setSeriesPaint(i, colors[i]);
			fitRenderer.setSeriesShapesFilled(i, false);
			fitRenderer.setSeriesLinesVisible(i, displayFit);
			fitRenderer.setSeriesShapesVisible(i, false);
		}
		plot.setRenderer(0, rawRenderer);
		plot.setRenderer(1, fitRenderer);
		plot.setForegroundAlpha(0.6f);
		plot.setBackgroundPaint(Color.white);
		if (domainAxis != null) {
			plot.setDomainAxis(0, (ValueAxis) domainAxis);
		} else {
			domainAxis = plot.getDomainAxis(0);
		}
		if (rangeAxis != null) {
			plot.setRangeAxis(0, (ValueAxis) rangeAxis);
		} else {
			rangeAxis = plot.getRangeAxis(0);
		}
		return chart;
	}

	@Override
	public String getType() {
		return "result_fit";
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		MouseEvent trigger = event.getTrigger();
		if (trigger.getClickCount() == 1) {
			trigger.consume();
			ChartEntity entity = event.getEntity();
			ResultModel r = getResultModel();
			if (r != null) {
				if (entity instanceof XYItemEntity) {
					XYItemEntity item = ((XYItemEntity) entity);
					int row = item.getSeriesIndex();
					int col = item.getItem();
					// Only items of the raw data have objects; a click on a fitted curve, whose
					// series and item indices need not match the raw-data property table, selects
					// nothing.
					if (item.getDataset() == dataset1 && property != null && row < property.length
							&& col < property[row].length && property[row][col] != null) {
						if (trigger.isControlDown()) { // add object to the
														// selection
							r.selectItem(new Object[] { property[row][col] }, true);
						} else if (trigger.isShiftDown()) {
							table.clearSelection();
							r.selectItem(property[row]); // select and display
															// a serie
						} else {
							table.clearSelection();
							r.selectItem(new Object[] { property[row][col] }); // normal
																				// selection
						}
						table.addRowSelectionInterval(row, row); // select
																	// element
																	// in table
					}
				} else {
					r.selectItem(new Object[] {}); // clear the selection
				}
			}
		}
	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Waits until the selection stops changing, so a drag highlights only once.
		if (!event.getValueIsAdjusting()) {
			selectSeries(table.getSelectedRows());
		}
	}

	/**
	 * Table row indices are used directly as series indices in both renderers; every series is
	 * reset to its palette color before the selected ones are painted red.
	 */
	public void selectSeries(int[] row) {
		XYPlot plot = (XYPlot) chart.getPlot();
		XYItemRenderer rendererRaw = plot.getRenderer(0);
		XYItemRenderer rendererFit = plot.getRenderer(1);
		for (int i = 0; i < colors.length; i++) {
			rendererRaw.setSeriesPaint(i, colors[i]);
			rendererFit.setSeriesPaint(i, colors[i]);
		}
		for (int r : row) {
			rendererRaw.setSeriesPaint(r, Color.RED);
			rendererFit.setSeriesPaint(r, Color.RED);
		}
	}

	@Override
	public ArrayList<File> save(String folder, String prefix) {
		ArrayList<File> list = new ArrayList<File>();
		setDataModel();
		int w = parameters.getI("WIDTH", 800);
		int h = parameters.getI("HEIGHT", 500);
		if (chart != null) {
			list.add(saveChart(getPath(folder, prefix, -1, "png"), chart, w, h));
		}
		if (chart != null) {
			list.add(saveDataModel(dataModel, getPath(folder, prefix, -1, "csv")));
		}
		return list;
	}

	@Override
	public String[][] getEditModel() {
		String[][] model = new String[12][2];
		model[0][0] = "Fit";
		model[1][0] = "X axis";
		model[2][0] = "Y axis";
		model[3][0] = "Series";
		model[4][0] = "Groups";
		model[5][0] = "Filter";
		model[6][0] = "Color";
		model[7][0] = "Legend";
		model[8][0] = "Display shape";
		model[9][0] = "Display fit";
		model[10][0] = "Range X";
		model[11][0] = "Range Y";
		model[0][1] = toString(fit);
		model[1][1] = xAxis;
		model[2][1] = yAxis;
		model[3][1] = series;
		model[4][1] = groups;
		model[5][1] = filter;
		model[6][1] = toString(color);
		model[7][1] = toString(legend);
		model[8][1] = toString(displayRawdata);
		model[9][1] = toString(displayFit);
		model[10][1] = xRange.toString();
		model[11][1] = yRange.toString();
		return model;
	}

	@Override
	public void setEditModel(String[] model) {
		parameters.set("FIT", model[0]);
		parameters.set("X_AXIS", model[1]);
		parameters.set("Y_AXIS", model[2]);
		parameters.set("SERIE", model[3]);
		parameters.set("GROUP", model[4]);
		parameters.set("FILTER", model[5]);
		parameters.set("COLOR", model[6]);
		parameters.set("LEGEND", toBoolean(model[7]));
		parameters.set("DISPLAY_DATA", toBoolean(model[8]));
		parameters.set("DISPLAY_FIT", toBoolean(model[9]));
		parameters.setRange("XRANGE_MIN", "XRANGE_MAX", model[10]);
		parameters.setRange("YRANGE_MIN", "YRANGE_MAX", model[11]);
		set(parameters);
	}

}
