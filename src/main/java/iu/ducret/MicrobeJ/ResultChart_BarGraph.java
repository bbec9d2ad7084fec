/*
 * Turns a ResultData into a JFreeChart bar chart and lets a click on a bar select the result
 * objects behind it. getChart calls getDataset, which walks each series, splits its x values into
 * one subset per distinct value and adds one bar per subset. While it does so, it records that
 * subset's data[1] objects in a CategoryProperty keyed by series heading and then x heading.
 * chartMouseClicked reads that map later. The chart is built on the first call and again on every
 * call in multiChart mode; updateSeriesColor restyles its renderer from the series list and the
 * check boxes.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Bar chart with one bar per series and distinct x value. The bar height is the first entry of
 * that subset's data[0] (with Relative, the subset's share of the items of every series at that
 * x value), and each bar keeps its data[1] objects so a click can select them.
 */
public class ResultChart_BarGraph extends ResultChart implements Serializable {
	public transient DefaultCategoryDataset dataset;
	public transient JFreeChart chart;

	public static String[] FIELDS = { "Bar Graph", "X Axis", "Y Axis", "", "Series", "Grid", "Criteria" };
	public static String[] CHECKBOXES = { "Outline", "Filled", "Relative", "Stacked" };
	public static boolean[] CHECKBOXES_DEFAULT = { true, true, false };
	boolean relative;
	public transient CategoryProperty property;

	public ResultChart_BarGraph(Property parameters) {
		super(null, parameters);
	}

	public ResultChart_BarGraph(Result result, Property parameters) {
		super(result, parameters);
		relative = isActive("Relative");
	}

	@Override
	public ResultChart duplicate() {
		return new ResultChart_BarGraph(result, parameters);
	}

	@Override
	public JFreeChart getChart(ResultData resultData, Object activeObject) {
		// In multiChart mode a new dataset is built on every call. Otherwise the existing dataset
		// is cleared and refilled in place, so the chart created once keeps showing the current
		// data.
		dataset = getDataset(multiChart ? null : dataset, resultData, activeObject);
		if (chart == null || multiChart) {
			// With Relative the bars are proportions, so the y-axis label is replaced.
			String label = relative ? "Relative Proportion" : getLabelAxis(1);
			if (isActive("Stacked"))
				chart = ChartFactory.createStackedBarChart(title, getLabelAxis(0), getLabelAxis(label), dataset,
						orientation, true, true, false);
			else
				chart = ChartFactory.createBarChart(title, getLabelAxis(0), getLabelAxis(label), dataset, orientation,
						true, true, false);
		}
		return chart;
	}

	@Override
	public void updateSeriesColor(JFreeChart chart) {
		if (chart != null) {
			BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
			renderer.setGradientPaintTransformer(null);
			renderer.setBarPainter(new StandardBarPainter());
			renderer.setDrawBarOutline(isActive("Outline"));
			for (ColoredLabel e : getSeries()) {
				// A fully transparent colour hides the fill of an inactive series, or of every
				// series when Filled is off, while the series stays in the dataset and keeps its
				// place.
				renderer.setSeriesPaint(e.getIndex(), isActive("Filled") && e.isActive() ? e.getColor() : new Color(0, 0, 0, 0));
				renderer.setSeriesOutlinePaint(e.getIndex(),
						isActive("Outline") && e.isActive() ? XYBarRenderer.DEFAULT_OUTLINE_PAINT : new Color(0, 0, 0, 0));
			}
		}
	}

	@Override
	public ResultData getResultData() {
		return resultModel != null ? resultModel.getResultData(xAxis, yAxis, "", series, groups, filter) : null;
	}

