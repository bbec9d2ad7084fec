/*
 * Wraps a detected object's outline (a Contour) with an id, a name, a property bag, a shape
 * category, per-channel signal statistics and an optional skeleton. Every constructor ends in
 * setBoundary, which resets this state and then calls setMode. setMode reshapes the ROI for the
 * chosen mode and, in the medial-axis, fitted and filament modes, builds the skeleton that
 * polarity, axis profiles and relative positions rely on. Profiles are computed lazily and cached
 * until resetProfile, and the profile, pixel and contour tables read the image held in properties.
 * Geometric tests run a cheap bounding-box check before exact polygon or vertex-distance tests.
 */
package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.TextRoi;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.LUT;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.UUID;

public class Boundary extends Contour implements Serializable {

    /**
     * Random UUID string from setId; it is copied into every NameValue built by getNameLabel, so
     * it must be set before setName runs.
     */
    protected String id;
    protected String name;
    /**
     * Extra ROIs keyed by name, created on first insertion; it never holds null values because
     * Hashtable rejects them, so both insert methods check for null first.
     */
    protected Hashtable<String, Roi> accessoryRoi;
    /**
     * Property bag that holds NAME, SHAPE, LOCATION, INTENSITY, ZSCORE, IMAGE and the image
     * reference; it is created first in setBoundary because setName writes into it.
     */
    protected Property properties;
    /**
     * Never null once setParameters has run, because a null argument is replaced by a default
     * Parameter.
     */
    protected Parameter parameters;
    /**
     * Stored as float; setBoundary sets intensity and zscore to NaN, and they stay NaN until a
     * measurement succeeds.
     */
    protected float intensity;
    protected float intensityAxis;
    protected float zscore;
    /**
     * Per-channel statistics indexed by channel number; null until a setSignal call, and any slot
     * may be null when that channel had no processor.
     */
    protected Statistics[] signal;
    protected float curvature;
    protected float angularity;
    protected float sinuosity;
    protected Stat angularityStat;
    protected StringValue image;
    /**
     * Created lazily by getShapeValue and registered under the SHAPE key.
     */
    protected Value shape;
    /**
     * One of the CATEGORY_ constants; setBoundary starts it at CATEGORY_UNDEFINED until a
     * setCategory call decides it.
     */
    protected int category;
    /**
     * Index of the shape filter that accepted this boundary; it is stored one-based in the shape
     * value.
     */
    protected int morphology;
    public static final int CATEGORY_UNDEFINED = -1;
    public static final int CATEGORY_REFUSED = 0;
    public static final int CATEGORY_ACCEPTED = 1;
    public static final int CATEGORY_SEGMENT = 2;
    public static final int CATEGORY_SEGMENT_FEATURE = 3;
    /**
     * Compared against WRONG, POLYLINE, POINT and UNDEFINED by isWrong and isStatus; setBoundary
     * resets it to 0.
     */
    protected int status;
    public static final int WRONG = 3;
    public static final int POLYLINE = 2;
    public static final int POINT = 1;
    public static final int UNDEFINED = 0;
    /**
     * Set by setBoundary when the requested mode exceeds MODE_COARSE, and passed on to
     * getSmoothedRoi in the smoothed, medial-axis, fitted and filament paths.
     */
    private boolean coarse;
    public static final int MODE_RAW = -1;
    public static final int MODE_BASIC = 0;
    public static final int MODE_SMOOTHED = 1;
    public static final int MODE_MEDIAN_AXIS = 2;
    public static final int MODE_INTERPOLATED = 3;
    public static final int MODE_FILAMENT = 10;
    /**
     * Offset added to a mode to request coarse processing: setBoundary turns 101 into
     * MODE_SMOOTHED with coarse set, while any value up to 100 keeps coarse false.
     */
    public static final int MODE_COARSE = 100;
    /**
     * Indexed by mode from MODE_BASIC (0) to MODE_INTERPOLATED (3); MODE_RAW and MODE_FILAMENT
     * have no entry here.
     */
    public static final String[] MODE_NAME = {"Basic", "Smoothed", "Medial Axis", "Fit Shape"};
    /**
     * Indexed by interpolationMode; entry 0 is the blank name used when no fitted shape was
     * chosen.
     */
    public static final String[] INTERPOLATION_NAME = {"", "Rod-Shaped", "Crescent-Shaped", "Circle", "Ellipse", "Circle max"};
    protected int mode = MODE_RAW;
    protected int interpolationMode = 0;
    public static final int INTERPOLATION_MODE_RODSHAPED = 1;
    public static final int INTERPOLATION_MODE_CRESCENTSHAPED = 2;
    public static final int INTERPOLATION_MODE_CIRCLE = 3;
    public static final int INTERPOLATION_MODE_ELLIPSE = 4;
    public static final int INTERPOLATION_MODE_CIRCLE_MAX = 5;
    public static final int RESOLUTION_SKELETON = 8 / 2;
    /**
     * Lazy cache with one row per profile constant, sized PROFILE_INDEX.length; each row is an
     * array because one profile kind can hold several polygons. It is transient, so it is rebuilt
     * on demand after deserialisation.
     */
    private transient DoublePolygon profile[][];
    public static final int HORIZONTAL_PROFILE = 0;
    public static final int VERTICAL_PROFILE = 1;
    public static final int LONGITUDINAL_PROFILE = 2;
    public static final int TRANSVERSAL_PROFILE = 3;
    public static final int BOUNDARY_PROFILE = 4;
    public static final int MAINAXIS_PROFILE = 5;
    public static final int CONCENTRIC_PROFILE = 6;
    public static final int SIDE1_PROFILE = 7;
    public static final int SIDE2_PROFILE = 8;
    public static final int SEPTA_PROFILE = 9;
    /**
     * Display names matched by position to PROFILE_INDEX, so name i selects profile constant
     * PROFILE_INDEX[i]; for example "Straight" at 2 selects MAINAXIS_PROFILE (5).
     */
    public static final String[] PROFILE_NAME = new String[]{"Medial", "Transverse", "Straight", "Contour", "Side 1", "Side 2", "Horizontal", "Vertical", "Concentric"};
    public static final int[] PROFILE_INDEX = {LONGITUDINAL_PROFILE, TRANSVERSAL_PROFILE, MAINAXIS_PROFILE, BOUNDARY_PROFILE, SIDE1_PROFILE, SIDE2_PROFILE, HORIZONTAL_PROFILE, VERTICAL_PROFILE, CONCENTRIC_PROFILE};
    /**
     * Indexed by ProfileParameters.shape: 1 adds a curvature row and 2 a width row in
     * getImageProfile.
     */
    public static final String[] PROFILE_SHAPE = {"*none*", "Curvature", "Width"};
    protected Skeleton skeleton;
    /**
     * ORIENTATION_ values are ordered so that the isPolarity tests can compare them with > and >=.
     */
    protected int orientationStatus;
    public static final int ORIENTATION_UNDETERMINED = 0;
    public static final int ORIENTATION_UNDEFINED = 1;
    public static final int ORIENTATION_DEFINED = 2;
    public static final int ORIENTATION_MANUALLY_DEFINED = 3;
    protected boolean useParentAxis;
    protected boolean segmentationActive;
    protected int nbSkeleton;

    public Boundary(String name, double x, double y, int position, ImCalibration calibration, Parameter parameter) {
        super(x, y, position, calibration);
        setBoundary(MODE_RAW, name, parameter);
    }

    /**
     * ROI positions are one-based and stored positions are zero-based, so 1 is subtracted; a null
     * ROI falls back to position 0.
     */
    public Boundary(Roi roi) {
        this(roi, roi != null ? roi.getPosition() - 1 : 0, null);
    }

    public Boundary(Roi roi, int position, Parameter parameter) {
        this("", roi, position, parameter);
    }

    public Boundary(String name, Roi roi, int position, Parameter parameter) {
        this(name, roi, position, null, parameter);
    }

    public Boundary(String name, Roi roi, int position, ImCalibration calibration, Parameter parameter) {
        this(MODE_RAW, name, roi, position, calibration, parameter);
    }

    public Boundary(int mode, String name, Roi roi, int position, ImCalibration calibration, Parameter parameter) {
        super(roi, position, calibration);
        setBoundary(mode, name, parameter);
    }

    public Boundary(String name, Contour c) {
        this(MODE_RAW, name, c, null);
    }

    public Boundary(String name, Contour c, Parameter parameter) {
        this(MODE_RAW, name, c, parameter);
    }

    public Boundary(int mode, String name, Contour c, Parameter parameter) {
        super(c);
        setBoundary(mode, name, parameter);
    }

