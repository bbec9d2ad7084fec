/*
 * Maps numeric values to colors from a named lookup table for heat map rendering, clamping each
 * value between a lower and an upper bound. A value's position between the bounds is scaled onto
 * indexes 0 to 254 of the color table built by setLut. NaN, or an index outside the table, gives
 * MJ.TRANSPARENT.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.HashUtilities;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.util.PublicCloneable;

public class ProfilePaintScale implements PaintScale, PublicCloneable, Serializable {

    private double lowerBound;
    private double upperBound;
    private String lut;
    /**
     * Holds the 255 colors requested for the current lut; it is rebuilt on every setLut call.
     */
    private Color[] colors;

    public ProfilePaintScale() {
        this(0, 1);
    }

    public ProfilePaintScale(double lower, double upper) {
        this(lower, upper, "fire");
    }

    /**
     * Only this constructor checks that lower is below upper; the setters accept any bounds.
     */
    public ProfilePaintScale(double lower, double upper, String lut) {
        if (lower >= upper) {
            throw new IllegalArgumentException("Requires lowerBound < upperBound.");
        }
        this.lowerBound = lower;
        this.upperBound = upper;
        setLut(lut);
    }
    
    public final void setLut(String lut) {
        this.lut = lut;
        colors = ResultChart.getLutColors(this.lut, 255);
    }

    @Override
    public double getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    @Override
    public double getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    @Override
    public Paint getPaint(double value) {
        if (!Double.isNaN(value)) {
            // Clamps, then scales: with bounds 0 and 10, value 5 gives index 127, value 12 is
            // clamped to 10 and gives 254, and -3 gives 0.
            double clValue = Math.min(Math.max(value, getLowerBound()), getUpperBound());
            int index = (int) ((clValue - getLowerBound()) / (getUpperBound() - getLowerBound()) * 254);
            if (index >= 0 && index < colors.length) {
                return colors[index];
            }
        }
        return MJ.TRANSPARENT;
    }

    /**
     * Compares only the bounds, so scales with different lookup tables are equal; hashCode uses
     * the same two fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProfilePaintScale)) {
            return false;
        }
        ProfilePaintScale that = (ProfilePaintScale) obj;
        if (this.lowerBound != that.lowerBound) {
            return false;
        }
        if (this.upperBound != that.upperBound) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = 7;
        result = HashUtilities.hashCode(result, this.lowerBound);
        result = HashUtilities.hashCode(result, this.upperBound);
        return 43 * result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
