package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A cell.
 */
public class Bacteria extends Particle {

    /**
     * The features found along the axis (septa...); null until looked for.
     */
    protected ArrayList<Particle> features;

    public Bacteria(int mode, Particle particle) {
        super(mode, particle.getName(), particle, particle.getParameters());
    }

    public Bacteria(int mode, String name, Contour c, Parameter parameter) {
        super(mode, name, c, parameter);
    }

    public Bacteria(int mode, String name, Roi roi, int position, ImCalibration calibration, Parameter parameter) {
        super(mode, name, roi, position, calibration, parameter);
    }

    @Override
    public String getTitle() {
        return "Bacteria";
    }

    @Override
    public ArrayList<Particle> get(ImMask mask, Parameter param) {
        return ListOfBacteria.get(mask, this, param);
    }

    /**
     * Whether an outline passes one of the shapes of the parameters.
     */
    public static boolean isAccepted(Boundary b, Parameter p) {
        // This sets b's category from p as a side effect, and acceptance is read from that
        // category.
        b.setCategory(p);
        return b.isAccepted();
    }

    /**
     * Looks for the features along the axis on the channels' images.
     */
    public void setFeature(ImageProcessor[] ip, FeatureParameter parameter) {
        features = getFeatures(ip, parameter);
        for (Particle f : features) {
            f.setParent(this);
        }
    }

    @Override
    public Particle[] getFeature(int index) {
        // Only index 0 holds features. Any other index, or no search yet, gives an empty array.
        return features != null && index == 0 ? features.toArray(new Particle[0]) : new Particle[0];
    }

    /**
     * An accepted cell with features is to be split at them, unless the shape takes chains.
     */
    public int getFeatureCategory(ShapeFilter shape) {
        // Chains are cut only for accepted cells that have at least one feature.
        if (isAccepted() && features != null && features.size() > 0 && !shape.isChainActive()) {
            return CATEGORY_SEGMENT_FEATURE;
        }
        return getCategory();
    }

    /**
     * Cuts out of the cell each of its features, bands across its axis (looked for with the
     * shape's feature settings when not yet), and gives the parts, as cells of this one, measured on the channel's
     * image; none when there is nothing to cut.
     */
    public ArrayList<Particle> setChain(int channel, ImageProcessor[] ip, ShapeFilter shape, boolean darkBackground) {
        ArrayList<Particle> sectors = new ArrayList<Particle>();
        // Features are looked for once, and later calls reuse them.
        if (features == null) {
            setFeature(ip, shape.feature);
        }
        Rectangle r = getBounds();
        Roi outline = getRoi();
        if (features.isEmpty() || r == null || outline == null) {
            return sectors;
        }
        // The mask is two pixels larger than the bounds. The translate below shifts the parts back
        // by r.x - 1 and r.y - 1 to image coordinates.
        ByteProcessor mask = new ByteProcessor(r.width + 2, r.height + 2);
        mask.setValue(255);
        mask.fill(ListOfRoi.scale(outline, r, 1, 1, 1));
        mask.setValue(0);
        for (Particle f : features) {
            Roi cut = f.getRoi() != null ? ListOfRoi.scale(f.getRoi(), r, 1, 1, 1) : null;
            if (cut != null) {
                // Each feature is both filled and drawn, so its border pixels are cleared too and
                // the parts come apart.
                mask.fill(cut);
                mask.draw(cut);
            }
        }
        ContourRoi[] parts = ListOfRoi.translate(ListOfRoi.getContourRoi(mask), r.x - 1, r.y - 1, 1, getPosition());
        // A channel out of range gives a null processor to setIntensity.
        ImageProcessor ipChannel = channel >= 0 && channel < ip.length ? ip[channel] : null;
        for (ContourRoi part : parts) {
            Contour c = new Contour(part, getPosition(), getCalibration());
            // Parts of 2 pixels or less are dropped.
            if (c.getRawArea() > 2) {
                Bacteria sector = new Bacteria(getMode(), "", c, getParameters());
                sector.setParent(this);
                sector.setChannel(channel);
                sector.setCategory(getParameters());
                sector.setIntensity(ipChannel);
                sectors.add(sector);
            }
        }
        // A single part means the cuts did not split the cell, so nothing is returned.
        return sectors.size() > 1 ? sectors : new ArrayList<Particle>();
    }
}