    /**
     * Order matters here: properties must exist before setName writes NAME, the id must exist
     * before the name label copies it, and parameters must be set before setMode reads the shape
     * filter. The mode call uses the parameters field, which is never null, rather than the
     * argument.
     */
    public final void setBoundary(int mode, String name, Parameter parameter) {
        properties = new Property();
        setId();
        setName(name);
        setParameters(parameter);
        morphology = 0;
        category = CATEGORY_UNDEFINED;
        status = 0;
        signal = null;
        nbSkeleton = 0;
        useParentAxis = false;
        // A requested mode of 103 becomes MODE_INTERPOLATED with coarse true; a requested mode of
        // 3 leaves coarse false.
        if (mode > MODE_COARSE) {
            mode -= MODE_COARSE;
            coarse = true;
        } else {
            coarse = false;
        }
        setMode(mode, parameters);
        setPosition(position);
        intensity = Float.NaN;
        zscore = Float.NaN;
    }

    /**
     * Moving to a higher mode rebuilds the ROI from the current one. Moving to an equal or lower
     * mode only records the number, so switching from MODE_MEDIAN_AXIS back to MODE_BASIC keeps
     * the smoothed ROI and the existing skeleton.
     */
    public final void setMode(int mode) {
        if (mode > this.mode) {
            setMode(mode, parameters);
        } else {
            this.mode = mode;
        }
    }

    public final void setMode(int mode, Parameter parameters) {
        setMode(mode, getRoi(), parameters);
    }

    /**
     * Colours are applied first, and then the ROI is replaced according to the mode. The shape
     * filter comes from the parameters field through getShapeFilter, while only the colour and the
     * scale come from the argument; a null argument gives a mapping scale of 1.
     */
    public final void setMode(int mode, Roi roi, Parameter parameter) {
        this.mode = mode;
        setColor(parameter);
        final int mappingScale = (parameter != null) ? parameter.threshold.scale : 1;
        final ShapeFilter shape = getShapeFilter();

        // Raw and basic keep the ROI as given; smoothed only smooths it; medial axis smooths it
        // and builds a skeleton. Any mode value without a case leaves the ROI untouched and only
        // reaches the final setAccessoryRoi call.
        switch (this.mode) {
            case MODE_RAW:
            case MODE_BASIC:
                setRoi(roi);
                break;

            case MODE_SMOOTHED:
                setRoi(getSmoothedRoi(roi, shape, mappingScale, coarse));
                break;

            case MODE_MEDIAN_AXIS:
                setRoi(getSmoothedRoi(roi, shape, mappingScale, coarse));
                setSkeleton();
                break;

            // Every fitted branch returns on its own after calling setAccessoryRoi, so control
            // never falls into the filament case and never reaches the shared call at the end.
            case MODE_INTERPOLATED:
                interpolationMode = shape.interpolationMode;
                switch (interpolationMode) {
                    	case INTERPOLATION_MODE_CIRCLE:
						setRoi(getCircleRoi(roi, shape, mappingScale));
						setSkeleton();
						setAccessoryRoi();
						return;
                    	case INTERPOLATION_MODE_ELLIPSE:
						setRoi(fitEllipse(roi));
						setSkeleton();
						setAccessoryRoi();
						return;
						case INTERPOLATION_MODE_CIRCLE_MAX:
						setRoi(getSurroundingCircleRoi(roi, shape, mappingScale));
						setSkeleton();
						setAccessoryRoi();
						return;
	
					// Rod, crescent and any other fit: the skeleton is built from the smoothed
					// outline, and then the outline is replaced by the boundary the skeleton
					// produces. The skeleton is not rebuilt from that new outline.
					default:
					setRoi(getSmoothedRoi(roi, shape, mappingScale, coarse));
					setSkeleton();
					setRoi(skeleton.getBoundary());
					setAccessoryRoi();
					return;
				}
			// The first shape filter of the parameter decides between the raw and the smoothed
			// ROI; a missing filter or a mode below 1 keeps the raw ROI. A skeleton is always
			// built, and polylines take the skeleton's boundary as their outline.
			case MODE_FILAMENT:
				ShapeFilter firstShape = (parameter != null) ? parameter.getShape() : null;
				if(firstShape == null || firstShape.mode < 1) {
					setRoi(roi);
					
				} else {
					setRoi(getSmoothedRoi(roi, shape, mappingScale, coarse));
				}
				setSkeleton();
				if (isPolyLine()) {
					setRoi(skeleton.getBoundary());
				}
        }
        setAccessoryRoi();
    }

    /**
     * Any status above ORIENTATION_UNDETERMINED counts as determined, including
     * ORIENTATION_UNDEFINED, which records that polarity was evaluated but could not be fixed.
     */
    public boolean isPolarityDetermined() {
        return orientationStatus > ORIENTATION_UNDETERMINED;
    }

    /**
     * True for ORIENTATION_DEFINED and ORIENTATION_MANUALLY_DEFINED only.
     */
    public boolean isPolarityDefined() {
        return orientationStatus >= ORIENTATION_DEFINED;
    }

    public boolean isPolarityManuallyDefined() {
        return orientationStatus == ORIENTATION_MANUALLY_DEFINED;
    }

    public void setPolarityStatus(int orientationStatus) {
        this.orientationStatus = orientationStatus;
    }

    public int getPolarityStatus() {
        return orientationStatus;
    }

    public boolean isCoarse() {
        return coarse;
    }

    public boolean isAccepted() {
        return category == CATEGORY_ACCEPTED;
    }

