package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.jfree.chart.renderer.GrayPaintScale;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.PaintScale;

public class ResultBin {
    
    private final Object[] values;
    public Object[] uniqueValues;
    public double min, max, binSize;
    public int nbBin;
    public boolean isNumeric, isInteger, isColor;
    
    public ResultBin(Object[] values, String range, String bin) {
        this(values, range, bin, 0);
    }
    
    public ResultBin(Object[] values, String range, String bin, int nbBinMin) {
        this.values = values;
        this.isNumeric = Property.isNumeric(values);
        this.isInteger = isNumeric && Property.isInteger(values);
        this.isColor = Property.isColor(values);
        if (isNumeric) {
            double[] range2 = ResultData.getRange(range);
            double[] valuesD = Property.toDouble(this.values);
            // The data bounds are cast to int, so a bound taken from the data is always whole.
            this.min = Double.isNaN(range2[0]) ? (int) Math.floor(Geometry.min(valuesD)) : range2[0];
            this.max = Double.isNaN(range2[1]) ? (int) Math.ceil(Geometry.max(valuesD)) : range2[1];
            if (this.isInteger) {
                // The default count is one bin per integer; values 2 to 6 give 5 bins of size 1.
                this.nbBin = ResultData.getBin(bin, (int) (this.max - this.min) + 1);
            } else {
                double q1 = Geometry.lowerQuartile(valuesD);
                double q3 = Geometry.higherQuartile(valuesD);
                // Freedman–Diaconis width: 2·IQR·n^(-1/3). With q1=1, q3=3 and n=8 the width is 2,
                // so a range of 0 to 10 gives round(11/2)=6 bins of size 11/6≈1.83.
                double binWidth = 2 * (q3 - q1) * Math.pow(valuesD.length, -1.0 / 3);
                this.nbBin = ResultData.getBin(bin, (int) Math.round((this.max - this.min + 1) / binWidth));
                // nbBinMin can only raise the count, and only for non-integer data.
                this.nbBin = nbBinMin > 0 && this.nbBin < nbBinMin ? nbBinMin : this.nbBin;
            }
            // The +1 makes the bins span max as well; for example, 2 to 6 over 5 bins gives a size
            // of 1.
            this.binSize = (this.max - this.min + 1) / this.nbBin;
            this.uniqueValues = new Object[0];
        } else {
            this.uniqueValues = ResultData.getUniqueObject(values, null, false, false, false);
            this.min = 0;
            this.max = this.uniqueValues.length;
            this.nbBin = this.uniqueValues.length;
            this.binSize = 1;
        }
    }

    /**
     * Numeric values are clamped into bin 0 or the last bin, so a value of 4 with min 0 and size
     * 1.83 lands in bin 2. Non-numeric values return their position among the unique values. Null
     * or unknown values return -1.
     */
    public int getIndex(Object value) {
        if(value != null){
            if (isNumeric) {
                double xd = Property.toDouble(value);
                if (xd < min) {
                    return 0;
                } else if (xd >= max) {
                    return nbBin - 1;
                } else {
                    return (int) ((xd - min) / binSize);
                }
            } else if (uniqueValues != null) {
                for (int i = 0; i < uniqueValues.length; i++) {
                    if (uniqueValues[i] != null && uniqueValues[i].equals(value)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * For numeric data this returns the lower edge of the bin; for other data it returns the index
     * itself.
     */
    public double getValue(int index) {
        if (isNumeric) {
            return min + index * binSize;
        }
        return index;
    }

    public boolean isNumeric() {
        return isNumeric;
    }
    
    public boolean isInteger() {
        return isInteger;
    }
    
    public LookupPaintScale getPaintScale(int color) {
        return getPaintScale(color, false);
    }
    
    /**
     * The values' own colours are used only when they are colours and color is 0; otherwise
     * ResultChart supplies nbBin colours.
     */
    public LookupPaintScale getPaintScale(int color, boolean border) {
        return getPaintScale(!isColor || color!=0 ? ResultChart.getColors(color, nbBin) : Property.toColor(this.uniqueValues), border);
    }
    
    /**
     * The -1 given to missing values and the Double.MAX_VALUE entry both map to transparent.
     * Categorical scales with border shift each step by 0.5 so that whole indices fall mid-step.
     * The colour array is cut or padded to nbBin, and any null slot is drawn green.
     */
    public LookupPaintScale getPaintScale(Color[] colors, boolean border) {
        LookupPaintScale paintScale ;
        if(isNumeric || !border) paintScale= new LookupPaintScale(0, nbBin, Color.white);
        else paintScale= new LookupPaintScale(0.5, nbBin+.5, Color.white);
        paintScale.add(-1, MJ.TRANSPARENT);
        paintScale.add(Double.MAX_VALUE, MJ.TRANSPARENT);
        colors=Arrays.copyOf(colors, nbBin);
        for(int i=0; i<nbBin; i++) {
            Color c=colors[i]!=null?colors[i]:Color.GREEN;
            if(isNumeric || !border) paintScale.add(i, c);
            else paintScale.add(i+.5, c);
        }
        return paintScale;
    }
    
    public PaintScale getPaintScale(String color) {
        return getPaintScale(color, false);
    }
    
    /**
     * Both arguments are ignored; this is always a grey scale from min to max.
     */
    public PaintScale getPaintScale(String color, boolean border) {
        return new GrayPaintScale(min, max);
    }
    
    /**
     * Numeric legends list all nbBin+1 bin edges, with whole numbers shown without decimals.
     * Categorical legends leave slot 0 null and shift each label up one, so A and B give [null, A,
     * B].
     */
    public String[] getLegend() {
        String[] legend=new String[nbBin+1];
        DecimalFormat df=new DecimalFormat("0.00");
        for(int i=0; i<=nbBin; i++) {
            if(isNumeric) {
                double x=getValue(i);
                legend[i]=Property.isInteger(x)?Integer.toString((int)x):df.format(x);
            } else if(i+1<legend.length)
                legend[i+1]=(i<uniqueValues.length)?uniqueValues[i].toString():"";
        }
        return legend;
    }
}
