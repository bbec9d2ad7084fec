package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Splits one particle: the image around the particle is cropped with a margin and scaled like
 * the threshold mask, and the particle's outline is filled into a mask of the same size. A
 * subclass picks the split mask; getParticles(mask, ...) turns it back into particles.
 */
public abstract class Segmentation {

    public static final int MARGIN = 4;

    protected final Particle particle;
    protected final Parameter parameters;
    /**
     * The particle's bounds in the image, and the margins left and above it in the crop.
     */
    protected Rectangle bounds;
    protected int offsetX1, offsetY1;
    protected double scale = 1;
    /**
     * The crop at the image's scale, then at the mask's scale.
     */
    protected ImageProcessor rawProcessor;
    protected ImageProcessor processor;
    /**
     * The particle's mask (255 inside) and outline on processor; the outline is null unless the
     * segmentation is bounded by it.
     */
    protected ImageProcessor mask;
    protected Roi boundary;
    protected boolean darkBackground;

    public Segmentation(Particle particle, ImageProcessor ip, Parameter param, boolean useBoundary) {
        this.particle = particle;
        // An explicit param wins, otherwise the particle's own parameters are used. With no
        // particle it stays null.
        this.parameters = param != null || particle == null ? param : particle.getParameters();
        if (particle == null || ip == null) {
            return;
        }
        if (parameters != null) {
            // Never below 1, so processor is at least as large as the crop.
            scale = Math.max(1, parameters.threshold.scale);
            darkBackground = parameters.threshold.darkBackground;
        }
        bounds = particle.getBounds();
        // The left and top margins are clamped at the image edge. bounds.x = 2 gives offsetX1 = 2
        // and a crop starting at x = 0.
        offsetX1 = Math.min(MARGIN, bounds.x);
        offsetY1 = Math.min(MARGIN, bounds.y);
        // The right and bottom margins are clipped to the image in the same way.
        int x2 = Math.min(ip.getWidth(), bounds.x + bounds.width + MARGIN);
        int y2 = Math.min(ip.getHeight(), bounds.y + bounds.height + MARGIN);
        Rectangle crop = new Rectangle(bounds.x - offsetX1, bounds.y - offsetY1, x2 - bounds.x + offsetX1, y2 - bounds.y + offsetY1);
        // The caller's ROI on ip is saved and restored around the crop.
        Rectangle r = ip.getRoi();
        ip.setRoi(crop);
        rawProcessor = ip.crop();
        ip.setRoi(r);
        int w = (int) Math.round(rawProcessor.getWidth() * scale);
        int h = (int) Math.round(rawProcessor.getHeight() * scale);
        rawProcessor.setInterpolationMethod(ImageProcessor.BILINEAR);
        // Even at scale 1 this is a copy, so work on processor leaves rawProcessor untouched.
        processor = scale > 1 ? rawProcessor.resize(w, h) : rawProcessor.duplicate();
        // The outline is moved into crop coordinates and scaled, so it lines up with processor and
        // mask.
        Roi outline = ListOfRoi.scale(particle.getRoi(), bounds, offsetX1, offsetY1, scale);
        mask = new ByteProcessor(w, h);
        if (outline != null) {
            mask.setValue(255);
            mask.fill(outline);
        }
        boundary = useBoundary ? outline : null;
    }

    public abstract ArrayList<Particle> getParticles();

    /**
     * The particles that the particle's own detection finds in a split mask (255 objects on
     * processor).
     *
     * @param segmentationOff true switches segmentation off on the particle first, so that its
     * parts are not split again
     */
    public ArrayList<Particle> getParticles(ImageProcessor segMask, boolean segmentationOff) {
        if (segMask == null || particle == null) {
            return new ArrayList<Particle>();
        }
        // The origin is the crop's top-left corner in the image, so the particles found come back
        // at image positions.
        ImMask m = new ImMask(rawProcessor, bounds.x - offsetX1, bounds.y - offsetY1, scale, parameters);
        m.setPosition(particle.getSlice(), particle.getFrame());
        m.setMask(segMask);
        // This must happen before particle.get, which splits the parts.
        if (segmentationOff) {
            particle.setSegmentationActive(false);
        }
        return particle.get(m, parameters);
    }
}
