/*
 * Draws bars that each hold one statistic per series and distinct x value, with an optional error
 * bar. The statistic is chosen by the integer mode read from OPTION_4. The class declares its own
 * dataset field typed as a statistical dataset, so getChart calls this class's getDataset overload
 * rather than the parent's. It still fills the inherited CategoryProperty, so the parent's click
 * selection works unchanged.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.StatisticalBarRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;

public class ResultChart_BarStatGraph extends ResultChart_BarGraph implements Serializable {
	public transient DefaultStatisticalCategoryDataset dataset;

	public static String[] FIELDS = { "Bar Stat", "X Axis", "Data", "", "Series", "Grid", "Criteria" };
	public static String[] CHECKBOXES = { "Outline", "Filled", "", "Stacked" };
	public static boolean[] CHECKBOXES_DEFAULT = { true, true };
	public static String[] OPTIONS = { "", "", "", "Stat", "", "" };

	public ResultChart_BarStatGraph(Property parameters) {
		super(null, parameters);
	}

	public ResultChart_BarStatGraph(Result result, Property parameters) {
		super(result, parameters);
	}

	@Override
	public ResultChart duplicate() {
		return new ResultChart_BarStatGraph(result, parameters);
	}

	@Override
	public JFreeChart getChart(ResultData resultData, Object activeObject) {
		dataset = getDataset(multiChart ? null : dataset, resultData, activeObject);
		if (chart == null || multiChart) {
			if (isActive("Stacked"))
				chart = ChartFactory.createStackedBarChart(title, getLabelAxis(0), getLabelAxis(1), dataset, orientation,
						true, true, false);
			else
				chart = ChartFactory.createBarChart(title, getLabelAxis(0), getLabelAxis(1), dataset, orientation, true,
						true, false);
			// The statistical renderer, which draws black error bars from the stored deviation, is
			// installed only on unstacked charts whose statistic name is one of these three.
			if (!isActive("Stacked") && ("mean±stdv".equals(getStatName()) || "*none*".equals(getStatName()) || "*all*".equals(getStatName()))) {
				CategoryPlot plot = (CategoryPlot) chart.getPlot();
				StatisticalBarRenderer renderer = new StatisticalBarRenderer();
				renderer.setDrawBarOutline(false);
				renderer.setErrorIndicatorPaint(Color.black);
				// The value axis is not forced to include the bar base, so it can fit the data and
				// its error bars.
				renderer.setIncludeBaseInRange(false);
				plot.setRenderer(renderer);
			}
		}
		return chart;
	}

	public DefaultStatisticalCategoryDataset getDataset(DefaultStatisticalCategoryDataset dataset, ResultData resultData, Object activeObject) {
		if (dataset != null) {
			this.dataset = dataset;
			this.dataset.clear();
		} else {
			this.dataset = new DefaultStatisticalCategoryDataset();
		}
		setCount(0);
		if (resultData != null) {
			int count = 0;
			int stat = getStatMode();
			// Built only for mode 10: for each distinct x value, its count over all series pooled.
			HashMap<Object, Integer> setMap = null;
			// mode 10: share of each category relative to its count over all series
			if (stat == 10) {
				setMap =  new HashMap<Object, Integer>();
				Object[] set = resultData.getO(0, ResultData.ALL, activeObject);
				for (Object obj : ResultData.getUniqueObject(set))
					setMap.put(obj, ResultData.getObjectCount(obj, set));
			}
			property = new CategoryProperty();
			for (Object series : resultData.series()) {
				Object[] values = resultData.getO(0, series, activeObject);
				Object[] labels = resultData.getO(1, series, activeObject);
				Object[] units = resultData.getP(series, activeObject);
				String serie = resultData.getSeriesHeading(series);
				Object[] labelSet = ResultData.getUniqueObject(values);
				UniqueProperty uniqueProperty = new UniqueProperty();
				for (Object label : labelSet) {
					Object[][] data = ResultData.getSubDataObject(label, values, labels, units);
					Object[] p = data[0];
					// Defaults of a zero deviation and the raw subset size apply unless a branch
					// below replaces them.
					double statValue = 0;
					double stdv = 0;
					int size = p.length;
					// modes 0, 11 and 12 are drawn as mean with standard deviation
					if (stat == 0 || stat == 11 || stat == 12) {
						double[] doubleData = Property.toDouble(p);
						statValue = Geometry.mean(doubleData);
						stdv = Geometry.stdev(doubleData);
						size = doubleData.length;
					} else if (stat == 9) {
						// Mode 9 plots the number of items in the subset, with no error bar.
						statValue = p.length;
						stdv = 0;
						size = p.length;
					} else if (stat == 10) {
						double v = p.length;
						Integer t = setMap != null ? setMap.get(label) : null;
						int total = t != null ? t : p.length;
						// For example, 3 items here out of 12 at this x value over all series
						// gives 25; if the x value is missing from setMap, the total falls back to
						// the subset itself and gives 100.
						statValue = v / total * 100;
						stdv = 0;
						size = p.length;
					} else {
						double[] doubleData = Property.toDouble(p);
						// Any other mode gets its value from Geometry.getStat, and its deviation
						// stays 0.
						statValue = Geometry.getStat(stat, doubleData);
						size = doubleData.length;
					}
					// For the numeric modes the count uses the converted array's length rather
					// than the raw subset size.
					count += size;
					// Unlike the parent class, the heading comes from getLabelHeading even when a
					// series has a single distinct x value.
					String heading = resultData.getLabelHeading(label);
					uniqueProperty.add(heading, data[1]);
					this.dataset.add(statValue, stdv, serie, heading);
				}
				property.put(serie, uniqueProperty);
			}
			setCount(count);
		}
		return this.dataset;
	}

	public int getStatMode() {
		// If OPTION_4 is not set, the mode is 1.
		return parameters.getI("OPTION_4", 1);
	}

	public String getStatName() {
		int statMode = getStatMode();
		// A mode outside the name table reads as "*none*", which also selects the statistical
		// renderer in getChart.
		return statMode >= 0 && statMode < Result.STATISTIC_NAME.length ? Result.STATISTIC_NAME[statMode] : "*none*";
	}
}