	public DefaultCategoryDataset getDataset(DefaultCategoryDataset dataset, ResultData resultData, Object activeObject) {
		if (dataset != null) {
			this.dataset = dataset;
			this.dataset.clear();
		} else {
			this.dataset = new DefaultCategoryDataset();
		}
		// The count is reset first, so a null resultData reports zero items.
		setCount(0);
		if (resultData != null) {
			int count = 0;
			// The pooled x values of all series are fetched only when Relative needs them as the
			// denominator; otherwise an empty array stands in and is never read.
			Object[] set = relative ? resultData.getO(0, ResultData.ALL, activeObject) : new Object[] {};
			property = new CategoryProperty();
			for (Object series : resultData.series()) {
				String serie = resultData.getSeriesHeading(series);
				UniqueProperty uniqueProperty = new UniqueProperty();
				Object[] values = resultData.getO(0, series, activeObject);
				Object[] labels = resultData.getO(1, series, activeObject);
				Object[] units = resultData.getP(series, activeObject);
				Object[] labelSet = ResultData.getUniqueObject(values);
				for (Object label : labelSet) {
					Object[][] data = ResultData.getSubDataObject(label, values, labels, units);
					Object[] p = data[0];
					// Adds the size of each subset, so the total is the number of plotted items
					// over all series.
					count += p.length;
					// A series with a single distinct x value gets the empty heading, so its bar
					// and its stored objects sit under the column key "".
					String heading = labelSet.length > 1 ? resultData.getLabelHeading(label) : "";
					uniqueProperty.add(heading, data[1]);
					// An empty subset plots as NaN rather than 0. Relative bars are the share of
					// the items of every series at this x value that this series holds.
					double v = p.length > 0 ? relative ? p.length / (double) ResultData.getSubData(label, set).length : Property.toDouble(p[0]) : Double.NaN;
					this.dataset.setValue(v, serie, heading);
				}
				property.put(serie, uniqueProperty);
			}
			setCount(count);
		}
		return this.dataset;
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		MouseEvent mouseEvent = event.getTrigger();
		// Only single clicks are handled, and the event is consumed so it goes no further.
		if (mouseEvent.getClickCount() == 1) {
			mouseEvent.consume();
			ResultModel resultModel = getResultModel();
			if (resultModel != null) {
				ChartEntity chartEntity = event.getEntity();
				if (chartEntity instanceof CategoryItemEntity) {
					CategoryItemEntity categoryItemEntity = (CategoryItemEntity) chartEntity;
					// The row key is the series heading and the column key is the x heading,
					// matching the keys written by getDataset.
					String label = categoryItemEntity.getRowKey().toString();
					String slice = categoryItemEntity.getColumnKey().toString();
					if (property != null)
						if (mouseEvent.isControlDown())
							resultModel.selectItem(property.getObjects(label, slice), true);
						else if (mouseEvent.isShiftDown())
							resultModel.selectItem(property.getObjects(label));
						else
							resultModel.selectItem(property.getObjects(label, slice));
				}
			}
		}
	}

	/**
	 * Maps a series heading to its per-x objects; an unknown series or heading yields an empty
	 * array, never null.
	 */
	public class CategoryProperty extends HashMap<String, UniqueProperty> {

		public Object[] getObjects(String label, String group) {
			UniqueProperty uniqueProperty = get(label);
			if (uniqueProperty != null)
				return uniqueProperty.getObjects(group);
			return new Object[] {};
		}

		public Object[] getObjects(String label) {
			UniqueProperty uniqueProperty = get(label);
			if (uniqueProperty != null)
				return uniqueProperty.getObjects();
			return new Object[] {};
		}
	}

	public class UniqueProperty extends HashMap<String, Object[]> {
		public void add(String label, Object[] objects) {
			// Stores a shallow copy, so later changes to the caller's array do not reach the
			// stored objects.
			put(label, Arrays.copyOf(objects, objects.length));
		}

		public Object[] getObjects(String label) {
			Object[] objects = get(label);
			return objects != null ? objects : new Object[] {};
		}

		/**
		 * Joins the objects of every heading in HashMap iteration order, so their order is not
		 * fixed.
		 */
		public Object[] getObjects() {
			ArrayList<Object> objects = new ArrayList<Object>();
			for (Object[] data : values())
				objects.addAll(Arrays.asList(data));
			return objects.toArray(new Object[] {});
		}
	}

}
