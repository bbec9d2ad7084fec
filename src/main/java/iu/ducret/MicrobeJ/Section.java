/*
 * Splits an axis into sections along its length. getSection takes the axis's first polygon and
 * builds a profile from it: either a channel intensity profile or the axis widths. It normalises
 * that profile, optionally plots it, then scans it for runs of consecutive points that pass both
 * the relative-position filter and the threshold filter. Each run becomes one Section, which
 * carries a transversal ROI, a mean profile value, width statistics, a length and a relative
 * position. getDistWith measures a point against the section's outline or against one of its
 * coordinates.
 */
package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

public class Section extends Feature {
    
    /**
     * Five source labels, returned unchanged by getSourceLabels.
     */
    public static final String[] SECTION_SOURCE = {"Width", "Channel 1", "Channel 2", "Channel 3", "Channel 4"};
    
    
    public Section(String label, Roi roi, int position, double intensity, Parameter parameter) {
        super(label, roi, position, intensity, parameter);
    }

    
    /**
     * Mode 0 projects the point orthogonally onto the polygon built from the section's ROI and
     * returns element 3 of that result. Any other mode measures from the coordinate that
     * getCoord(mode) returns.
     */
    @Override
    public double getDistWith(double x, double y, int mode) {
        if (mode == 0) return new DoublePolygon(getRoi()).getProjectionOrthogonal(x, y)[3];
        return getCoord(mode).getDist(x, y);
    }
    
    
    @Override
    public String getTitle() {
        return "Section";
    }


    /**
     * Returns the static array itself, so any change a caller makes to it is seen by every other
     * caller.
     */
    public static String[] getSourceLabels() {
        return SECTION_SOURCE;
    }


    public static String[] getModeLabels(int source) {
        return null;
    }
    
    
    /**
     * Returns an empty array when the axis has no polygon, or a polygon of fewer than two points,
     * or when neither source branch fills the profile. Sections are labelled s1, s2 and so on in
     * the order their runs appear along the axis.
     */
    public static Section[] getSection(Axis axis, ImageProcessor[] imp, FeatureParameter p) {
        ArrayList<Section> sections = new ArrayList<>();
        DoublePolygon poly = axis.get(0);
        if (poly != null && poly.npoints >= 2) {
            // Interpolation runs on a copy, so the axis's own polygon keeps its points.
            DoublePolygon dp = poly.duplicate();
            if (p.profileResolution > 0) dp.interpolate(p.profileResolution);
            int channel = axis.getChannel();
            double[] profil = new double[0];
            double[] widths = new double[0];
            String unit = "";
            ImCalibration cal = p.getCalibration();
            Color color  = p.getShape().display.boundary.getColor();
            // A channel source takes precedence over the "width" source. If the index is past the
            // end of imp, the profile stays empty and no sections are made, even though the unit
            // and widths are still set.
            if (p.sourceChannelIndex >= 0) {
                // The sampling thickness falls back to the axis width when none is set, and is
                // rounded to whole pixels.
                int profileThickness = (int)Math.round(p.profileThickness > 0 ? p.profileThickness : axis.getWidth());
                if (p.sourceChannelIndex < imp.length) {
                    channel = p.sourceChannelIndex;
                    profil = Profile.getProfil(imp[p.sourceChannelIndex], dp, profileThickness, p.profileMethod);
                }
                unit = "Intensity";
                widths = axis.getWidths(dp, cal);
                
            } else if ("width".equals(p.source)) {
                widths = axis.getWidths(dp);
                profil = widths;
                unit = "Width[" + cal.getFormattedUnit() + "]";
            }
            if (profil.length > 0) {
                double[] profil_norm = axis.getProfile(profil, p.method);
                if (p.isChartActive()) {
                    FeaturePlot pro = new FeaturePlot("Section " + p.source,
                                                      "Relative Position",
                                                      p.method == 0 ? unit : "Ratio", 
                                                      profil_norm, dp,
                                                      p.treshold, p.position);
                    pro.setParent(axis.getParent());
                    MJ.addDebugItems(pro);
                }
                // s marks the start index of the open run, or -1 when no run is open. i numbers
                // the sections.
                int s = -1;
                int i = 1;
                for (int k=0; k<profil_norm.length; k++) {
                    // p_norm is k divided by the length. With 10 points and points 3 to 5 passing,
                    // s becomes 3, and at k=6 the run closes into a section covering indices 3, 4
                    // and 5, with relative position 0.6.
                    double p_norm = (double)k/profil_norm.length;
                    if (p.position.contains(p_norm) && profil_norm[k] >= p.treshold.min && profil_norm[k] <= p.treshold.max) {
                        if (k < profil_norm.length - 1) { // exclude last index
                            if (s < 0) s = k;
                            continue;
                        }
                    }
                    // A failing point closes the open run, and so does the last index. With 10
                    // points and a run open from 7, k=9 closes it as indices 7 to 8. A last point
                    // that passes alone never opens a run.
                    if (s >= 0) {
                        Roi roi = axis.getTransversalSection(s, k, dp).getRoi();
                        roi.setStrokeColor(color);
                        // The value range is the half-open span s to k, so the point that closed
                        // the run is not included in the mean, the width statistics or the length.
                        double intensity_mean = Geometry.mean(Arrays.copyOfRange(profil_norm, s, k));
                        Section section = new Section("s"+i, roi, axis.getPosition(), intensity_mean, p);
                        Stat stats = new Stat(Arrays.copyOfRange(widths, s, k));
                        section.setWidthStat(stats);
                        section.setWidth(stats.mean); 
                        // The relative position stored is that of the closing index k, not the
                        // start of the run.
                        section.setRelativePosition(p_norm);
                        section.setLength(cal.getDistance(dp.getLength(s, k)));
                        // channel defaults to the axis channel and is replaced by the source channel
                        // only when that index is within range.
                        if (channel >= 0 && channel < imp.length) section.setIntensity(imp[channel]);
                        section.updateShapeProperty();
                        sections.add(section);
                        i++;
                        s = -1;
                    }
                }
            }
        }
        return sections.toArray(new Section[0]);
    }
}
