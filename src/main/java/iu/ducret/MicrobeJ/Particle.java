package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A detected object held by the particle lists.
 */
public class Particle extends Boundary {

    public Particle(String name, Roi roi, int position, Parameter parameter) {
        super(name, roi, position, parameter);
    }

    protected int segmentationIndex;
    /**
     * False until setSegmented is called.
     */
    protected boolean segmented;

    public Particle(int mode, String name, Contour c, Parameter parameter) {
        super(mode, name, c, parameter);
    }

    public Particle(String name, Contour c, Parameter parameter) {
        super(name, c, parameter);
    }

    public Particle(int mode, String name, Roi roi, int position, ImCalibration calibration, Parameter parameter) {
        super(mode, name, roi, position, calibration, parameter);
    }

    public Particle(String name, Roi roi, int position, ImCalibration calibration, Parameter parameter) {
        super(name, roi, position, calibration, parameter);
    }

    public Particle(String name, double x, double y, int position, ImCalibration calibration, Parameter parameter) {
        super(name, x, y, position, calibration, parameter);
    }

    public int getPosition() {
        return position;
    }

    public int getSlice() {
        return slice;
    }

    public int getFrame() {
        return frame;
    }

    public void setPosition(int slice, int frame) {
        this.slice = slice;
        this.frame = frame;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getHolesCount() {
        return holes != null ? holes.length : 0;
    }

    /**
     * The particle's mask (255 inside), the size of its bounds.
     */
    public ByteProcessor getMask() {
        // a copy, as ImageJ keeps on a roi the mask it makes, which does not serialize
        Roi r = (Roi) getRoi().clone();
        // Bounds are taken from the copy, so the particle's own roi is left as it was.
        Rectangle b = r.getBounds();
        ImageProcessor m = r.getMask();
        // ImageJ gives a rectangular roi no mask. In that case a full mask of 255 is made: a new
        // ByteProcessor is all 0, and invert turns it to 255.
        if (m == null) {
            // At least 1 by 1, so a roi of zero width or height still gives a mask.
            m = new ByteProcessor(Math.max(1, b.width), Math.max(1, b.height));
            m.invert();
        }
        return (ByteProcessor) m;
    }

    /**
     * Moves the particle so that its center is at (x, y).
     */
    public void setLocation(double x, double y) {
        Roi r = (Roi) getRoi().clone();
        // Shifts the base by the distance from the current center. For example, with center (10,
        // 10) and base (5, 5), moving to (20, 15) gives base (15, 10).
        r.setLocation(r.getXBase() + x - getX(), r.getYBase() + y - getY());
        updateRoi(r);
    }

    /**
     * Makes the polygon the particle's outline.
     */
    public void updateBoundary(DoublePolygon polygon, int modeArea) {
        updateRoi(polygon.getRoi());
    }

    public boolean isSegmented() {
        return segmented;
    }

    public void setSegmented(boolean segmented) {
        this.segmented = segmented;
    }

    /**
     * How many splits made this particle: 0 for one detected as it is.
     */
    public int getSegmentationIndex() {
        return segmentationIndex;
    }

    public void setSegmentationIndex(int index) {
        segmentationIndex = index;
    }

    /**
     * Marks the particle as split as far as its shape allows, so it is not split again.
     */
    public void setMaxSegmentationIndex() {
        // Taken from the particle's own shape filter.
        segmentationIndex = getShapeFilter().segmentation.maxIteration;
    }

    /**
     * The particles of the mask, made like this one: its outlines in the particle's mode, at its
     * place in the stack, as its children. The particle kinds detect their own way.
     */
    public ArrayList<Particle> get(ImMask mask, Parameter param) {
        ArrayList<Particle> list = new ArrayList<Particle>();
        for (Contour c : mask.getContour(position, param)) {
            // Each contour gets this particle as its parent before its particle is made.
            c.setParent(this);
            Particle p = new Particle(getMode(), "", c, param);
            p.setChannel(channel);
            p.setPosition(slice, frame);
            list.add(p);
        }
        return list;
    }

    /**
     * The measurements written on a particle tested by the segmentation: length and width
     * for the modes with a medial axis, circularity for the others.
     */
    public static String getTestLabel(int mode) {
        // Applies to modes at or above MODE_MEDIAN_AXIS.
        return mode >= MODE_MEDIAN_AXIS ? "SHAPE.area;SHAPE.length;SHAPE.width" : "SHAPE.area;SHAPE.circularity";
    }

    /**
     * True when the particle has an axis along which other particles are placed.
     */
    public boolean isRelevant() {
        return getSkeleton() != null;
    }

    /**
     * The link from this particle's center to (x, y), a single point when they meet.
     */
    public DoublePolygon getLinkPolygon(double x, double y) {
        DoublePolygon link = new DoublePolygon();
        link.addPoint(getX(), getY());
        // An exact comparison: only equal coordinates give the single point.
        if (x != getX() || y != getY()) link.addPoint(x, y);
        return link;
    }

    /**
     * The link from this particle's center to the nearest point of the segment (x1, y1)-(x2, y2).
     */
    public DoublePolygon getLinkPolygon(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
        // t is the projection of the center onto the segment, clamped to [0, 1]. With segment (0,
        // 0)-(10, 0), center (5, 5) gives t = 0.5 and links to (5, 0). Center (15, 3) gives 1.5,
        // clamped to 1, and links to (10, 0). A zero-length segment gives t = 0 and links to (x1,
        // y1).
        double t = len2 > 0 ? Math.max(0, Math.min(1, ((getX() - x1) * dx + (getY() - y1) * dy) / len2)) : 0;
        return getLinkPolygon(x1 + t * dx, y1 + t * dy);
    }

    /**
     * The value a spot associated with this particle holds under "PARENT", named and identified
     * as the particle.
     */
    public AssociationValue getParentLabel() {
        AssociationValue label = new AssociationValue(getName());
        // Takes the particle's id, so the spot refers to this particle.
        label.setId(id);
        return label;
    }
}
