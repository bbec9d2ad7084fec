package iu.ducret.MicrobeJ;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.ui.RectangleEdge;

/**
 * The value axis of a profile map's colour scale. While it ranges automatically, it spans the
 * z bounds (zMin to zMax) of its ProfileMapDatasets, so the legend follows their paint scale.
 */
public class ScaleAxis extends NumberAxis {

    private final ArrayList<ProfileMapDataset> datasets = new ArrayList<ProfileMapDataset>();

    public ScaleAxis(String label) {
        super(label);
    }

    public void addDataset(ProfileMapDataset dataset) {
        datasets.add(dataset);
        autoAdjustRange();
    }

    public void setDataset(ProfileMapDataset dataset) {
        datasets.clear();
        addDataset(dataset);
    }

    @Override
    protected void autoAdjustRange() {
        double min = Double.NaN, max = Double.NaN;
        for (ProfileMapDataset d : datasets) {
            min = Double.isNaN(min) || d.zMin < min ? d.zMin : min;
            max = Double.isNaN(max) || d.zMax > max ? d.zMax : max;
        }
        if (isAutoRange() && min < max) {
            setRange(new org.jfree.data.Range(min, max), false, false);
        }
    }

    /**
     * The axis belongs to a legend, not to a plot, so its range is brought up to date whenever
     * the legend lays it out.
     */
    @Override
    public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space) {
        autoAdjustRange();
        return super.reserveSpace(g2, plot, plotArea, edge, space);
    }
}
