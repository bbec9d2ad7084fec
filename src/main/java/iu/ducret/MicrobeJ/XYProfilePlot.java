/*
 * A JFreeChart XYPlot for profile maps that keeps its data in a ProfileMapDataset rather than in
 * the plot's own dataset. It also holds at most one extra scale axis and an optional
 * PaintScaleLegend. When setScaleAxis installs a ScaleAxis, that axis is given the profile
 * dataset, and the legend is pointed at the new axis.
 */
package iu.ducret.MicrobeJ;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.data.xy.XYSeriesCollection;

public class XYProfilePlot extends XYPlot {
	
	private ValueAxis scaleAxis;
	private PaintScaleLegend legend;
	private final ProfileMapDataset dataset;
	
    public XYProfilePlot(ProfileMapDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, ValueAxis scaleAxis, XYItemRenderer renderer) {
    	// The superclass gets an empty XYSeriesCollection, and the profile data lives only in the
    	// dataset field.
    	super(new XYSeriesCollection(), domainAxis, rangeAxis, renderer);
    	this.dataset = dataset;
    	// The scale axis passed here is not given the dataset; only setScaleAxis does that.
    	this.scaleAxis = scaleAxis;
    }
    
    /**
     * Only index 0 exists; any other index returns null.
     */
    public ValueAxis getScaleAxis(int index) {
    	return index == 0 ? scaleAxis : null;
    }
    
	public int getScaleAxisCount() {
		return scaleAxis != null ? 1 : 0;
	}
    
	/**
	 * Calls with an index other than 0 are ignored. A legend set later through setScaleLegend is
	 * not re-pointed at the axis.
	 */
	public void setScaleAxis(int index, ValueAxis axis) {
		if (index == 0) {
			scaleAxis = axis;
			if (axis instanceof ScaleAxis) {
				((ScaleAxis) axis).setDataset(dataset);
			}
			if (legend != null) {
				legend.setAxis(scaleAxis);
			}
		}
	}
    
    public ProfileMapDataset getProfileDataset() {
    	return dataset;
    }
    
    public void setScaleLegend(PaintScaleLegend legend) {
    	this.legend = legend;
    }
    
    public PaintScaleLegend getScaleLegend() {
    	return legend;
    }
    
}
