package iu.ducret.MicrobeJ;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.OvalRoi;
import ij.gui.Overlay;
import ij.gui.PointRoi;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.ShapeRoi;
import ij.gui.TextRoi;
import ij.gui.Wand;
import ij.process.ByteProcessor;
import ij.process.FloatPolygon;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ListOfRoi extends ArrayList<Roi> implements Serializable {
    private float[] strokeWidth;
    public int minPosition, maxPosition;
    private boolean isSilent;
    private transient ArrayList<ListRoiListener> listRoiListener;
    private static final long serialVersionUID = 1L;

    public ListOfRoi() {
        this(new Roi[0]);
    }

    public ListOfRoi(Roi roi) {
        this(new Roi[]{roi});
    }

    public ListOfRoi(Roi[] roi) {
        if (roi != null) {
            set(roi);
        }
    }

    public ListOfRoi(Overlay overlay) {
        if (overlay != null) {
            set(overlay.toArray());
        }
    }

    /**
     * Adds a listener notified when the list changes.
     *
     * @param listener
     *            the listener
     */
    public void addListRoiListener(ListRoiListener listener) {
        // Created lazily because the field is transient and may be null after construction or
        // deserialization.
        listRoiListener = (listRoiListener != null ? listRoiListener : new ArrayList<ListRoiListener>());
        listRoiListener.add(listener);
    }

    /**
     * Enables or disables the notification of the listeners.
     *
     * @param isSilent
     *            <code>true</code> to stop notifying the listeners
     */
    public void setSilent(boolean isSilent) {
        // Turning silence off does not replay changes made while silent. Call fireListChanged
        // afterwards if listeners must catch up.
        this.isSilent = isSilent;
    }

    /**
     * Notifies the listeners that the list was changed, unless the list is silent.
     */
    public void fireListChanged() {
        // The null check covers lists that never had a listener, including deserialized ones.
        if (!isSilent && listRoiListener != null) {
            for (ListRoiListener listener : listRoiListener) {
                listener.listRoiChanged();
            }
        }
    }

    /**
     * Adds the rois of the given list.
     *
     * @param listOfRoi
     *            the list of roi
     */
    public final void set(ListOfRoi listOfRoi) {
        set(listOfRoi.toArray());
    }

    /**
     * Adds the given rois to the list.
     *
     * @param list
     *            the rois to add
     */
    public final void set(Roi[] list) {
        // Appends rather than replaces, so rois already in the list are kept. addAll bypasses
        // add(Roi), so listeners are notified once by the explicit fireListChanged below, not once
        // per roi.
        addAll(Arrays.asList(list));
        updateRangePosition();
        fireListChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.ArrayList#set(int, java.lang.Object)
     */
    @Override
    public Roi set(int index, Roi roi) {
        // A negative index leaves the list unchanged and returns null. An index past the end pads
        // the list with null entries first, so later code must tolerate nulls.
        if (index >= 0) {
            while (this.size() < index + 1) {
                // Each padding add fires its own notification before the final one below.
                add((Roi) null);
            }
            super.set(index, roi);
            updateRangePosition();
            fireListChanged();
            return roi;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.ArrayList#add(java.lang.Object)
     */
    @Override
    public boolean add(Roi roi) {
        // Unlike set, this does not update minPosition or maxPosition. Call updateRangePosition
        // after adding rois whose positions matter.
        super.add(roi);
        fireListChanged();
        return true;
    }

    public boolean add(Overlay overlay) {
        // ArrayList.addAll does not go through add(Roi), so neither listeners nor the position
        // range are updated here.
        addAll(Arrays.asList(overlay.toArray()));
        return true;
    }

    public final void add(ListOfRoi listOfRoi) {
        addAll(Arrays.asList(listOfRoi.toArray()));
    }

    /**
     * Update the range positions of the roi of this list.
     *
     * <p>
     * this method is used internally. If the position of a roi is changed, it may be necessary to update the range
     * position.
     * </p>
     */
    public void updateRangePosition() {
        // Both bounds restart at 0 on every call, so the result depends only on the rois currently
        // in the list. Null entries are skipped.
        minPosition = 0;
        maxPosition = 0;
        for (Roi roi : this) {
            if (roi != null) {
                // Position 0 is never taken as a minimum, so the first nonzero position replaces
                // the starting 0. For example, positions 3, 5 and 2 give minPosition 2 and
                // maxPosition 5, and a list with only position 0 leaves both at 0.
                minPosition = (roi.getPosition() == 0) || ((roi.getPosition() >= minPosition) && (minPosition != 0)) ? minPosition : roi.getPosition();
                maxPosition = Math.max(roi.getPosition(), maxPosition);
            }
        }
    }

    @Override
    /**
     * Remove an roi from the list based on its index.
     *
     * @param index
     *            of the roi in the list
     *
     * @return the roi removed, or <code>null</code>
     *
     * @see java.util.ArrayList#remove(int)
     */
    public Roi remove(int index) {
        // Removal goes through remove(Roi) so listeners are notified. A null entry at this index
        // is not removed and null is returned, and an index out of range throws from get.
        Roi r = get(index);
        if (remove(r)) {
            return r;
        } else {
            return null;
        }
    }

    /**
     * Remove an roi from the list.
     *
     * @param roi
     *            the roi to be removed
     * @return <code>true</code> if the roi was removed
     *
     * @see java.util.ArrayList#remove(java.lang.Object)
     */
    public boolean remove(Roi roi) {
        // This overloads remove(Object) rather than overriding it. A call made through an
        // ArrayList or Collection reference reaches super.remove directly and notifies no
        // listener.
        if ((roi != null) && super.remove(roi)) {
            fireListChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Duplicate.
     *
     * @return the list of roi
     */
    public ListOfRoi duplicate() {
        // The copy gets clones, so stroke or position changes on it do not affect this list. Its
        // listener list is empty and its minPosition and maxPosition stay 0 until
        // updateRangePosition is called.
        ListOfRoi duplicate = new ListOfRoi();
        for (Roi roi : this) {
            duplicate.add(roi != null ? (Roi) roi.clone() : null);
        }
        return duplicate;
    }

    /**
     * Checks if the point (x,y) is inside an area roi of the given position.
     *
     * @param x
     *            x position of the point to test
     * @param y
     *            y position of the point to test
     * @param zPos
     *            the position, or a negative value for any position
     * @return true, if the point is inside
     */
    public boolean contains(double x, double y, int zPos) {
        for (Roi r : this) {
            // A negative zPos matches every roi, and a roi at position 0 matches every zPos. Text
            // rois and polygon rois that are not of type POLYGON are never counted.
            if ((r != null) && ((zPos < 0) || (r.getPosition() == zPos) || (r.getPosition() == 0)) && isArea(r) && contains(r, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the point (x,y) is inside an area roi present at the given channel, slice and frame.
     *
     * @param x
     *            x position of the point to test
     * @param y
     *            y position of the point to test
     * @param channel
     *            the channel
     * @param slice
     *            the slice
     * @param frame
     *            the frame
     *
     * @return <code>true</code> if (x,y) is inside such a roi
     */
    public boolean contains(double x, double y, int channel, int slice, int frame) {
        for (Roi r : this) {
            if (isPresent(r, channel, slice, frame) && isArea(r) && contains(r, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the roi is present at the given channel, slice and frame.
     *
     * @param roi
     *            the roi
     * @param channel
     *            the channel
     * @param slice
     *            the slice
     * @param frame
     *            the frame
     * @return true, if is present
     */
    public static boolean isPresent(Roi roi, int channel, int slice, int frame) {
        // For each of channel, slice and frame, a negative argument means any value, and a roi
        // position of 0 means the roi is present at every value of that dimension.
        return (roi != null) && ((channel < 0) || (roi.getCPosition() == channel) || (roi.getCPosition() == 0))
                && ((slice < 0) || (roi.getZPosition() == slice) || (roi.getZPosition() == 0))
                && ((frame < 0) || (roi.getTPosition() == frame) || (roi.getTPosition() == 0));
    }

    /**
     * Does roi contain the point (x,y).
     *
     * <p>
     * The test is done by checking that (x,y) is inside the polygon defined by the Roi.
     * </p>
     *
     * @param roi
     *            Roi to test
     * @param x
     *            x position to test
     * @param y
     *            y position to test
     *
     * @return <code>true</code> if the point (x,y) is inside the roi
     *
     */
    public boolean contains(Roi roi, double x, double y) {
        // Check that point is in bounding box
        Rectangle rect = roi.getBounds();
        DoublePolygon polygon = new DoublePolygon(roi);

        // The bounding-box test includes the right and bottom edges (x == rect.x + rect.width
        // passes). The polygon test decides the rest.
        return (x >= rect.x) && (x <= (rect.x + rect.width)) && (y >= rect.y) && (y <= (rect.y + rect.height))
                && polygon.contains((float) x, (float) y);
    }

    /**
     * Test if an active roi of the given position overlaps the area (x1,y1)-(x2,y2).
     *
     * @param pos
     *            the position, or a negative value for any position
     *
     * @return <code>true</code> if such a roi overlaps the area
     *
     */
    public boolean overlaps(double x1, double y1, double x2, double y2, int pos) {
        for (Roi roi : this) {
            if ((roi != null) && ((pos < 0) || (roi.getPosition() == pos) || (roi.getPosition() == 0)) && isActive(roi)
                    && overlaps(roi, x1, y1, x2, y2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overlaps.
     *
     * @param roi
     *            the roi
     * @param x1
     *            the x1
     * @param y1
     *            the y1
     * @param x2
     *            the x2
     * @param y2
     *            the y2
     * @return true, if successful
     */
    public static boolean overlaps(Roi roi, double x1, double y1, double x2, double y2) {
        Rectangle rect = roi.getBounds();
        // Strict comparisons mean an area that only touches the bounding box does not overlap. For
        // example, with rect.x = 10 and width = 5, x1 = 15 is rejected before the polygon test.
        return (x1 < (rect.x + rect.width)) && (x2 > (rect.x)) && (y1 < (rect.y + rect.height)) && (y2 > (rect.y))
                && new DoublePolygon(roi).overlaps(x1, y1, x2, y2);
    }

    /**
     * Overlaps.
     *
     * @param roi
     *            the roi
     * @return true, if successful
     */
    public boolean overlaps(DoublePolygon roi, int pos) {
        for (Roi r : this) {
            if ((r != null) && ((pos < 0) || (r.getPosition() == pos) || (r.getPosition() == 0)) && isActive(r)
                    && roi.overlaps(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the polygon overlaps an active roi present at the given channel, slice and frame.
     *
     * @param roi
     *            the polygon
     * @param channel
     *            the channel
     * @param slice
     *            the slice
     * @param frame
     *            the frame
     * @return true, if successful
     */
    public boolean overlaps(DoublePolygon roi, int channel, int slice, int frame) {
        for (Roi r : this) {
            if (isPresent(r, channel, slice, frame) && isActive(r) && roi.overlaps(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an overlay from this ROI list.
     *
     * @return the overlay
     */
    public Overlay getOverlay() {
        // The overlay shares the roi objects with this list, so later changes to them show in
        // both. Null entries are skipped.
        Overlay overlay = new Overlay();
        for (Roi roi : this) {
            if (roi != null) {
                overlay.add(roi);
            }
        }
        return overlay;
    }

    /**
     * Sets the overlay of the image from this ROI list.
     *
     * @param image
     *            the image receiving the overlay
     */
    public void setOverlayTo(ImagePlus image) {
        image.setOverlay(getOverlay());
    }

    public void setOverlayTo(ImPlus image) {
        image.setOverlay(getOverlay());
    }

    /**
     * Sets the overlay from the ROI list.
     *
     * @param overlay
     *            the overlay to set
     */
    public void setToOverlay(Overlay overlay) {
        // Adds the list's own roi objects, not copies.
        for (Roi r : this) {
            if (r != null) {
                overlay.add(r);
            }
        }
    }

    public void setToOverlay(Overlay overlay, Color color) {
        setToOverlay(overlay, color, Double.NaN);
    }

    /**
     * Sets the overlay from the ROI list.
     *
     * @param overlay
     *            the overlay to set
     */
    public void setToOverlay(Overlay overlay, Color color, double width) {
        for (Roi r : this) {
            if (r != null) {
                // Only with a color are the rois cloned, so this list keeps its own colors. With a
                // null color the originals are added and width is ignored.
                if (color != null) {
                    r = (Roi) r.clone();
                    r.setStrokeColor(color);
                    if (!Double.isNaN(width)) {
                        r.setStrokeWidth(width);
                    }
                    overlay.add(r);
                } else {
                    overlay.add(r);
                }
            }
        }
    }

    /**
     * Sets the overlay from the ROI list.
     *
     * @param overlay
     *            the overlay to set
     */
    public void setToOverlay(Overlay overlay, int alpha) {
        for (Roi r : this) {
            if (r != null) {
                // Always clones, so this list's stroke colors keep their alpha. A roi without a
                // stroke color is added unchanged.
                Roi aRoi = (Roi) r.clone();
                Color color = r.getStrokeColor();
                if (color != null) {
                    aRoi.setStrokeColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
                }
                overlay.add(aRoi);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.ArrayList#toArray()
     */
    @Override
    public Roi[] toArray() {
        return toArray(new Roi[0]);
    }

    /**
     * Gets the contour.
     *
     * @param bp
     *            the b p
     */
    public static ContourRoi[] getContourRoi(ImageProcessor bp) {
        return getContourRoi(bp, false, false);
    }

    /**
     * Gets the contour.
     *
     * @param bp
     *            the b p
     */
    public static ContourRoi[] getContourRoi(ImageProcessor bp, boolean exclude, boolean fillHoles) {
        // Only 8-bit processors are traced; any other type yields an empty array rather than an
        // error.
        if (bp instanceof ByteProcessor) {
            Rectangle r = bp.getRoi();
            // When the processor has a roi, tracing runs on the cropped region, and these offsets
            // move the contours back into full-image coordinates.
            int xOffset = (r != null ? r.x : 0), yOffset = (r != null ? r.y : 0);

            // Tracing runs on a crop or duplicate, so the caller's processor is not modified.
            ImageProcessor mask = (r != null ? bp.crop() : bp.duplicate());
            mask.setValue(0);

            ArrayList<ContourRoi> list = new ArrayList<>();
            Wand wand = new Wand(mask);

            int width = mask.getWidth();
            int height = mask.getHeight();
            // Scans column by column. Only pixels of exactly 255 are outlined by the wand, so
            // other nonzero values yield no points and are skipped.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (mask.getPixel(x, y) > 0) {
                        wand.autoOutline(x, y, 255, 255, Wand.FOUR_CONNECTED);
                        Polygon polygon = new Polygon(wand.xpoints, wand.ypoints, wand.npoints);
                        if (polygon.npoints > 0) {
                            RoiFiller roiFiller = new RoiFiller(polygon);
                            // ip is passed to getPolygon below, which looks for pixels of value
                            // 125 in it.
                            ImageProcessor ip = roiFiller.getMask(mask, true, 125);
                            // The edge test uses the cropped size, so "edge" means the edge of the
                            // processor's roi, not of the full image.
                            boolean isOnEdge = ListOfRoi.isTouchingEdges(polygon, width, height);

                            if (!exclude || !isOnEdge) {
                                ContourRoi[] holes = null;
                                if (fillHoles && roiFiller.containsHoles()) {
                                    Rectangle r2 = polygon.getBounds();
                                    // Hole coordinates are relative to the polygon's bounding box,
                                    // so both the box origin and the crop offset are added. Holes
                                    // whose bounding area is 5 pixels or less are dropped.
                                    holes = getRois(getPolygon(ip, 125, 5), r2.x + xOffset, r2.y + yOffset);
                                }
                                ContourRoi c = getRoi(polygon, xOffset, yOffset);
                                c.setHoles(holes);
                                c.setOnEdge(isOnEdge);
                                list.add(c);
                                // Clears the wand only for contours that were kept.
                                wand.npoints = 0; // Reset the wand
                            }
                        }
                    }
                }
            }
            return list.toArray(new ContourRoi[0]);
        }
        return new ContourRoi[0];
    }

    /**
     * Gets the pt roi.
     *
     * @param polygons
     *            the polygons
     * @param xOffset
     *            the x offset
     * @param yOffset
     *            the y offset
     */
    public static ContourRoi[] getRois(Polygon[] polygons, int xOffset, int yOffset) {
        ContourRoi[] pt = new ContourRoi[polygons.length];
        for (int i = 0; i < polygons.length; i++) {
            pt[i] = getRoi(polygons[i], xOffset, yOffset);
        }
        return pt;
    }

    /**
     * Gets the pt roi.
     *
     * @param polygon
     *            the polygon
     * @param xOffset
     *            the x offset
     * @param yOffset
     *            the y offset
     */
    public static ContourRoi getRoi(Polygon polygon, int xOffset, int yOffset) {
        // Shifts the polygon's own coordinate arrays in place, so the caller's Polygon is changed.
        // Only positive offsets are applied; zero or negative offsets leave the points as they
        // are.
        if ((xOffset > 0) || (yOffset > 0)) {
            for (int i = 0; i < polygon.npoints; i++) {
                polygon.xpoints[i] += xOffset;
                polygon.ypoints[i] += yOffset;
            }
        }
        return new ContourRoi(polygon.xpoints, polygon.ypoints, polygon.npoints, Roi.POLYGON);
    }

    /**
     * Gets the polygon.
     *
     * @param bp
     *            the bp
     * @param pixelValue
     *            the pixel value to outline
     * @param minRectArea
     *            the minimal area of the bounding rectangle
     */
    public static Polygon[] getPolygon(ImageProcessor bp, int pixelValue, int minRectArea) {
        ArrayList<Polygon> list = new ArrayList<>();
        Wand wand = new Wand(bp);
        int width = bp.getWidth();
        int height = bp.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only pixels exactly equal to pixelValue start a trace. Each traced polygon is
                // handed to RoiFiller.erase on the same processor passed in.
                if (bp.getPixel(x, y) == pixelValue) {
                    wand.autoOutline(x, y, pixelValue, pixelValue, Wand.FOUR_CONNECTED);
                    Polygon polygon = new Polygon(wand.xpoints, wand.ypoints, wand.npoints);
                    RoiFiller.erase(bp, polygon);
                    // The bounding-box area must be strictly greater than minRectArea. With
                    // minRectArea 5, a 2x3 box (6) is kept and a 1x5 box (5) is dropped.
                    if (getRectangularArea(polygon) > minRectArea) {
                        list.add(polygon);
                    }
                }
            }
        }
        return list.toArray(new Polygon[0]);
    }

    /**
     * Scale.
     *
     * @param pt
     *            the pt
     * @param scale
     *            the scale
     * @return the scaled rois
     */
    public static ContourRoi[] scale(ContourRoi[] pt, double scale) {
        ArrayList<ContourRoi> poly2 = new ArrayList<>();
        for (ContourRoi p : pt) {
            poly2.add(p.scale(scale));
        }
        return poly2.toArray(new ContourRoi[0]);
    }

    /**
     * Translate.
     *
     * @param pt
     *            the pt
     * @param xOffset
     *            the x offset
     * @param yOffset
     *            the y offset
     * @param scaleFactor
     *            the scale factor
     * @return the list
     */
    public static ContourRoi[] translate(ContourRoi[] pt, int xOffset, int yOffset, double scaleFactor) {
        return translate(pt, xOffset, yOffset, scaleFactor, -1);
    }

    /**
     * Translate.
     *
     * @param pt
     *            the pt
     * @param xOffset
     *            the x offset
     * @param yOffset
     *            the y offset
     * @param scaleFactor
     *            the scale factor
     * @return the list
     */
    public static ContourRoi[] translate(ContourRoi[] pt, int xOffset, int yOffset, double scaleFactor, int position) {
        ArrayList<ContourRoi> poly2 = new ArrayList<>();
        for (ContourRoi p : pt) {
            ContourRoi p2 = p.translate(xOffset, yOffset, scaleFactor);
            // A negative position keeps each translated roi's own position.
            if (position >= 0) {
                p2.setPosition(position);
            }
            poly2.add(p2);
        }
        return poly2.toArray(new ContourRoi[0]);
    }

    /**
     * Gets the rectangular area.
     *
     * @param p
     *            the p
     */
    public static double getRectangularArea(Polygon p) {
        if (p != null) {
            Rectangle r = p.getBounds();
            // This is the area of the bounding rectangle, not of the polygon; a null polygon gives
            // 0.
            return r.width * r.height;
        }
        return 0;
    }

    /**
     * Adds the contours found in the mask.
     *
     * @param mask
     *            the mask
     */
    public void set(ImageProcessor mask) {
        set(getContourRoi(mask));
        updateRangePosition();
    }

    /**
     * Checks if the roi touches the edges of an image of the given size.
     *
     * @return true, if touching the edges
     */
    public static boolean isTouchingEdges(Roi roi, int width, int height) {
        return isTouchingEdges(roi.getPolygon(), width, height);
    }

    /**
     * Checks if is touching edges.
     *
     * @param polygon
     *            the polygon
     * @param width
     *            the image width
     * @param height
     *            the image height
     */
    public static boolean isTouchingEdges(Polygon polygon, int width, int height) {
        Rectangle r = polygon.getBounds();
        // The outline runs along pixel borders, so a pixel in the last column gives x + width = width.
        return (r.x == 0) || (r.y == 0) || ((r.x + r.width) >= width) || ((r.y + r.height) >= height);
    }

    /**
     * Sets the name of every roi of the list.
     *
     * @param name
     *            the name
     */
    public void setName(String name) {
        for (Roi r : this) {
            if (r != null) {
                r.setName(name);
            }
        }
    }

    /**
     * Sets the list position based on a number.
     *
     * @param position
     *            the new position
     */
    public void setPosition(int position) {
        for (Roi r : this) {
            if (r != null) {
                r.setPosition(position);
            }
        }
        fireListChanged();
    }

    /**
     * Sets the position of the rois based on a number.
     *
     * @param position
     *            the new position
     */
    public static void setPosition(Roi[] rois, int position) {
        for (Roi r : rois) {
            if (r != null) {
                r.setPosition(position);
            }
        }
    }

    /**
     * Sets the stroke color.
     *
     * @param c
     *            the new stroke color
     */
    public void setStrokeColor(java.awt.Color c) {
        for (Roi r : this) {
            if (r != null) {
                r.setStrokeColor(c);
            }
        }
        fireListChanged();
    }

    public void log() {
        IJ.log(">" + this);
        for (Roi r : this) {
            if (r != null) {
                IJ.log(">>" + r);
            }
        }

    }

    public static boolean isActive(Roi r) {
        // Text rois are labels, so they are ignored by all the overlap tests.
        return !(r instanceof TextRoi);
    }

    /**
     * Checks if is area.
     *
     * @param r
     *            the r
     * @return true, if is area
     */
    public static boolean isArea(Roi r) {
        // Any non-text roi that is not a PolygonRoi counts as an area. A PolygonRoi counts only
        // when its type is POLYGON.
        if (r instanceof TextRoi) {
            return false;
        } else if (r instanceof PolygonRoi) {
            return r.getType() == PolygonRoi.POLYGON;
        } else {
            return true;
        }
    }

    /**
     * Serialization detaches each roi from its image and clears its stroke on the live roi itself,
     * not on a copy. The width is kept in strokeWidth so readObject can restore it, and NaN marks
     * a roi that had no stroke.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        trimToSize();

        int i = 0;
        strokeWidth = new float[size()];
        for (Roi r : this) {
            if (r != null) {
                r.setImage(null);
                if (r.getStroke() != null) {
                    strokeWidth[i++] = r.getStrokeWidth();
                    r.setStroke(null);
                } else {
                    strokeWidth[i++] = Float.NaN;
                }
            }
        }
        oos.defaultWriteObject();
    }

    /**
     * Rebuilds stroke widths from the strokeWidth array after default deserialization. The
     * listener list is transient, so it comes back null until addListRoiListener is called again.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        int i = 0;
        for (Roi roi : this) {
            if (roi != null) {
                if (!Float.isNaN(strokeWidth[i])) {
                    roi.setStrokeWidth(strokeWidth[i]);
                }
                i++;
            }
        }

    }

    /**
     * Copies the rois of the source overlay into the target overlay.
     *
     * @param targetOverlay
     *            the target overlay
     * @param sourceOverlay
     *            the source overlay
     * @param color
     *            the stroke color, or <code>null</code> to keep it
     */
    public static void copyOverlay(Overlay targetOverlay, Overlay sourceOverlay, Color color) {
        copyOverlay(targetOverlay, sourceOverlay, color, Double.NaN);
    }

    public static void copyOverlay(Overlay targetOverlay, Overlay sourceOverlay, Color color, double width) {
        if ((targetOverlay != null) && (sourceOverlay != null)) {
            for (Roi r : sourceOverlay.toArray()) {
                if (r != null) {
                    r = (Roi) r.clone();
                    if (color != null) {
                        r.setStrokeColor(color);
                    }
                    // Unlike setToOverlay, the width is applied even when color is null.
                    if (!Double.isNaN(width)) {
                        r.setStrokeWidth(width);
                    }
                    targetOverlay.add(r);
                }
            }
        }
    }

    /**
     * Copies the rois of the source overlay into the target overlay.
     *
     * @param targetOverlay
     *            the target overlay
     * @param sourceOverlay
     *            the source overlay
     * @param alpha
     *            the alpha of the stroke color
     */
    public static void copyOverlay(Overlay targetOverlay, Overlay sourceOverlay, int alpha) {
        if ((targetOverlay != null) && (sourceOverlay != null)) {
            for (Roi r : sourceOverlay.toArray()) {
                if (r != null) {
                    r = (Roi) r.clone();
                    Color color = r.getStrokeColor();
                    if (color != null) {
                        r.setStrokeColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
                    }
                    targetOverlay.add(r);
                }
            }
        }
    }

    public static void copyOverlayPosition(Overlay targetOverlay, Overlay sourceOverlay, int position) {
        if ((targetOverlay != null) && (sourceOverlay != null)) {
            for (Roi r : sourceOverlay.toArray()) {
                if (r != null) {
                    r = (Roi) r.clone();
                    r.setPosition(position);
                    targetOverlay.add(r);
                }
            }
        }
    }

    /**
     * Copy.
     *
     * @param overlay
     *            the overlay
     * @param alpha
     *            the alpha
     */
    public static Overlay copyAlpha(Overlay overlay, int alpha) {
        Overlay copy = new Overlay();
        if (overlay != null) {
            for (Roi r : overlay.toArray()) {
                if (r != null) {
                    r = (Roi) r.clone();
                    Color color = r.getStrokeColor();
                    if (color != null) {
                        r.setStrokeColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
                    }
                    copy.add(r);
                }
            }
        }
        return copy;
    }

    /**
     * Copy.
     *
     * @param overlay
     *            the overlay
     * @return the overlay
     */
    public static Overlay copy(Overlay overlay) {
        Overlay copy = new Overlay();
        if (overlay != null) {
            for (Roi r : overlay.toArray()) {
                if (r != null) {
                    // Adds the same roi objects, not clones, so the returned overlay shares them
                    // with the source. The copyOverlay variants clone instead.
                    copy.add(r);
                }
            }
        }
        return copy;
    }

    /**
     * Copy.
     *
     * @param targetOverlay
     *            the target overlay
     * @param sourceOverlay
     *            the source overlay
     */
    public static void copyOverlay(Overlay targetOverlay, Overlay sourceOverlay) {
        if ((targetOverlay != null) && (sourceOverlay != null)) {
            for (Roi r : sourceOverlay.toArray()) {
                if (r != null) {
                    targetOverlay.add((Roi) r.clone());
                }
            }
        }
    }

    /**
     * Copy.
     *
     * @param targetOverlay
     *            the target overlay
     * @param sourceOverlay
     *            the source overlay
     * @param channel
     *            the channel
     * @param slice
     *            the slice
     * @param frame
     *            the frame
     */
    public static void copyOverlay(Overlay targetOverlay, Overlay sourceOverlay, int channel, int slice, int frame) {
        if ((targetOverlay != null) && (sourceOverlay != null)) {
            for (Roi r : sourceOverlay.toArray()) {
                if (r != null) {
                    Roi c = (Roi) r.clone();
                    c.setPosition(channel, slice, frame);
                    targetOverlay.add(c);
                }
            }
        }
    }

    /**
     * Sets the position.
     *
     * @param overlay
     *            the overlay
     * @param channel
     *            the c position
     * @param slice
     *            the z position
     * @param frame
     *            the t
     */
    public static void setPosition(Overlay overlay, int channel, int slice, int frame) {
        if (overlay != null) {
            for (Roi r : overlay.toArray()) {
                if (r != null) {
                    // Changes the overlay's rois in place; nothing is cloned.
                    r.setPosition(channel, slice, frame);
                }
            }
        }
    }

    /**
     * Scales the roi.
     *
     * @param roi
     *            the roi
     * @param scaleFactor
     *            the scale factor
     * @return the roi
     */
    public static Roi scale(Roi roi, double scaleFactor) {
        // A factor of exactly 1 returns a clone of any roi type. Other factors support only the
        // types handled below, and return null otherwise (for example RECTANGLE or POINT).
        if (scaleFactor == 1.0) {
            return (Roi) roi.clone();
        } else {
            return scale(roi, null, 0, 0, scaleFactor);
        }
    }

    public static Roi scale(Roi roi, Rectangle offset, int xOffset, int yOffset, double scaleFactor) {
        Roi pasted = null;
        // A null offset means no shift. Each point becomes (p - offs + xOffset) * scaleFactor.
        Rectangle offs = (offset != null ? offset : new Rectangle(0, 0, 0, 0));

        switch (roi.getType()) {

        case Roi.POLYGON:
        case Roi.TRACED_ROI:
            pasted = new PolygonRoi(scale(new DoublePolygon(roi), offs, xOffset, yOffset, scaleFactor), PolygonRoi.POLYGON);
            break;

        case Roi.LINE:
        // Lines are rebuilt as POLYLINE PolygonRois, not as Line rois.
        case Roi.POLYLINE:
            pasted = new PolygonRoi(scale(new DoublePolygon(roi), offs, xOffset, yOffset, scaleFactor),
                    PolygonRoi.POLYLINE);
            break;

        case Roi.OVAL:
            Rectangle2D.Double rect = roi.getFloatBounds();
            DoublePolygon points = new DoublePolygon(roi);
            // The first polygon point is treated as the oval's corner. The center is scaled and
            // the size reapplied around it: x0 = 10, width 4, factor 2 and no offset give a center
            // of 12 -> 24 and a left edge of 24 - 4 = 20, with width 8.
            pasted = new OvalRoi((points.xpoints[0] - offs.x + xOffset + (rect.width / 2)) * scaleFactor - (rect.width * scaleFactor / 2),
                    (points.ypoints[0] - offs.y + yOffset + (rect.height / 2)) * scaleFactor - (rect.height * scaleFactor / 2),
                    rect.width * scaleFactor, rect.height * scaleFactor);
            break;

        case Roi.COMPOSITE:
            if (roi instanceof ShapeRoi) {
                // A ShapeRoi is converted and scaled again as its converted type. A composite that
                // is not a ShapeRoi returns null.
                roi = ((ShapeRoi) roi).shapeToRoi();
                return scale(roi, offs, xOffset, yOffset, scaleFactor);
            }
            break;
        }

        return pasted;
    }

    public static FloatPolygon scale(DoublePolygon p, Rectangle offset, int xOffset, int yOffset,
            double scaleFactor) {
        FloatPolygon newPoly = new FloatPolygon();
        Rectangle offs = (offset != null ? offset : new Rectangle(0, 0, 0, 0));
        for (int i = 0; i < p.npoints; i++) {
            newPoly.addPoint((float) ((p.xpoints[i] - offs.x + xOffset) * scaleFactor),
                    (float) ((p.ypoints[i] - offs.y + yOffset) * scaleFactor));
        }
        return newPoly;
    }

    /**
     * Gets the scaled mask.
     *
     * @param parent
     *            the parent
     * @param children
     *            the children
     * @param scaleFactor
     *            the scale factor
     * @return the scaled mask
     */
    public static ImageProcessor getMask(Roi parent, Roi[] children, double scaleFactor) {
        return getMask(parent, children, scaleFactor, 0);
    }

    /**
     * Gets the scaled mask.
     *
     * @param parent
     *            the parent
     * @param children
     *            the children
     * @param scaleFactor
     *            the scale factor
     * @return the scaled mask
     */
    public static ImageProcessor getMask(Roi parent, Roi[] children, double scaleFactor, int offset) {
        Rectangle offs = parent.getBounds();
        // The mask covers the parent's bounds plus a margin of offset on each side, scaled and
        // truncated. Width 10, offset 2 and factor 1.5 give (10 + 4) * 1.5 = 21 pixels.
        ByteProcessor mask = new ByteProcessor((int) ((offs.width + 2 * offset) * scaleFactor),
                (int) ((offs.height + 2 * offset) * scaleFactor));

        // The parent's bounds origin maps to (offset, offset) before scaling. A parent type that
        // scale does not support leaves the mask empty.
        Roi scaled = scale(parent, offs, offset, offset, scaleFactor);
        if (scaled != null) {
            mask.setValue(255);
            mask.fill(scaled);
        }
        if (children != null) {
            for (Roi r : children) {
                scaled = scale(r, offs, offset, offset, scaleFactor);
                if (scaled != null) {
                    // Children are cleared to 0 after the parent is filled, so they cut holes in
                    // it; this order must stay.
                    mask.setValue(0);
                    mask.fill(scaled);
                }
            }
        }

        // Only the lookup table is inverted; the pixel values stay 255 inside and 0 outside.
        mask.invertLut();
        return mask;
    }

    /**
     * Equals.
     *
     * @param roi0
     *            the roi0
     * @param roi1
     *            the roi1
     * @return true, if successful
     */
    public static boolean equals(Roi roi0, Roi roi1) {
        // Rois are equal when both are null or their integer bounding boxes match. Shape, type and
        // position are not compared.
        if ((roi0 == null) && (roi1 == null)) {
            return true;
        } else if ((roi0 != null) && (roi1 != null)) {
            return roi0.getBounds().equals(roi1.getBounds());
        } else {
            return false;
        }
    }

    /**
     * Returns a copy of the roi translated by (dx, dy) and scaled by the factor.
     *
     * @param roi0
     *            the roi0
     * @param dx
     *            the dx
     * @param dy
     *            the dy
     * @param scaleFactor
     *            the scale factor
     * @return the roi
     */
    public static Roi getRoi(Roi roi0, double dx, double dy, int scaleFactor) {
        Roi roi = null;
        switch (roi0.getType()) {
        case Roi.POLYGON:
        case Roi.TRACED_ROI:
            DoublePolygon p = new DoublePolygon(roi0);
            // Translation is applied before scaling: x = 5, dx = 3 and factor 2 give 16.
            roi = new PolygonRoi(getPolygonWithFactor(p.getFloatPolygon(), dx, dy, scaleFactor), PolygonRoi.POLYGON);
            break;

        case Roi.POINT:
            int type = -1;
            if (roi0 instanceof PointRoi) {
                type = ((PointRoi) roi0).getPointType();
            }
            // The point type is carried over only when the source is a PointRoi.
            FloatPolygon fp = getPolygonWithFactor(new DoublePolygon(roi0).getFloatPolygon(), dx,
                    dy, scaleFactor);
            roi = new PointRoi(fp.xpoints, fp.ypoints, fp.npoints);
            if (type >= 0) {
                ((PointRoi) roi).setPointType(type);
            }
            break;

        case Roi.POLYLINE:
            p = new DoublePolygon(roi0);
            roi = new PolygonRoi(getPolygonWithFactor(p.getFloatPolygon(), dx, dy, scaleFactor), PolygonRoi.POLYLINE);
            break;

        case Roi.LINE:
            if (roi0 instanceof Line) {
                Line line = (Line) roi0;
                FloatPolygon fp2 = getPolygonWithFactor(line.getFloatPoints(), dx, dy, scaleFactor);
                // A LINE roi that is not a Line, or that yields fewer than two points, gives null,
                // and the style below is then not copied.
                if (fp2.npoints > 1) {
                    roi = new Line(fp2.xpoints[0], fp2.ypoints[0], fp2.xpoints[1], fp2.ypoints[1]);
                }
            }
            break;
        case Roi.OVAL:
            Rectangle2D.Double bounds = roi0.getFloatBounds();
            p = new DoublePolygon(roi0);
            roi = new OvalRoi((p.xpoints[0] + dx + (bounds.width / 2)) * scaleFactor - (bounds.width * scaleFactor / 2),
                    (p.ypoints[0] + dy + (bounds.height / 2)) * scaleFactor - (bounds.height * scaleFactor / 2),
                    bounds.width * scaleFactor, bounds.height * scaleFactor);
            break;
        case Roi.RECTANGLE:
            Rectangle2D.Double r2d = roi0.getFloatBounds();

            if (roi0 instanceof TextRoi) {
                TextRoi text = (TextRoi) roi0;
                Font f0 = text.getCurrentFont();
                // The font size is scaled with the integer factor.
                Font font = new Font(f0.getName(), f0.getStyle(), f0.getSize() * scaleFactor);
                roi = new TextRoi((r2d.x + dx) * scaleFactor, (r2d.y + dy) * scaleFactor, text.getText(), font);
            } else {
                roi = new Roi((r2d.x + dx) * scaleFactor, (r2d.y + dy) * scaleFactor, r2d.width * scaleFactor,
                        r2d.height * scaleFactor);
            }

            break;
        default:
            // Other types are cloned without translation or scaling.
            roi = (Roi) roi0.clone();
            break;
        }

        if (roi != null) {
            roi.setStrokeColor(roi0.getStrokeColor());
            roi.setStrokeWidth(roi0.getStrokeWidth());
            // A single position of 0 means the roi may use channel, slice and frame positions, so
            // those are copied instead.
            if (roi0.getPosition() == 0) {
                roi.setPosition(roi0.getCPosition(), roi0.getZPosition(), roi0.getTPosition());
            } else {
                roi.setPosition(roi0.getPosition());
            }

            roi.setName(roi0.getName());
        }
        return roi;
    }

    public static FloatPolygon getPolygonWithFactor(FloatPolygon p, double dx, double dy, double scaleFactor) {
        FloatPolygon newPoly = new FloatPolygon();
        for (int i = 0; i < p.npoints; i++) {
            // Same order as getRoi: each point becomes (p + d) * scaleFactor.
            newPoly.addPoint((p.xpoints[i] + dx) * scaleFactor, (p.ypoints[i] + dy) * scaleFactor);
        }

        return newPoly;
    }
}