    public void setCategory() {
        setCategory(getShapeFilters());
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategory(Parameter parameter) {
        if (parameter != null) {
            setCategory(parameter.getShapes());
        }
    }

    /**
     * Active filters are tried in array order, and the first one that accepts wins and sets
     * morphology. When none accepts, category keeps the result of the last active filter tested;
     * when no filter is active, category is left unchanged. Example: with filters [inactive,
     * active and refusing, active and accepting], the result is ACCEPTED with morphology 2.
     */
    public void setCategory(ShapeFilter[] shapeFilters) {
        for (int i = 0; i < shapeFilters.length; i++) {
            if (shapeFilters[i] != null && shapeFilters[i].isActive()) {
                if (setCategory(i, shapeFilters)) {
                    return;
                }
            }
        }
    }

    /**
     * Writes category even when it is not an acceptance, which is why a later filter can overwrite
     * an earlier refusal.
     */
    public boolean setCategory(int i, ShapeFilter[] shapeFilters) {
        category = getCategory(shapeFilters[i]);
        if (category == CATEGORY_ACCEPTED) {
            setMorphology(i);
            return true;
        }
        return false;
    }

    public int getCategory() {
        return category;
    }

    /**
     * A null filter, or one with modeDetection below 1, accepts everything. Otherwise
     * attributesMax accepts outright, and an object failing the area or circularity range is
     * marked SEGMENT when its area is at least twice the filter's minimum. Example: with a minimum
     * area of 1.0, an area of 2.5 gives SEGMENT while an area of 1.5 with the wrong circularity
     * gives REFUSED.
     */
    public int getCategory(ShapeFilter shapeFilter) {
        if (shapeFilter != null && shapeFilter.modeDetection >= 1) {
            if (shapeFilter.attributesMax || (shapeFilter.area.contains(area) && shapeFilter.circularity.contains(circularity))) {
                return CATEGORY_ACCEPTED;
            } else if (area >= shapeFilter.area.min * 2d) {
                return CATEGORY_SEGMENT;
            } else {
                return CATEGORY_REFUSED;
            }
        }
        return CATEGORY_ACCEPTED;
    }

    /**
     * The filter index is stored one-based both as the shape value's main number and under
     * "morphology", so filter 0 appears as 1.
     */
    public void setMorphology(int morphology) {
        this.morphology = morphology;
        Value shape = getShapeValue();
        shape.setD(morphology + 1);
        shape.set("morphology", morphology + 1);
    }

    /**
     * Does nothing in this class; every branch of setMode calls it as its last step.
     */
    public void setAccessoryRoi() {
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isWrong() {
        return this.status == WRONG;
    }

    public boolean isStatus(int status) {
        return this.status == status;
    }

    public int getMode() {
        return mode;
    }

    public boolean isInterpolated() {
        return mode == MODE_INTERPOLATED;
    }

    public boolean isInterpolated(int interpolationMode) {
        return mode == MODE_INTERPOLATED && this.interpolationMode == interpolationMode;
    }

    public Display getDisplayFilter() {
        return getShapeFilter().display;
    }

    /**
     * Falls back to a default ShapeFilter when no parameters are set, so callers can read display
     * and signal settings without a null check.
     */
    public ShapeFilter getShapeFilter() {
        return parameters != null ? parameters.getShape(getShapeIndex()) : new ShapeFilter();
    }

    public ShapeFilter[] getShapeFilters() {
        return parameters != null ? parameters.getShapes() : new ShapeFilter[0];
    }

    /**
     * An out-of-range index returns a fresh default filter instead of throwing.
     */
    public ShapeFilter getShapeFilters(int i) {
        ShapeFilter[] sf = getShapeFilters();
        return i >= 0 && i < sf.length ? sf[i] : new ShapeFilter();
    }

    public Parameter getParameters() {
        return this.parameters;
    }

    @Override
    public void setColor(Color color) {
        setColor(color, color);
    }

    /**
     * Only the accessory ROIs present at the time of the call are recoloured; ROIs added later
     * keep their own colour.
     */
    public void setColor(Color contourColor, Color profileColor) {
        super.setColor(contourColor);
        for (Roi r : getAccessoryRoi()) {
            r.setStrokeColor(profileColor);
        }
    }

    /**
     * Uses the filter for this boundary's shape index and does nothing when parameters or that
     * filter is null.
     */
    public void setColor(Parameter parameters) {
        if (parameters != null) {
            ShapeFilter sf = parameters.getShape(getShapeIndex());
            if (sf != null) {
                setColor(sf.display);
            }
        }
    }

    public void setColor(Display d) {
        if (d != null) {
            setColor(d.boundary.color, d.accessory.color);
        }
    }

    public void setSkeletonCount(int n) {
        nbSkeleton = n;
    }

    public int getSkeletonCount() {
        return nbSkeleton;
    }

    public void setParentAxisFlag(boolean b) {
        useParentAxis = b;
    }

    public boolean getParentAxisFlag() {
        return useParentAxis;
    }

    public void setSegmentationActive(boolean b) {
        segmentationActive = b;
    }

    public boolean isSegmentationActive() {
        return segmentationActive;
    }

    public void setCurvature(double curvature) {
        this.curvature = (float) curvature;
    }

    public double getCurvature() {
        return curvature;
    }

    public void setAngularity(double angularity) {
        this.angularity = (float) angularity;
    }

    public double getAngularity() {
        return angularity;
    }

    public void setSinuosity(double sinuosity) {
        this.sinuosity = (float) sinuosity;
    }

    public double getSinuosity() {
        return sinuosity;
    }

    public void setAngularityStat(Stat stat) {
        angularityStat = stat;
    }

    public Stat getAngularityStat() {
        return angularityStat;
    }

    public double getAngularityAmplitude() {
        return (angularityStat != null) ? angularityStat.amplitude : Double.NaN;
    }

    /**
     * The value is narrowed to float before it is stored, so the INTENSITY property holds the
     * float-rounded value.
     */
    public final void setIntensity(double intensity) {
        this.intensity = (float) intensity;
        properties.set("INTENSITY", this.intensity);
    }

    public final void setAxisIntensity(double intensity) {
        this.intensityAxis = (float) intensity;
        properties.set("AXIS_INTENSITY", this.intensityAxis);
    }

    public final void setZscore(double zscore) {
        this.zscore = (float) zscore;
        properties.set("ZSCORE", this.zscore);
    }

    public int getPoleCount() {
        return skeleton != null ? skeleton.getPoleCount() : 0;
    }

    public int getJunctionCount() {
        return skeleton != null ? skeleton.getJunctionCount() : 0;
    }

    public final void setIntensity(ImageProcessor ip) {
        setIntensity(ip, null);
    }

    /**
     * Measures over the raw ROI rather than the smoothed one. The z-score is |I − mean| / stdDev
     * of the supplied statistics: I = 150, mean = 100 and stdDev = 25 give 2. Without statistics
     * the z-score is NaN, and with a null processor or ROI nothing changes.
     */
    public final void setIntensity(ImageProcessor ip, ImageStatistics stats) {
        Roi roi = getRawRoi();
        if (ip != null && roi != null) {
            double intensity = ImStatistics.getIntensity(ip, roi);
            setIntensity(intensity);
            if (stats != null) {
                setZscore(Math.abs(intensity - stats.mean) / stats.stdDev);
            } else {
                setZscore(Double.NaN);
            }
        }
    }

    public final void setAxisIntensity(ImageProcessor ip, ImageStatistics stats) {
        setAxisIntensity(Double.NaN);
    }

    public double getIntensity() {
        return this.intensity;
    }

    public double getZscore() {
        return this.zscore;
    }

    public IntensityValue getIntensityValue() {
        return getIntensityValue(true);
    }

    /**
     * Includes the per-skeleton intensity values only when a skeleton exists and allSkeleton is
     * true.
     */
    public IntensityValue getIntensityValue(boolean allSkeleton) {
        if (skeleton != null && allSkeleton) {
            return new IntensityValue(intensity, this.signal, skeleton.getIntensityValues());
        } else {
            return new IntensityValue(intensity, this.signal);
        }
    }

    /**
     * Created once with the value 1.0 and registered under SHAPE; later calls return that same
     * Value object.
     */
    public Value getShapeValue() {
        if (shape == null) {
            shape = new Value(1.0);
            properties.set("SHAPE", shape);
        }
        return shape;

    }

    /**
     * The center is preferred over the centroid, and both are converted through calibration; when
     * both are null, any LOCATION already stored is kept.
     */
    public void updateLocation() {
        if (center != null) {
            properties.set("LOCATION", new CoordinateValue(calibration.getX(center.x), calibration.getY(center.y)));

        } else if (centroid != null) {
            properties.set("LOCATION", new CoordinateValue(calibration.getX(centroid.x), calibration.getY(centroid.y)));
        }
    }

    /**
     * Converts each zero-based internal index to a one-based value, so position 0 and frame 0
     * appear as 1.
     */
    public IntegerValue getPositionValue() {
        ImPositionValue p = new ImPositionValue(position + 1);
        p.setSlice(slice + 1);
        p.setFrame(frame + 1);
        p.setChannel(channel + 1);
        return p;
    }

    /**
     * The ROI is tagged with the one-based position and the boundary colour from the display
     * filter; a null polygon gives null.
     */
    public Roi getBoundaryRoi(DoublePolygon p) {
        return p != null ? p.getRoi("", position + 1, getDisplayFilter().boundary.color) : null;
    }

    public Roi getBoundaryRoi(DoublePolygon p, int mode) {
        return getBoundaryRoi(p, mode, getDisplayFilter().boundary.color);
    }

    public void updateRoi(Roi roi) {
        updateRoi(roi, this.mode);
    }

    /**
     * A null ROI is ignored. Otherwise the whole mode pipeline reruns on the new ROI, so
     * smoothing, fitting and the skeleton are rebuilt, although cached profiles are not cleared.
     */
    public void updateRoi(Roi roi, int mode) {
        if (roi != null) {
            setMode(mode, roi, parameters);
        }
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    /**
     * Replaces any existing skeleton; Skeleton.set reads from this boundary, so the ROI must
     * already be in its final form for the mode.
     */
    public final void setSkeleton() {
        skeleton = new Skeleton();
        skeleton.set(this);
    }

    public final void setSkeleton(Axis[] axes) {
        skeleton = new Skeleton();
        skeleton.set(this, axes);
    }

    public final void setSkeleton(Axis axis) {
        skeleton = new Skeleton();
        skeleton.set(this, axis);
    }

    /**
     * Ignores null ROIs, so an existing entry under the key is never cleared here.
     */
    public void addAccessoryRoi(String key, Roi roi) {
        if (roi != null) {
            accessoryRoi = accessoryRoi != null ? accessoryRoi : new Hashtable<String, Roi>();
            accessoryRoi.put(key, roi);
        }
    }

    /**
     * Unlike addAccessoryRoi, passing null removes the entry stored under the key.
     */
    public void setAccessoryRoi(String key, Roi roi) {
        accessoryRoi = accessoryRoi != null ? accessoryRoi : new Hashtable<String, Roi>();
        if (accessoryRoi.containsKey(key)) {
            accessoryRoi.remove(key);
        }
        if (roi != null) {
            accessoryRoi.put(key, roi);
        }
    }

    /**
     * Builds a new list on each call, in the Hashtable's key iteration order rather than insertion
     * order.
     */
    public ArrayList<Roi> getAccessoryRoi() {
        ArrayList<Roi> a = new ArrayList<Roi>();
        if (accessoryRoi != null) {
            for (String key : accessoryRoi.keySet()) {
                Roi r = accessoryRoi.get(key);
                if (r != null) {
                    a.add(r);
                }
            }
        }
        return a;
    }

    public Roi getAccessoryRoi(String key) {
        return accessoryRoi != null ? accessoryRoi.get(key) : null;
    }

    public static Roi getOvalRoi(double x, double y, double width, double height) {
        return new DoublePolygon(DoublePolygon.getOvalPolygon(x, y, width, height)).getRoi();
    }

    /**
     * Places n vertices on a circle of radius r, starting at angle 0 and turning counter-clockwise
     * in maths terms. With r = 10 and n = 6, the first two vertices are (x+10, y) and (x+5,
     * y+8.66). The spline fit is removed so the edges stay straight.
     */
    public static Roi getHexagonRoi(double x, double y, double r, int n) {
        DoublePolygon p = new DoublePolygon(Roi.POLYGON);
        for (int i = 0; i < n; i++) {
            p.addPoint(x + r * Math.cos(i * 2 * Math.PI / n), y + r * Math.sin(i * 2 * Math.PI / n));
        }
        PolygonRoi roi = (PolygonRoi) p.getRoi();
        roi.removeSplineFit();
        return roi;
    }

    /**
     * Draws both bars of the cross as one polyline by going back through the center: size 10 gives
     * (x−5,y), (x+5,y), (x,y), (x,y−5), (x,y+5).
     */
    public static Roi getCrossRoi(double x, double y, double size) {
        DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
        p.addPoint(x - size / 2, y);
        p.addPoint(x + size / 2, y);
        p.addPoint(x, y);
        p.addPoint(x, y - size / 2);
        p.addPoint(x, y + size / 2);
        return p.getRoi();
    }

    /**
     * The Feret polygon keeps the source ROI's position and stroke colour.
     */
    public static Roi getFeretRoi(Roi roi) {
        return new DoublePolygon(roi).getFeretPolygon().getRoi("", roi.getPosition(), roi.getStrokeColor());
    }

    public static double getArea(Roi r) {
        return new DoublePolygon(r).getArea();
    }

    public static FloatPoint getCentroid(Roi r) {
        return new DoublePolygon(r).getCentroid();
    }

    public void setToOverlay(Overlay overlay) {
        setToOverlay(overlay, true);
    }

    public void setToOverlay(Overlay overlay, boolean showDisplayed) {
        setToOverlay(overlay, showDisplayed, false);
    }

    public void setToOverlay(Overlay overlay, boolean showDisplayed, boolean isSelected) {
        ListOfRoi.copyOverlay(overlay, getOverlayBoundary(showDisplayed, isSelected));
    }

    public Overlay getOverlay() {
        return getOverlayBoundary(true, false);
    }

    /**
     * The outline and holes are drawn unless both side profiles are shown. Accessory ROIs,
     * concentric axes and, for modes from MODE_MEDIAN_AXIS up (including MODE_FILAMENT), the
     * skeleton are then added. Reading the concentric ROIs can fill the profile cache.
     */
    public Overlay getOverlayBoundary(boolean showDisplayed, boolean isSelected) {
        Overlay overlay = new Overlay();
        Display display = getDisplayFilter();

        if (!display.side1.active || !display.side2.active) {

            addToOverlay(getName(), getRoi(), overlay, display.boundary.active, showDisplayed, isSelected, display.boundary.thickness, display.rejected.color, getMode() >= MODE_SMOOTHED);
            if (holes != null) {
                for (Roi h : holes) {
                    if (h != null) {
                        addToOverlay(getName(), h, overlay, display.boundary.active, showDisplayed, isSelected, display.boundary.thickness, display.rejected.color, getMode() >= MODE_SMOOTHED);
                    }
                }
            }
        }
        for (Roi roi : getAccessoryRoi()) {
            addToOverlay(roi, overlay, display.accessory.active, showDisplayed, isSelected, display.accessory.thickness, display.rejected.color);
        }
        if (display.concentricAxis.active) {
            for (Roi roi : getProfileRois(CONCENTRIC_PROFILE)) {
                roi.setStrokeColor(display.concentricAxis.color);
                addToOverlay(roi, overlay, true, showDisplayed, isSelected, 0, display.rejected.color);
            }
        }

        if (mode >= Boundary.MODE_MEDIAN_AXIS && skeleton != null) {
            skeleton.setToOverlay(overlay, display, showDisplayed);
        }
        return overlay;
    }

    public static void addToOverlay(Roi roi, Overlay overlay, boolean active, boolean showDisplayed, boolean isSelected, double thickness, Color color) {
        addToOverlay("", roi, overlay, active, showDisplayed, isSelected, thickness, color, false);
    }

    public static void addToOverlay(String name, Roi roi, Overlay overlay, boolean active, boolean showDisplayed, boolean isSelected, double thickness, Color color, boolean smooth) {
        // An inactive ROI still appears when showDisplayed is false, and then it is drawn in the
        // rejected colour. Work is done on a clone so the stored ROI keeps its width, name and
        // colour.
        if (roi != null && (active || !showDisplayed)) {
            Roi r = (Roi) roi.clone();
            r.setStrokeWidth(thickness);
            r.setName(name);
            if (!showDisplayed) {
                r.setStrokeColor(color);
            } else if (isSelected) {
                final Color c = r.getStrokeColor();
                r.setStrokeColor(new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue()));
            }
            overlay.add(r);
        }
    }

    /**
     * Returns the skeleton's own result, and false when this boundary has no skeleton or the other
     * boundary is null.
     */
    public boolean setPolarity(Boundary boundary) {
        return skeleton != null && boundary != null ? skeleton.setPolarity(boundary.getSkeleton()) : false;
    }

    /**
     * Runs only when the shape filter enables orientation; the status comes from the skeleton's
     * return value.
     */
    public void setPolarity() {
        ShapeFilter shapeFilter = getShapeFilter();
        if (shapeFilter.isOrientationActive()) {
            setPolarity(shapeFilter.orientationLateral, shapeFilter.orientationLongitudinal);
        }
    }

    public void setPolarity(String lateral, String longitudinal) {
        if (skeleton != null) {
            setPolarityStatus(skeleton.setPolarity(lateral, longitudinal));
        }
    }

    /**
     * Flipping marks the polarity as manually defined, so isPolarityManuallyDefined becomes true;
     * without a skeleton nothing happens.
     */
    public void flipPoles() {
        if (skeleton != null) {
            skeleton.flipPoles();
            setPolarityStatus(Boundary.ORIENTATION_MANUALLY_DEFINED);
        }
    }

    public void flipSides() {
        if (skeleton != null) {
            skeleton.flipSides();
            setPolarityStatus(Boundary.ORIENTATION_MANUALLY_DEFINED);
        }
    }

    /**
     * getProfiles only fills empty slots and setMode does not clear the cache, so call this after
     * the outline or skeleton changes.
     */
    public void resetProfile() {
        profile = null;
    }

    public DoublePolygon getProfile(int index) {
        DoublePolygon[] p = getProfiles(index);
        return p != null && p.length > 0 ? p[0] : null;
    }

    /**
     * Allocates the cache on first use and computes a slot only when it is null or empty. A slot
     * whose computation produced nothing stays null, is returned as null and is tried again on the
     * next call. Axis-based profiles use the skeleton's first axis.
     */
    public DoublePolygon[] getProfiles(int index) {
        profile = (profile != null) ? profile : new DoublePolygon[Boundary.PROFILE_INDEX.length][];
        if (index >= 0 && index < profile.length) {
            if (profile[index] == null || profile[index].length == 0) {
                final Axis axis = skeleton != null ? skeleton.getFirst() : null;

                switch (index) {

                    case HORIZONTAL_PROFILE: {
                        Rectangle r = getBounds();
                        // Objects 20 px wide or less get a fixed 20 px line. Wider ones get twice
                        // the larger distance from the center to a side, so the line stays centred
                        // and covers the object: bounds x = 100, width = 40 and center 110 give
                        // max(10, 30) × 2 = 60, a line from 80 to 140.
                        double length = r.width > 20 ? Math.max(getX() - r.x, r.x + r.width - getX()) * 2 : 20;
                        DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
                        p.addPoint(getX() - length / 2, getY());
                        p.addPoint(getX() + length / 2, getY());
                        setProfile(index, p);
                        break;
                    }

                    case VERTICAL_PROFILE: {
                        Rectangle r = getBounds();
                        // Same rule along y: heights of 20 or less give 20, and larger heights
                        // give twice the larger distance from the center to the top or bottom
                        // edge.
                        double length = r.height > 20 ? Math.max(getY() - r.y, r.y + r.height - getY()) * 2 : 20;
                        DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
                        p.addPoint(getX(), getY() - length / 2);
                        p.addPoint(getX(), getY() + length / 2);
                        setProfile(index, p);
                        break;
                    }

                    case TRANSVERSAL_PROFILE:
                        if (axis != null) {
                            setProfile(index, axis.get(6));
                        }
                        break;

                    // Falls back to the Feret polygon of the outline when there is no axis or the
                    // axis has no entry 0, so this profile exists even without a skeleton.
                    case LONGITUDINAL_PROFILE:
                        if (axis != null && axis.get(0) != null) {
                            setProfile(index, axis.get(0));
                        } else {
                            setProfile(index, getPolygon().getFeretPolygon());
                        }
                        break;

                    // Without an axis, this reuses the longitudinal profile, which also fills that
                    // slot through the recursive call.
                    case MAINAXIS_PROFILE:
                        if (axis != null) {
                            setProfile(index, axis.get(14));
                        } else {
                            setProfile(index, getProfile(Boundary.LONGITUDINAL_PROFILE));
                        }
                        break;

                    // The closed outline is opened at the tip of the first pole when there is one,
                    // otherwise with split(0); only the first resulting piece is kept.
                    case BOUNDARY_PROFILE:
                        DoublePolygon[] result;
                        if (axis != null && axis.getPole(0) != null) {
                            Pole p = axis.getPole(0);
                            result = getPolygon().split(p.tip.x, p.tip.y);
                        } else {
                            result = getPolygon().split(0);
                        }
                        if (result != null && result.length > 0) {
                            setProfile(index, result[0]);
                        }
                        break;

                    case SIDE1_PROFILE:
                        if (axis != null) {
                            setProfile(index, axis.get(1));
                        }
                        break;

                    case SIDE2_PROFILE:
                        if (axis != null) {
                            setProfile(index, axis.get(2));
                        }
                        break;

                    case CONCENTRIC_PROFILE:
                        if (axis != null) {
                            setProfile(index, axis.getConcentricAxis(1.0, 0.0));
                        }
                        break;

                    case SEPTA_PROFILE:
                        Particle[] feature = getFeature(0);
                        ArrayList<DoublePolygon> a = new ArrayList<DoublePolygon>();
                        for (Boundary b : feature) {
                            if (b != null) {
                                a.add(new DoublePolygon(b.getRoi(), Roi.POLYLINE));
                            }
                        }
                        setProfile(index, a.toArray(new DoublePolygon[0]));
                        break;
                }
            }
            return profile[index];
        }
        return null;
    }

    /**
     * With a non-zero offset each polygon is duplicated before being changed, so the cached
     * profiles stay untouched. The contour is dilated, concentric rings are copied unchanged, and
     * every other profile is resized with (3, offset). Null entries are dropped.
     */
    private DoublePolygon[] getProfilesOffset(int index, int offset) {
        ArrayList<DoublePolygon> a = new ArrayList<DoublePolygon>();
        for (DoublePolygon roi : getProfiles(index)) {
            if (roi != null) {
                if (offset != 0) {
                    DoublePolygon p = roi.duplicate();
                    switch (index) {
                        case BOUNDARY_PROFILE:
                            p.dilate(offset);
                            break;
                        case CONCENTRIC_PROFILE:
                            break;
                        default:
                            p.resize(3, offset);
                    }
                    a.add(p);
                } else {
                    a.add(roi);
                }
            }
        }
        return a.toArray(new DoublePolygon[0]);
    }

    public Particle[] getFeature(int index) {
        return new Particle[0];
    }
    
    /**
     * Wraps one polygon in a one-element row; indexes outside the cache are ignored.
     */
    public void setProfile (int index, DoublePolygon poly) {
        profile = (profile != null) ? profile : new DoublePolygon[Boundary.PROFILE_INDEX.length][];
        if (index >= 0 && index < profile.length) {
            profile[index] = new DoublePolygon[1];
            profile[index][0] = poly;
        }
    }

    /**
     * Stores a shallow copy of the array, so later changes to the caller's array do not reach the
     * cache.
     */
    public void setProfile (int index, DoublePolygon[] poly) {
        profile = (profile != null) ? profile : new DoublePolygon[Boundary.PROFILE_INDEX.length][];
        if (index >= 0 && index < profile.length) {
            profile[index] = Arrays.copyOf(poly, poly.length);
        }
    }

    /**
     * Converts the first polygon of the profile to a ROI; null when the profile is missing.
     */
    public Roi getProfileRoi(int index) {
        DoublePolygon p = getProfile(index);
        return p != null ? p.getRoi() : null;
    }

    /**
     * Returns an empty array rather than null when the profile is missing.
     */
    public Roi[] getProfileRois(int index) {
        DoublePolygon[] p = getProfiles(index);
        if (p != null) {
            Roi[] roi = new Roi[p.length];
            for (int i = 0; i < roi.length; i++) {
                roi[i] = p[i].getRoi();
            }
            return roi;
        }
        return new Roi[0];
    }

    public ArrayList<Particle> getFeatures( ImageProcessor[] ipCh, FeatureParameter parameter) {
        return skeleton != null ? skeleton.getFeatures( ipCh, parameter) : new ArrayList<Particle>();
    }

    public RelativePosition getRelativePosition(Boundary b2) {
        return getRelativePosition(b2, HORIZONTAL_PROFILE);
    }

    public RelativePosition getRelativePosition(Boundary b2, int profile) {
        return getRelativePosition(b2.getX(), b2.getY(), profile);
    }

    public RelativePosition getRelativePosition(double x, double y) {
        return getRelativePosition(x, y, HORIZONTAL_PROFILE);
    }

    /**
     * Without a skeleton, the result is built from this boundary's center and the target point
     * only.
     */
    public RelativePosition getRelativePosition(double x, double y, int profile) {
        return skeleton != null ? skeleton.getRelativePosition(x, y, profile) : new RelativePosition(getX(), getY(), x, y);
    }

    /**
     * Returns null for a negative channel, an out-of-range channel or when no signal has been
     * measured.
     */
    public Statistics getSignal(int c) {
        return signal != null && c >= 0 && c < signal.length ? signal[c] : null;
    }

    /**
     * The sampling scale comes from the shape filter's signalScale. The skeleton measures when one
     * exists; otherwise the whole ROI is measured.
     */
    public Statistics getSignal(int c, ImageProcessor ip, double zscore, Statistics bgStatistics) {
        int scale = getShapeFilter().signalScale;
        return skeleton != null ? skeleton.getSignal(c, ip, zscore, bgStatistics, scale) : getSignal(ip, getRoi(), zscore, scale, bgStatistics);
    }

    /**
     * Never returns null: a null processor gives empty Statistics, and otherwise the background
     * and z-score are attached to the measured statistics.
     */
    public static Statistics getSignal(ImageProcessor ip, Roi roi, double zscore, int scale, Statistics bgStatistics) {
        Statistics s;
        if (ip != null) {
            s = ImStatistics.getStatistics(ip, roi, scale);
            s.setBackground(bgStatistics, zscore);
        } else {
            s = new Statistics();
        }
        return s;
    }

    /**
     * Gives two points at 25% and 75% of the length of the first axis's entry 0, or a single point
     * at the center when no such axis exists.
     */
    public DoublePolygon getMidQuarterPosition() {
        DoublePolygon p = new DoublePolygon(Roi.POLYLINE);
        Axis axis = skeleton != null ? skeleton.getFirst() : null;

        if (axis != null && axis.get(0) != null) {
            p.addPoint(axis.get(0).getPointRelative(0.25));
            p.addPoint(axis.get(0).getPointRelative(0.75));
        } else {
            p.addPoint(getCenter());
        }
        return p;
    }

    public double[] getMinimalDistWith(double x, double y) {
        return getMinimalDistWith(getPolygon(), x, y);
    }

    /**
     * Checks vertices only, not points along edges, and returns {distance, x, y} of the nearest
     * vertex; with ties the last vertex wins because of <=. Point (3,0) against vertices (0,0) and
     * (3,4) gives {3, 0, 0}. A polygon with no points returns {0, 0, 0}.
     */
    public static double[] getMinimalDistWith(DoublePolygon p, double x, double y) {
        double minDist = Double.MAX_VALUE;
        double[] dist = new double[3];
        for (int i = 0; i < p.npoints; i++) {
            final double d = Geometry.getDist(p.xpoints[i], p.ypoints[i], x, y);
            if (d <= minDist) {
                minDist = d;
                dist[0] = minDist;
                dist[1] = p.xpoints[i];
                dist[2] = p.ypoints[i];
            }
        }
        return dist;
    }

    /**
     * Each call draws a new random UUID, so every constructed boundary gets a distinct id.
     */
    public final void setId() {
        setId(UUID.randomUUID().toString());
    }

    public final void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Also refreshes the NAME property with a label that carries the current id.
     */
    public final void setName(String name) {
        this.name = name;
        properties.set("NAME", getNameLabel());
    }

    /**
     * The number is prefixed with the lowercased first letter of getTitle(), so 5 becomes "b5"
     * here.
     */
    public final void setName(int name) {
        setName(getParticlePrefix() + name);
    }

    public String getName() {
        return this.name;
    }

    /**
     * Builds a new NameValue on each call, pairing the name with the id.
     */
    public StringValue getNameLabel() {
        NameValue id = new NameValue(name);
        id.setId(this.id);
        return id;
    }

    public final void setParameters(Parameter parameter) {
        parameters = parameter != null ? parameter : new Parameter();
    }

    public void setImage(ImPlus imPlus) {
        setImage(imPlus, null);
    }

    /**
     * The IMAGE property holds the image's value for this boundary's channel, slice and frame, and
     * it is removed when there is none.
     */
    public void setImage(ImPlus imPlus, ImStatistics imStatistics) {
        properties.setImage(imPlus);
        image = imPlus != null ? imPlus.getValue(channel, slice, frame) : null;
        if (this.image != null) {
            setProperty("IMAGE", image);
        } else {
            removeProperty("IMAGE");
        }
    }

    public ImPlus getImage() {
        return properties.getImage();
    }

    /**
     * Statistics are recomputed only when the shape filter enables signals. The array is sized to
     * the channel count, and null channels stay null. The image is attached even when signals are
     * disabled.
     */
    public void setSignal(ImSignal signal) {
        if (signal != null) {
            ShapeFilter shapeFilter = getShapeFilter();
            if (shapeFilter.isSignalActive()) {
                ImageProcessor[] ip = signal.getChannels();
                this.signal = new Statistics[ip.length];
                for (int i = 0; i < ip.length; i++) {
                    if (ip[i] != null) {
                        this.signal[i] = getSignal(i, ip[i], shapeFilter.signalZscore, signal.getBackgroundStatistics(i));
                    }
                }
            }
            setImage(signal.getImPlus());
        }
    }

    public void setSignal(int c, ImageProcessor ip, Statistics bgStats, double zscore) {
        setSignal(c, getSignal(c, ip, zscore, bgStats));
    }

    /**
     * Grows the array to fit the channel: with a length of 2 and c = 4, it is copied to length 5,
     * leaving slots 2 and 3 null.
     */
    public void setSignal(int c, Statistics statistics) {
        if (signal == null) {
            signal = new Statistics[c + 1];
        }
        signal = c >= signal.length ? Arrays.copyOf(signal, c + 1) : signal;
        signal[c] = statistics;
    }

    /**
     * Runs only when signals exist, correlation is enabled and there are at least two channels.
     * Each non-null channel gets a fresh nCh-long correlation row with 1 on its own channel. Each
     * channel pair is then measured once over the current ROI, and the Pearson coefficient is
     * written into both rows: three channels give the pairs (0,1), (0,2) and (1,2).
     */
    public void updateSignalProperties(ImageProcessor[] ip) {
        ShapeFilter shapeFilter = getShapeFilter();
        if (signal != null && shapeFilter.signalCorrelation) {
            final int nCh = ip.length;
            Roi r = getRoi();
            if (nCh > 1) {
                // Pads the array so that every channel index below nCh can be read.
                signal = nCh >= signal.length ? Arrays.copyOf(signal, nCh) : signal;
                for (int c = 0; c < nCh; c++) {
                    if (signal[c] != null) {
                        signal[c].correlation = new float[nCh];
                        signal[c].correlation[c] = 1;
                    }
                }
                for (int c = 0; c < nCh - 1; c++) {
                    if (signal[c] != null) {
                        signal[c].correlation[c] = 1;
                    }
                    for (int c2 = c + 1; c2 < nCh; c2++) {
                        double[] px = ImPlus.getPixelList(ip[c], ip[c2], r, 0, 0);
                        final double r2 = Geometry.getPearsonCoefficient(px);
                        if (signal[c] != null) {
                            signal[c].correlation[c2] = (float) r2;
                        }
                        if (signal[c2] != null) {
                            signal[c2].correlation[c] = (float) r2;
                        }
                    }
                }
            }
        }
    }

    public ImageProcessor getImageProfile(int channel) {
        return getImageProfile(channel, 0, 0, 0);
    }

    public ImageProcessor getImageProfile(int channel, int profile, int width) {
        return getImageProfile(channel, profile, width, 0);
    }

    /**
     * Reads the processor for the channel at this boundary's stored position; null when no image
     * is attached.
     */
    public ImageProcessor getImageProfile(int channel, int profile, int width, int offset) {
        if (properties.getImage() != null) {
            return getImageProfile(properties.getImage().getProcessorP(channel, position), profile, width, offset);
        } else {
            return null;
        }
    }

    public ImageProcessor getImageProfile(ImageProcessor ip) {
        return getImageProfile(ip, LONGITUDINAL_PROFILE, 0, 0);
    }

    public ImageProcessor getImageProfile(ImageProcessor ip, int profile, int width) {
        return getImageProfile(ip, profile, width, 0);
    }

    /**
     * A width of 0 means 20 px, and the contour profile always uses offset 0.
     */
    public ImageProcessor getImageProfile(ImageProcessor ip, int profile, int width, int offset) {
        if (ip != null) {
            width = width == 0 ? 20 : width;
            offset = profile == Boundary.BOUNDARY_PROFILE ? 0 : offset;
            DoublePolygon p = getProfile(profile);
            return p != null ? ImProcessor.getImageProfile(ip, p.getRoi(), width, offset) : null;
        } else {
            return null;
        }
    }

    /**
     * Straightens each profile polygon in every active channel. Results go into a flat array with
     * nbI slots per profile: the channels first, then an optional shape row. With 2 channels, a
     * shape and 3 profiles, nbI is 3, profile 1's channel 0 lands in slot 3 and its shape in slot
     * 5. A width of 0 becomes the object's width in raw pixels, rounded up plus one: 7.3 px gives
     * 9.
     */
    public ProcessorValue getImageProfile(ProfileParameters parameters) {
        ImPlus imPlus = getImage();
        if (imPlus != null) {
            final int nCh = imPlus.nbChannel;
            int nbI = parameters.shape > 0 ? imPlus.nbChannel + 1 : imPlus.nbChannel;
            ImageProcessor[] ip = new ImageProcessor[nCh];
            for (int z = 0; z < nCh; z++) {
                if (imPlus.isChannelActive(z)) {
                    ip[z] = imPlus.getProcessor(z, this.slice, this.frame);
                }
            }
            LUT[] lut = imPlus.getLuts();
            int profile = parameters.index;
            int width = parameters.width == 0 ? (int) Math.ceil(calibration.getRawDistance(getWidth())) + 1 : parameters.width;
            DoublePolygon[] p = getProfilesOffset(profile, parameters.offset);
            ImProcessor[] imp = new ImProcessor[nbI * p.length];
            int maxWidth = 0;
            String name = "";
            for (int i = 0; i < p.length; i++) {
                // A line of one point (a round cell's axis) cannot be straightened: its slots stay
                // null.
                if (p[i] != null && p[i].npoints > 1) {
                    Roi r = p[i].getRoi();
                    for (int c = 0; c < nCh; c++) {
                        if (ip[c] != null) {
                            ImageProcessor ipRaw = ImProcessor.getImageProfile(ip[c], r, width);
                            if (lut != null && c < lut.length) {
                                ipRaw.setLut(lut[c]);
                            }
                            // The shape row is drawn at the widest channel image produced so far,
                            // so it lines up with those images.
                            maxWidth = Math.max(maxWidth, ipRaw.getWidth());
                            final ImProcessor impRaw = new ImProcessor(ipRaw);
                            impRaw.setName("ch" + (c + 1));
                            imp[i * nbI + c] = impRaw;
                        }
                    }
                    double[] values = null;
                    String label = "";
                    // Case 1 passes true as the second curvature argument for the contour and
                    // concentric profiles only; case 2 measures the outline's widths along the
                    // profile line.
                    switch (parameters.shape) {
                        case 1:
                            values = p[i].getSignedCurvature(parameters.shapeSize, parameters.index == Boundary.BOUNDARY_PROFILE || parameters.index == Boundary.CONCENTRIC_PROFILE);
                            label = "curvature";
                            break;
                        case 2:
                            values = Axis.getWidths(getPolygon(), p[i], getCalibration());
                            label = "width";
                            break;
                    }
                    if (values != null) {
                        ImageProcessor ipShape = ImProcessor.getImageProfil(values, maxWidth, width);
                        final ImProcessor impShape = new ImProcessor(ipShape);
                        impShape.setName(label);
                        imp[i * nbI + nCh] = impShape;
                    }
                }
            }
            return new ProcessorValue(0, imp, p.length);
        } else {
            return null;
        }
    }

    /**
     * Emits one row per sample for each profile, with the name, one-based position, sample index,
     * coordinate and one intensity column per channel. Each channel's vPro entry holds the profile
     * values, x and y. The row count is the longest channel profile, and channels with fewer
     * samples simply omit their column for the extra rows.
     */
    public Result getResultProfile(ProfileParameters parameters) {
        Result result = new Result("Profile", MJ.getIcon("profile_mini"));
        ImPlus imPlus = properties.getImage();

        if (imPlus != null && imPlus.nbChannel > 0) {
            int width = 0;
            int index = this.position;
            int profile = parameters.index;
            DoublePolygon[] p = getProfilesOffset(profile, parameters.offset);
            for (int i = 0; i < p.length; i++) {
                double[][][] vPro = new double[imPlus.nbChannel][4][0];
                DoublePolygon pol = null;
                // ref is the channel with the longest profile.
                int ref = 0;
                for (int c = 0; c < imPlus.nbChannel; c++) {
                    if (imPlus.isChannelActive(c)) {
                        ImageProcessor ip = imPlus.getProcessorP(c, index);
                        if (ip != null) {
                            Profile pro = new Profile(ip, p[i], parameters.width, parameters.mode, 0);
                            vPro[c][0] = pro.getProfile();
                            vPro[c][1] = pro.getX();
                            vPro[c][2] = pro.getY();
                            pol = pro.getPolygon();
                            width = Math.max(vPro[c][0].length, width);
                            ref = vPro[c][0].length > vPro[ref][0].length ? c : ref;
                        }
                    }
                }
                double[] shape = null;

                switch (parameters.shape) {
                    default:
                        break;
                    case 1:
                        // Curvature is taken from the polygon of the last channel sampled, because
                        // pol is overwritten on each channel.
                        if (pol != null && pol.npoints > 0) {
                            shape = pol.getSignedCurvature(parameters.shapeSize, parameters.index == Boundary.BOUNDARY_PROFILE || parameters.index == Boundary.CONCENTRIC_PROFILE);
                        }
                        break;
                }

                for (int j = 0; j < width; j++) {
                    Data data = new Data();
                    data.set("NAME", getNameLabel());
                    data.set("POSITION", index + 1);
                    // Relative position along the profile, rounded to tenths for binning: with
                    // width 5 and j = 1, rel = 0.25 and bin = round(2.5) / 10 = 0.3.
                    double relJ = (double) j / (width - 1);
                    Value indexValue = new Value(j + 1);
                    indexValue.set("abs", j + 1);
                    indexValue.set("rel", relJ);
                    indexValue.set("bin", Math.round(relJ * 10) / 10d);
                    data.set("INDEX", indexValue);
                    data.set("PROFILE", i + 1);
                    if (shape != null) {
                        data.set("SHAPE", shape[j]);
                    }
                    // Coordinates come from channel ref's sampling and are converted to calibrated
                    // distances.
                    data.set("COORD", new CoordinateValue(calibration.getDistance(vPro[ref][1][j]), calibration.getDistance(vPro[ref][2][j])));
                    for (int c = 0; c < vPro.length; c++) {
                        if (vPro[c][0] != null && vPro[c][0].length > 0 && j < vPro[c][0].length) {
                            data.set("INTENSITY_" + (c + 1), vPro[c][0][j]);
                        }
                    }
                    result.add(data);
                }
            }
        }
        return result;
    }

    /**
     * Emits one row per pixel index with one intensity column per active channel; inactive
     * channels keep zero-length arrays and are skipped.
     */
    public Result getRawPixelData() {
        Result result = new Result("Pixel", MJ.getIcon("pixel"));
        ImPlus imPlus = properties.getImage();
        if (imPlus != null) {
            double[][] vPro = new double[imPlus.nbChannel][0];
            int width = 0;
            for (int c = 0; c < imPlus.nbChannel; c++) {
                if (imPlus.isChannelActive(c)) {
                    vPro[c] = imPlus.getPixelList(getRoi(), c, this.slice, this.frame);
                    width = Math.max(vPro[c].length, width);
                }
            }

            for (int j = 0; j < width; j++) {
                Data data = new Data();
                data.set("NAME", getNameLabel());
                data.set("POSITION", this.position + 1);
                data.set("INDEX", j + 1);
                for (int c = 0; c < imPlus.nbChannel; c++) {
                    if (imPlus.isChannelActive(c) && vPro[c].length > 0 && j < vPro[c].length) {
                        data.set("INTENSITY_" + (c + 1), vPro[c][j]);
                    }
                }
                result.add(data);
            }
        }
        return result;
    }

    /**
     * One row per vertex of the outline polygon, with no calibration applied here.
     */
    public Result getContourData() {
        Result result = new Result("Contour", MJ.getIcon("contour"));
        DoublePolygon p = getPolygon();
        for (int j = 0; j < p.npoints; j++) {
            Data data = new Data();
            data.set("NAME", getNameLabel());
            data.set("POSITION", this.position + 1);
            data.set("INDEX", j + 1);
            data.set("X", p.xpoints[j]);
            data.set("Y", p.ypoints[j]);
            result.add(data);
        }
        return result;
    }

    /**
     * properties is null until setBoundary creates it, so for any call made before then only the
     * contour properties are updated and the shape and location updates are skipped.
     */
    @Override
    public void setBoundaryProperty(Roi roi) {
        super.setBoundaryProperty(roi);
        if (this.properties != null) {
            updateShapeProperty();
            updateLocation();
        }
    }

    /**
     * Merges the contour's current shape measurements into the shared SHAPE value.
     */
    public void updateShapeProperty() {
        getShapeValue().add(getShapeProperty());
    }

    /**
     * POSITION and INTENSITY are set on the duplicate, not on the stored bag; when signals exist
     * the INTENSITY entry becomes a full IntensityValue in place of the single number.
     */
    public Property getProperties() {
        Property p = this.properties.duplicate();
        p.set("POSITION", getPositionValue());
        if (signal != null) {
            p.set("INTENSITY", getIntensityValue());
        }
        return p;
    }

    /**
     * Returns the stored bag itself, so any change a caller makes here affects this boundary.
     */
    public Property getPropertyRaw() {
        return this.properties;
    }

    public void setProperty(Property property) {
        this.properties.add(property);
    }

    public void setProperty(String key, Object value) {
        this.properties.set(key, value);
    }
    
    public void set(String key, Object value){
    	setProperty(key,value);
    }

    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    public double getPropertyD(String key) {
        return this.properties.getD(key);
    }

    public Object getProperty(String key, Object defaut) {
        return this.properties.get(key, defaut);
    }

    public double getPropertyD(String key, double defaut) {
        return this.properties.getD(key, defaut);
    }

    public void removeProperty(String key) {
        this.properties.remove(key);
    }

    public Roi getLabelRoi(Property properties, Display displayFilter) {
        return getLabelRoi(properties, displayFilter, true);
    }

    public Roi getLabelRoi(Property properties, Display displayFilter, boolean active) {
        Color c = active ? displayFilter.label.color : displayFilter.rejected.color;
        return getLabelRoi(properties, displayFilter.label.name, getX(), getY(), displayFilter.label.offset, displayFilter.label.font, c);
    }

    public Roi getLabelRoi(String key, boolean active) {
        Display displayFilter = getDisplayFilter();
        Color c = active ? displayFilter.label.color : displayFilter.rejected.color;
        return getLabelRoi(this.properties, key, getX(), getY(), displayFilter.label.offset, displayFilter.label.font, c);
    }

    /**
     * The key list is split on ";" and each key is wrapped in single quotes before lookup. A value
     * that is contained in its own quoted key is dropped, and every kept value is followed by "
     * \r" to start a new line. An empty list gives null.
     */
    public static Roi getLabelRoi(Property properties, String listProperties, double x, double y, int offset, Font font, Color c) {
        if (listProperties.length() > 0) {
            StringBuilder sb = new StringBuilder();
            String[] l = listProperties.split(";");
            for (String s : l) {
                String k = "'" + s + "'";
                String v = properties.getS(k);
                if (!k.contains(v)) {
                    sb.append(v).append(" \r");
                }
            }
            return getLabelRoi(sb.toString(), x, y, offset, font, c);
        }
        return null;
    }

    /**
     * A negative x asks for right-justified text: the label is placed at |x| + offset and then
     * shifted left by its own width. With x = −50 and offset 5, it starts at 55 − width. The
     * offset also raises the label above y.
     */
    public static Roi getLabelRoi(String txt, double x, double y, int offset, Font font, Color c) {
        if (txt.length() > 0) {
            TextRoi roi = new TextRoi(Math.abs(x) + offset, Math.abs(y) - offset, txt, font);
            roi.setStrokeColor(c);
            if (x < 0) {
                Rectangle b = roi.getBounds();
                roi.setLocation(b.x - b.width, b.y);
                roi.setJustification(TextRoi.RIGHT);
            }
            return roi;
        }
        return null;
    }

    /**
     * Builds a new list each call: thirteen SHAPE sub-keys followed by the name, experiment,
     * image, location, type, clump, contact and septum keys.
     */
    public static ArrayList<String> getListProperty() {
        String[] sh = new String[]{"morphology", "area", "perimeter", "roundness", "aspectRatio", "solidity", "circularity", "length", "feret", "feret.max", "feret.min", "width", "radius"};
        ArrayList<String> l = new ArrayList<String>();
        for (String s : sh) {
            l.add("SHAPE." + s);
        }
        l.add("NAME");
        l.add("NAME.name");
        l.add("NAME.id");

        l.add("EXPERIMENT");
        l.add("EXPERIMENT.date");
        l.add("EXPERIMENT.description");
        l.add("EXPERIMENT.field");
        l.add("EXPERIMENT.fullname");
        l.add("EXPERIMENT.serie");
        l.add("EXPERIMENT.name");
        l.add("EXPERIMENT.id");

        l.add("IMAGE");
        l.add("IMAGE.name");
        l.add("IMAGE.label");
        l.add("IMAGE.meta");

        l.add("LOCATION");
        l.add("LOCATION.x");
        l.add("LOCATION.y");

        l.add("TYPE");
        l.add("TYPE.color");
        l.add("TYPE.label");
        l.add("TYPE.index");

        l.add("CLUMP");

        l.add("CONTACT");
        l.add("CONTACT.active");
        l.add("CONTACT.total");

        l.add("SEPTUM");
        return l;
    }

    public Coordinate getCoord() {
        return new Coordinate(getX(), getY());
    }

    /**
     * Both boundaries are placed relative to this one's axis with the default horizontal profile,
     * and the result is the difference of their distances to the first pole.
     */
    public double getLongitudinalDistBetween(Boundary b1, Boundary b2) {
        RelativePosition d1 = getRelativePosition(b1);
        RelativePosition d2 = getRelativePosition(b2);
        return Math.abs(d1.distPole1 - d2.distPole1);
    }

    public double getLateralDistBetween(Boundary b1, Boundary b2) {
        RelativePosition d1 = getRelativePosition(b1);
        RelativePosition d2 = getRelativePosition(b2);
        return Math.abs(d1.distOrth - d2.distOrth);
    }

    /**
     * Index 1 is the difference of the distances to the center, index 2 the difference of the
     * orthogonal offsets, and index 0 their hypotenuse: 3 and 4 give 5.
     */
    public double[] getDistBetween(Boundary b1, Boundary b2) {
        double[] dist = new double[3];
        RelativePosition d1 = getRelativePosition(b1);
        RelativePosition d2 = getRelativePosition(b2);
        dist[1] = Math.abs(d1.distCenter - d2.distCenter);
        dist[2] = Math.abs(d1.distOrth - d2.distOrth);
        dist[0] = Math.sqrt(dist[1] * dist[1] + dist[2] * dist[2]);
        return dist;
    }

    public double getDistWith(double x, double y) {
        return getCoord().getDist(x, y);
    }

    public double getDistWith(Boundary b) {
        return b != null ? getCoord().getDist(b.getCoord()) : Double.NaN;
    }

    public double getAngle(Boundary head, Boundary tail) {
        return head != null && tail != null ? getCoord().getAngle(head.getCoord(), tail.getCoord()) : Double.NaN;
    }

    /**
     * Distance between the two centers; p2 must be non-null.
     */
    public double getDistMidCellWith(Boundary p2) {
        return Geometry.getDist(getX(), getY(), p2.getX(), p2.getY());
    }

    public boolean isInside(Boundary bacterium, double distTolerance) {
        return isInside(bacterium, distTolerance, false);
    }

    /**
     * True when this boundary contains the other's point(s), when it overlaps the other (only if
     * isContaining is set), or when the other lies within distTolerance of this outline's
     * vertices.
     */
    public boolean isInside(Boundary bacterium, double distTolerance, boolean isContaining) {
        return contains(bacterium)
                || (isContaining && overlaps(bacterium))
                || inContactWithRoi(bacterium, distTolerance);
    }

    public boolean isInside(double x, double y, double distTolerance) {
        return contains(x, y)
                || inContactWithRoi(x, y, distTolerance);
    }

    public boolean contains(Boundary bacterium) {
        return contains(bacterium, 0);
    }

    /**
     * A polyline counts as contained when any of its vertices is inside; any other shape is tested
     * by its center only.
     */
    public boolean contains(Boundary bacterium, double distTolerance) {
        if (bacterium.isPolyLine()) {
            DoublePolygon p = bacterium.getPolygon();
            for (int i = 0; i < p.npoints; i++) {
                if (containsD(p.xpoints[i], p.ypoints[i], distTolerance)) {
                    return true;
                }
            }
            return false;
        } else {
            return containsD(bacterium.getX(), bacterium.getY(), distTolerance);
        }
    }

    public boolean contains(double x, double y) {
        return containsD(x, y, 0);
    }

    /**
     * The tolerance only widens the bounding-box prefilter, so a point outside the polygon but
     * within the tolerance still returns false.
     */
    public boolean containsD(double x, double y, double distTolerance) {
        if (around(x, y, distTolerance) && getPolygon().contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * The distance is truncated to an int for the box test, so 2.7 acts as 2.
     */
    public boolean around(Boundary r, double dist) {
        return DoublePolygon.overlaps(getBounds(), r.getBounds(), (int) dist);
    }

    /**
     * Inclusive test against the bounds expanded by dist on every side; null bounds give false.
     */
    public boolean around(double x, double y, double dist) {
        Rectangle r = getBounds();
        return r != null
                && x >= r.x - dist && x <= r.x + r.width + dist
                && y >= r.y - dist && y <= r.y + r.height + dist;
    }

    public boolean overlaps(Boundary b) {
        Roi r = getRoi();
        Roi rb = b != null ? b.getRoi() : null;
        if (r != null && rb != null) {
            return new DoublePolygon(r).overlaps(new DoublePolygon(rb));
        }
        return false;
    }

    public double[] overlapArea(Boundary b) {
        DoublePolygon p = getPolygon();
        return b != null && p != null ? p.getOverlapArea(b.getPolygon()) : new double[3];
    }

    /**
     * overlaps tests this polygon against p, while isOverlapped tests p against this polygon; each
     * returns false when this boundary has no polygon.
     */
    public boolean overlaps(DoublePolygon p) {
        return getPolygon() != null ? getPolygon().overlaps(p) : false;
    }

    public boolean isOverlapped(DoublePolygon p) {
        return getPolygon() != null ? p.overlaps(getPolygon()) : false;
    }

    /**
     * When this boundary is a polyline, the other's tips are read from its NB_TIP, X_TIP_i and
     * Y_TIP_i properties, with one tip assumed when NB_TIP is absent. Otherwise the other's center
     * is used, and the test passes when some vertex of this outline lies within maxDist.
     */
    public boolean inContactWithRoi(Boundary bacterium, double maxDist) {
        if (around(bacterium, maxDist)) {
            if (isPolyLine()) {
                for (int index = 0; index < bacterium.properties.getD("NB_TIP", 1); index++) {
                    double[] dist = getMinimalDistWith(bacterium.properties.getD("X_TIP_" + index), bacterium.properties.getD("Y_TIP_" + index));
                    if (dist[0] <= maxDist) {
                        return true;
                    }
                }
                return false;
            } else {
                double[] dist = getMinimalDistWith(bacterium.getX(), bacterium.getY());
                return dist[0] <= maxDist;
            }
        }
        return false;
    }

    public boolean inContactWithRoi(double x, double y, double maxDist) {
        if (around(x, y, maxDist)) {
            double[] dist = getMinimalDistWith(x, y);
            return dist[0] <= maxDist;
        }
        return false;
    }

    /**
     * Brute-force search over every pair of vertices, so the cost grows with the product of the
     * two point counts. It returns NaN for a null boundary and Double.MAX_VALUE when either
     * polygon has no points.
     */
    public double getMinimalDistWith(Boundary b) {
        if (b != null) {
            double minDist = Double.MAX_VALUE;
            DoublePolygon p1 = getPolygon();
            DoublePolygon p2 = b.getPolygon();
            for (int i = 0; i < p1.npoints; i++) {
                for (int j = 0; j < p2.npoints; j++) {
                    minDist = Math.min(Geometry.getDist(p1.xpoints[i], p1.ypoints[i], p2.xpoints[j], p2.ypoints[j]), minDist);
                }
            }
            return minDist;
        }
        return Double.NaN;
    }

    /**
     * Builds the transversal line on the skeleton axis nearest to the point; null without a
     * skeleton.
     */
    public Roi getTransversalRoi(double x, double y) {
        Axis axis = skeleton != null ? skeleton.getNearestAxis(x, y) : null;
        return axis != null ? axis.getTransversalAxis(x, y).getRoi() : null;
    }

    public boolean contains(double x, double y, int channel) {
        return isPresent(position) && contains(x, y);
    }

    /**
     * Requires this boundary to be present at the given channel, slice and frame before the
     * geometric test.
     */
    public boolean contains(double x, double y, int channel, int slice, int frame) {
        return isPresent(channel, slice, frame) && contains(x, y);
    }

    public boolean isOverlapped(DoublePolygon p, int position) {
        return isPresent(position) && isOverlapped(p);
    }

    public boolean isOverlapped(DoublePolygon p, int channel, int slice, int frame) {
        return isPresent(channel, slice, frame) && isOverlapped(p);
    }

    public boolean contains(ImPlus image) {
        return properties.contains(image);
    }

    public boolean contains(ImagePlus image) {
        return properties.contains(image);
    }

    public ImPlus[] getImages() {
        return properties.getImages();
    }

    @Override
    public String toString() {
        // Removes the package prefix from the inherited text.
        return super.toString().replace("iu.ducret.MicrobeJ.", "");
    }

    public String getTitle() {
        return "Boundary";
    }

    /**
     * Takes the first letter of the title in lower case, so "Boundary" gives "b", the prefix used
     * by setName(int).
     */
    public String getParticlePrefix() {
        return getTitle().substring(0, 1).toLowerCase();
    }
}
