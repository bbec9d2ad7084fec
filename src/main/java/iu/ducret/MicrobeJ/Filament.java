/*
 * A Particle in filament mode, built from another particle or from a contour, that finds its
 * filaments through ListOfFilament. updateBoundary snaps the first line of the skeleton's first
 * axis onto the intensity ridge of an image, then replaces the filament's shape with that moved
 * polyline.
 */
package iu.ducret.MicrobeJ;

import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.util.ArrayList;

/**
 * A filament: a thin line, measured along its medial axis.
 */
public class Filament extends Particle {

    public Filament(Particle particle) {
        super(MODE_FILAMENT, particle.getName(), particle, particle.getParameters());
    }

    public Filament(String name, Contour c, Parameter parameter) {
        super(MODE_FILAMENT, name, c, parameter);
    }

    @Override
    public String getTitle() {
        return "Filament";
    }

    @Override
    public ArrayList<Particle> get(ImMask mask, Parameter param) {
        return ListOfFilament.get(mask, this, param);
    }

    /**
     * Moves each point of the axis across it to the brightest point (darkest on a light
     * background) of ip within half a width, and makes the filament that line.
     */
    public void updateBoundary(ImageProcessor ip) {
        Skeleton skeleton = getSkeleton();
        Axis axis = skeleton != null ? skeleton.getFirst() : null;
        DoublePolygon line = axis != null ? axis.get(0) : null;
        // A null image, skeleton, axis or line, or a line under three points, leaves the filament
        // as it is.
        if (ip == null || line == null || line.npoints < 3) {
            return;
        }
        // On a light background the values are negated, so the search below always looks for a
        // maximum.
        double sign = ImProcessor.isDarkBackground(ip, getParameters()) ? 1 : -1;
        // Half the width in pixels, at least 1: a width of 0.5 at 0.1 per pixel gives 2.5, so
        // eleven samples from -2.5 to 2.5.
        double range = Math.max(1, getCalibration().getRawDistance(getWidth()) / 2);
        float[] x = new float[line.npoints], y = new float[line.npoints];
        for (int i = 0; i < line.npoints; i++) {
            // The tangent spans the two neighbours, clamped at the ends, so end points use one
            // side only.
            int a = Math.max(0, i - 1), b = Math.min(line.npoints - 1, i + 1);
            double tx = line.xpoints[b] - line.xpoints[a], ty = line.ypoints[b] - line.ypoints[a];
            double norm = Math.sqrt(tx * tx + ty * ty);
            // Neighbours at the same place give a zero normal, and that point stays put.
            double nx = norm > 0 ? -ty / norm : 0, ny = norm > 0 ? tx / norm : 0;
            double best = -Double.MAX_VALUE, shift = 0;
            for (double t = -range; t <= range; t += 0.5) {
                double v = sign * ip.getInterpolatedValue(line.xpoints[i] + t * nx - 0.5, line.ypoints[i] + t * ny - 0.5);
                // On ties the sample nearest the axis wins, so a flat profile keeps the point in
                // place.
                if (v > best || (v == best && Math.abs(t) < Math.abs(shift))) {
                    best = v;
                    shift = t;
                }
            }
            x[i] = (float) (line.xpoints[i] + shift * nx);
            y[i] = (float) (line.ypoints[i] + shift * ny);
        }
        setMode(MODE_FILAMENT, new PolygonRoi(x, y, x.length, Roi.POLYLINE), getParameters());
    }
}
