package iu.ducret.MicrobeJ;

import ij.gui.Roi;

/**
 * A part found along a particle's axis, such as a section, with its intensity, width, length and
 * relative position along the axis (0 at pole 1).
 */
public class Feature extends Particle {

    protected Stat widthStat;
    protected double relativePosition;

    public Feature(String label, Roi roi, int position, double intensity, Parameter parameter) {
        super(label, roi, position, parameter);
        setIntensity(intensity);
    }

    /**
     * The distance from (x, y) to the center (mode 0) or to the coordinate of the given mode.
     */
    public double getDistWith(double x, double y, int mode) {
        return getCoord(mode).getDist(x, y);
    }

    /**
     * The centroid for mode 1, the center otherwise.
     */
    public Coordinate getCoord(int mode) {
        // Only mode 1 gives the centroid; every other mode, 0 included, gives the center.
        return mode == 1 ? new Coordinate(centroid.x, centroid.y) : getCoord();
    }

    public void setWidthStat(Stat stat) {
        widthStat = stat;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setRelativePosition(double position) {
        relativePosition = position;
    }

    /**
     * Adds the relative position and the width spread to the contour measurements.
     */
    @Override
    public Property getShapeProperty() {
        Property p = super.getShapeProperty();
        p.set("position", (float) relativePosition);
        // Without a width spread, the width stays the one from the contour measurements.
        if (widthStat != null) {
            // The width is stored as a value that carries its standard deviation.
            Value w = new Value(width);
            w.set("stdev", widthStat.stdev);
            p.set("width", w);
        }
        return p;
    }

    @Override
    public String getTitle() {
        return "Feature";
    }
}
