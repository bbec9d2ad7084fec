/*
 * Holds a gridded heat map of profiles and renders it as a background image on an XY plot, with a
 * color legend. The constructor registers the dataset with its ScaleAxis. setZBounds must run next
 * to create the paint scale and legend, because updateZBounds and updateProfil both use
 * paintscale. setProfilTo attaches the plot and draws it; later changes to the z range redraw
 * through updateProfil.
 */
package iu.ducret.MicrobeJ;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.jfree.chart.annotations.XYDataImageAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.data.general.DefaultHeatMapDataset;
import org.jfree.data.general.HeatMapUtilities;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class ProfileMapDataset extends DefaultHeatMapDataset {

    protected transient ResultBin zBin;
    public double yMin;
    public double yMax;
    public double xMin;
    public double xMax;
    public double zMin;
    public double zMax;
    /**
     * zMinRaw and zMaxRaw keep the data range, while zMin and zMax hold the range actually mapped
     * to colors.
     */
    public double zMinRaw;
    public double zMaxRaw;
    public ProfilePaintScale paintscale;
    public ScaleAxis axis;
    public PaintScaleLegend legend;
    public XYPlot plot;
    public String lut;
    public boolean isInteger;
    public Object[] objects;
    protected transient XYDataImageAnnotation annotation;

    /**
     * Sets up kx by ky cells over the given x and y ranges; the ranges are also stored to place
     * the rendered image.
     */
    public ProfileMapDataset(ScaleAxis axis, String lut, int kx, int ky, double xMin, double xMax, double yMin, double yMax) {
        super(kx, ky, xMin, xMax, yMin, yMax);
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        this.axis = axis;
        this.axis.addDataset(this);
        this.lut = lut;
    }

    public void setZBounds(double zMinRaw, double zMaxRaw, String range) {
        this.zMinRaw = zMinRaw;
        this.zMaxRaw = zMaxRaw;        
        // With "auto", colors are mapped over the raw data range; any other string is parsed by
        // ResultData.getRange into a lower and an upper bound.
        if ("auto".equals(range)) {
            this.zMin = this.zMinRaw;
            this.zMax = this.zMaxRaw;
        } else {
            double[] r = ResultData.getRange(range);
            this.zMin = r[0];
            this.zMax = r[1];
        }
        // ProfilePaintScale throws if zMin is not below zMax, e.g. for constant data under "auto".
        paintscale = new ProfilePaintScale(zMin, zMax, lut);
        legend = new PaintScaleLegend(paintscale, axis);
        legend.setAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        legend.setMargin(new RectangleInsets(7.0, 10, 50, 5));
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setAxisOffset(5.0);
        legend.setBackgroundPaint(MJ.TRANSPARENT);
    }

    public void setProfilTo(XYPlot plot) {
        this.plot = plot;
        updateProfil();
    }

    public void setObjects(Object[] objects) {
        // Copies the array shallowly, so replacing entries in the caller's array later does not
        // affect this dataset; a null argument throws.
        this.objects = Arrays.copyOf(objects, objects.length);
    }

    public Object getObject(int i) {
        return (objects != null && i >= 0 && i < objects.length) ? objects[i] : null;
    }

    /**
     * Changes the existing scale's bounds in place and then redraws; no ordering of the two bounds
     * is checked here.
     */
    public void updateZBounds(double zmin, double zmax) {
        this.zMin = zmin;
        this.zMax = zmax;
        paintscale.setLowerBound(zMin);
        paintscale.setUpperBound(zMax);
        updateProfil();
    }

    /**
     * Each call replaces the background annotation of the previous one. The image spans the
     * dataset's x and y ranges.
     */
    public void updateProfil() {
        if (plot == null) {
            return;
        }
        // Renders every cell through the current paint scale before swapping the annotation.
        BufferedImage image = HeatMapUtilities.createHeatMapImage(this, this.paintscale);
        if (annotation != null) {
            plot.getRenderer().removeAnnotation(annotation);
        }
        annotation = new XYDataImageAnnotation(image, xMin, yMin, xMax - xMin, yMax - yMin, true);
        plot.getRenderer().addAnnotation(annotation, Layer.BACKGROUND);
    }

    public boolean isInteger() {
        return isInteger;
    }

    public void setInteger(boolean isInteger) {
        this.isInteger = isInteger;
    }
}
