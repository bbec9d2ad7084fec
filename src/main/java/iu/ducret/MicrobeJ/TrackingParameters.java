/*
 * Reads tracking, trajectory-analysis, sub-run, display, lineage and time-correction settings from
 * a key-value Property into fields when the object is built. The constructor supplies a default
 * for every key that is absent, and it gates many flags on the master switches analysis or option.
 * Several distances are also stored in a second form converted through the given calibration. The
 * constructor writes the frame rate and frame interval into that calibration object. Only
 * timeCorrectionActive, timePolarity, timePolarityLocked and distanceMax can change after
 * construction; distanceMax stays NaN until one of its setters is called.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class TrackingParameters implements Serializable {
	
	public final boolean active;
	
	public final Range distance;
	public final Range distanceRaw;
	public final double movingThreshold;
	public final double movingThresholdRaw;
	public final Range angle;
	public final Range acceleration;
	public final Range area;
	public final Range intensity;
	public final double moving;
	public final double movingRaw;
	public final Range confinement;
	public final Range confinementRaw;
	public final Range rotation;
	public final int mode;
	public final int coordinateMode;
	public final ImCalibration calibration;
	public final String[] additionalProperies;
	public final boolean option;
	public final boolean analysis;
	public final boolean motionDescriptors;
	public final boolean msdActive;
	public final boolean typeDisplacement;
	public final boolean typeDisplacementAdvanced;
	public final boolean typeBehavior;
	public final int deltaMSD;
	public final boolean msdResult;
	public final int filterDelta;
	public final int filterType;
	public final boolean subRun;
	public final int subRunLifeSpan;
	public final boolean sbResult;
	public final boolean sbDisplacement;
	public final boolean sbDisplacementDirection;
	public final Range direction;
	public final boolean sbDisplacementDistance;
	public final boolean sbRotation;
	public final boolean sbRotationDirection;
	public final boolean sbRotationDistance;
	public final boolean sbProperty;
	public final String sbPropertyName;
	public final Range sbPropertyRatio;
	public final int sbPropertyFilter;
	public final double sbPropertyFilterSize;

	public final boolean trajectory;
	public final boolean colorTrajectoryR;
	public final Color colorTrajectory;
	public final boolean vectorVelocity;
	public final Color colorVectorVelocity;
	public final boolean vectorAcceleration;
	public final Color colorVectorAcceleration;
	public final boolean curvature;
	public final Color colorCurvature;
	
	public final boolean linker;
	public final Color colorLinker;

	public final boolean start;
	public final boolean label;
	public final Color colorLabel;
	public final int offsetLabel;
	public final Font fontLabel;
	public final String textLabel;
	
	public final boolean typeDisplacementColor;
	public final Color colorTrajectory1, colorTrajectory2, colorTrajectory3, colorTrajectory4,
						colorTrajectory5, colorTrajectory6, colorTrajectory7;
	
	public final boolean type;
	public final String[] typeTitles;
	public final String[] typeCriteria;
	public final Color[] typeColors;
	
	public final boolean flag;
	public final String[] flagTitles;
	public final String[] flagCriteria;
	public final Color[] flagColors;
	
	public final boolean filter;
	public final String criterium;
	public final Range lifespan;
	public final Range frameStart;
	public final Range frameEnd;
	
	public final boolean orientation;
	public final double orientationTolerance;
	
	public final boolean lineage;
	public final boolean lineageDivisionResult;
	public final int modeLineage;
	public final double distanceLineage;
	public final double distanceRawLineage;
	public final int orientationLineageMode;
	public final Range deltaXLineage;
	public final Range deltaXRawLineage;
	public final Range deltaYLineage;
	public final Range deltaYRawLineage;
	public final Color lineageLinkerColor;
	
	public final int trajectoryMode;
	
	public final boolean timeCorrection;
	public final int timeCorrectionDelta;
	public final double timeCorrectionDistance;
	public final double timeCorrectionDistanceC;
	public final boolean timeCorrectionAngle;
	public final boolean timeCorrectionAcceleration;
	public final boolean timeCorrectionArea;
	public final boolean timeCorrectionIntensity;
	public final boolean timeCorrectionOverlap;
	
	public final boolean timeDivision;
	public final int timeDivisionDelta;
	public final double timeDivisionDistance;
	
	public final boolean filterAssociationRelative;
	
	
	/**
	 * Never assigned in this class, so it stays false until outside code sets it.
	 */
	public boolean timeCorrectionActive;
	
	public boolean timePolarity;
	public boolean timePolarityLocked;
	
	/**
	 * Starts as NaN from the constructor and is changed only through setRawDistanceMax or
	 * setDistanceMax.
	 */
	public double distanceMax;
	
	public TrackingParameters(Property parameters, ImCalibration calibration) {
		// A null parameters argument is replaced by an empty Property, so every field takes its
		// default; calibration, by contrast, must be non-null because it is dereferenced below.
		Property p = parameters != null ? parameters : new Property();
		active = p.getB("TRACKING", false);
		this.calibration = calibration;
		// The shared calibration object is modified here, so every other holder of it sees the new
		// rate; for example TIME_RESOLUTION 4.0 gives frameInterval 0.25, and the default 1.0
		// gives 1.0.
		this.calibration.fps = p.getD("TIME_RESOLUTION", 1.0);
		this.calibration.frameInterval = 1d /  this.calibration.fps; 
		mode = p.getI("TRACKING_MODE", 0);
		distance = p.getRange("DIST_MIN", "DIST_MAX", Double.NaN, Double.NaN);
		// Each Raw field pairs the user-unit value read just above with its form converted through
		// calibration.getRawDistance, so the pair stays consistent with the calibration passed in.
		distanceRaw = calibration.getRawDistance(distance);
		movingThreshold = p.getD("DIST_MOVING_THRESHOLD", Double.NaN);
		movingThresholdRaw = calibration.getRawDistance(movingThreshold);
		// Angle bounds are converted by Geometry.toRadian, so downstream code gets radians while
		// the settings are read as entered.
		angle = Geometry.toRadian(p.getRange("ANGLE_MIN", "ANGLE_MAX", Double.NaN, Double.NaN));
		acceleration = p.getRange("ACCELERATION_MIN", "ACCELERATION_MAX", Double.NaN, Double.NaN);
		area = p.getRange("AREA_MIN", "AREA_MAX", Double.NaN, Double.NaN);
		intensity = p.getRange("INTENSITY_MIN", "INTENSITY_MAX", Double.NaN, Double.NaN);
		option = p.getB("TIME_OPTIONS", false);
		analysis = p.getB("TIME_ANALYSIS", false);
		// With && short-circuiting, the sub-keys are not even read when analysis is false, so
		// these flags can be true only when TIME_ANALYSIS is on.
		motionDescriptors = analysis && p.getB("MOTION_DESCRIPTORS", false);
		typeDisplacement = analysis && p.getB("TYPE_DISPLACEMENT", false);
		typeDisplacementAdvanced = analysis && p.getB("TYPE_DISPLACEMENT_ADVANCED", false);
		msdActive = analysis && p.getB("TYPE_DISPLACEMENT_MSD", false);
		// Unlike msdActive, the MSD lag and result flag are read even when analysis is off.
		deltaMSD = p.getI("TYPE_DISPLACEMENT_MSD_MAXLAG", 10);
		msdResult = p.getB("TYPE_DISPLACEMENT_MSD_RESULT", false);
		typeBehavior = p.getB("TYPE_BEHAVIOR", false);
		moving = p.getD("MOVING_MIN", Double.NaN);
		confinement = p.getRange("CONFINEMENT_MIN", "CONFINEMENT_MAX", 0, Double.NaN);
		
		movingRaw = calibration.getRawDistance(moving);
		confinementRaw = calibration.getRawDistance(confinement);
		rotation = p.getRange("ROTATION_MIN", "ROTATION_MAX", 0.0, Double.NaN);
		coordinateMode = p.getI("TRACKING_COORDINATE_MODE", 0);

		// An absent or empty PROPERTIES value still yields a one-element array holding an empty
		// string, because String.split on "" returns [""], so callers see length 1, not 0.
		additionalProperies = p.getS("PROPERTIES", "").split(";");

		subRun = analysis && p.getB("SUBRUN_DETECTION", false);
        subRunLifeSpan = p.getI("SUBRUN_LIFESPAN", 1);
        sbResult = p.getB("SUBRUN_RESULT", true);
        
        sbDisplacement = p.getB("SUBRUN_DISPLACEMENT", false);
        sbDisplacementDirection = p.getB("SUBRUN_DISPLACEMENT_DIRECTION", false);
        sbDisplacementDistance = p.getB("SUBRUN_DISPLACEMENT_DISTANCE", false);
        direction = Geometry.toRadian(p.getRange("SUBRUN_DISPLACEMENT_DIRECTION_MIN", 
        		"SUBRUN_DISPLACEMENT_DIRECTION_MAX", 0.0, 0.0));

        sbRotation = p.getB("SUBRUN_ROTATION", false);
        sbRotationDirection = p.getB("SUBRUN_ROTATION_DIRECTION", false);
        sbRotationDistance = p.getB("SUBRUN_ROTATION_DISTANCE", false);
        
        sbPropertyName = p.getS("SUBRUN_PROPERTY_NAME", "");
        // The property sub-run check is active only when a non-empty property name is also given.
        sbProperty = p.getB("SUBRUN_PROPERTY", false) && sbPropertyName.length() > 0;
        sbPropertyRatio = p.getRange("SUBRUN_PROPERTY_RATIO_MIN", "SUBRUN_PROPERTY_RATIO_MAX", 1.0, 1.0);
        sbPropertyFilter = p.getI("SUBRUN_PROPERTY_FILTER", 0);
        sbPropertyFilterSize = p.getD("SUBRUN_PROPERTY_FILTER_SIZE", 1.0);
		
        filterDelta = p.getI("TIME_FILTER_DELTA", 1);
		filterType = p.getI("TIME_FILTER_TYPE", 0);
		trajectory = p.isColorActive("TRAJECTORY_COLOR", false);
		colorTrajectoryR = p.isRandomColor("TRAJECTORY_COLOR");
		colorTrajectory = p.getC("TRAJECTORY_COLOR", Color.yellow);
		colorVectorVelocity = p.getC("VECTOR_VELOCITY", Color.yellow);
		vectorVelocity = p.isColorActive("VECTOR_VELOCITY", false);
		vectorAcceleration = p.isColorActive("VECTOR_ACCELERATION", false);
		colorVectorAcceleration = p.getC("VECTOR_ACCELERATION", Color.red);
		curvature = p.isColorActive("CURVATURE", false);
		colorCurvature = p.getC("CURVATURE", Color.cyan);
		linker = p.isColorActive("TRAJECTORY_LINKER", false);
		colorLinker = p.getC("TRAJECTORY_LINKER", Color.cyan);
		textLabel = p.getS("TIME_LABEL", "");
		// A label is drawn only if its colour is active and the label text is non-empty.
		label = p.isColorActive("TIME_LABEL_COLOR", false) && textLabel.length() > 0;
		colorLabel = p.getC("TIME_LABEL_COLOR", Color.GREEN);
		offsetLabel = p.getI("TIME_LABEL_OFFSET", 2);
		// The default font has size 1.
		fontLabel = (Font) p.get("TIME_LABEL_FONT", new Font("SansSerif", Font.PLAIN, 1));
		start = true;
		// The seven per-type colours fall back to colorTrajectory, so that field must be assigned
		// before these lines.
		colorTrajectory1 = p.getC("TRAJECTORY_COLOR_MOVING", colorTrajectory); 
		colorTrajectory2 = p.getC("TRAJECTORY_COLOR_DIFFUSING", colorTrajectory); 
		colorTrajectory3 = p.getC("TRAJECTORY_COLOR_MOVING_CONFINED", colorTrajectory); 
		colorTrajectory4 = p.getC("TRAJECTORY_COLOR_DIFFUSING_CONFINED", colorTrajectory);
		colorTrajectory5 = p.getC("TRAJECTORY_COLOR_NOT_MOVING", colorTrajectory);
		colorTrajectory6 = p.getC("TRAJECTORY_COLOR_MIXED", colorTrajectory);
		colorTrajectory7 = p.getC("TRAJECTORY_COLOR_ROTATING", colorTrajectory);
		type = analysis && p.getB("TIMETYPE");
		// When a key is missing, each of these arrays defaults to six null entries, and the cast
		// assumes the stored value has the matching array type.
		typeTitles = (String[]) p.get("TIMETYPE_TITLE", new String[6]);
		typeCriteria = (String[]) p.get("TIMETYPE_CRITERIUM", new String[6]); 
		typeColors = (Color[]) p.get("TIMETYPE_COLOR", new Color[6]); 
		flag = analysis && p.getB("TIMEFLAG");
		flagTitles = (String[]) p.get("TIMEFLAG_OCCURENCE", new String[6]);
		flagCriteria = (String[]) p.get("TIMEFLAG_CRITERIUM", new String[6]); 
		flagColors = (Color[]) p.get("TIMEFLAG_COLOR", new Color[6]);
		// Colouring by displacement type is enabled only when the user-defined types are off.
		typeDisplacementColor = !type && p.getB("TRAJECTORY_TYPE_DISPLACEMENT", true);
		filter = option && p.getB("TIME_FILTER", false);
		criterium = p.getS("FILTER_CRITERIUM", "");
		lifespan = p.getRange("LIFESPAN_MIN", "LIFESPAN_MAX", 0.0, Double.MAX_VALUE);
		frameStart = p.getRange("START_MIN", "START_MAX", 0.0, Double.MAX_VALUE);
		frameEnd = p.getRange("END_MIN", "END_MAX", 0.0, Double.MAX_VALUE);
		orientation = analysis && p.getB("TIME_ORIENTATION", false);
		orientationTolerance = p.getD("TIME_ORIENTATION_TOLERANCE", 0.0);
		lineage = analysis && p.getB("LINEAGE", false);
		lineageDivisionResult = p.getB("LINEAGE_DIVISION_RESULT", false);
		// The lineage distance defaults to distance.max, so distance must already be read; the
		// delta ranges below default to plus or minus half of it, for example a max of 10 gives -5
		// to 5, and a NaN max gives NaN bounds.
		distanceLineage = p.getD("LINEAGE_DIST_MAX", this.distance.max);
		orientationLineageMode = p.getI("LINEAGE_ORIENTATION_MODE", 0);
		distanceRawLineage = calibration.getRawDistance(distanceLineage);
		modeLineage = p.getI("LINEAGE_MODE", 0);
		deltaXLineage = p.getRange("LINEAGE_DELTAX_MIN", "LINEAGE_DELTAX_MAX", -distanceLineage / 2.0, distanceLineage / 2.0);
		deltaYLineage = p.getRange("LINEAGE_DELTAY_MIN", "LINEAGE_DELTAY_MAX", -distanceLineage / 2.0, distanceLineage / 2.0);
		deltaXRawLineage = calibration.getRawDistance(deltaXLineage);
		deltaYRawLineage = calibration.getRawDistance(deltaYLineage);
		lineageLinkerColor = p.getC("LINEAGE_LINKER_COLOR", Color.cyan);
		
		trajectoryMode = p.getI("TRAJECTORY_MODE", 0);
		
		timeCorrection = option && p.getB("TIME_CORRECTION", false);
		timeCorrectionDelta = p.getI("TIME_CORRECTION_DELTA", 2);
		timeCorrectionDistance = p.getD("TIME_CORRECTION_DISTANCE", Double.NaN);
		timeCorrectionDistanceC = calibration.getRawDistance(timeCorrectionDistance);
		
		timeCorrectionAngle = p.getB("TIME_CORRECTION_ANGLE", true);
		timeCorrectionAcceleration = p.getB("TIME_CORRECTION_ACCELERATION", true);
		timeCorrectionArea = p.getB("TIME_CORRECTION_AREA", true);
		timeCorrectionIntensity = p.getB("TIME_CORRECTION_INTENSITY", true);
		timeCorrectionOverlap = p.getB("TIME_CORRECTION_OVERLAP", false);
		
		timeDivision = option && p.getB("TIME_DIVISION", false);
		timeDivisionDelta = p.getI("TIME_DIVISION_DELTA", 2);
		// Read with getI although the field is a double, so the stored value is always a whole
		// number.
		timeDivisionDistance = p.getI("TIME_DIVISION_DISTANCE", 2);
		
		// Defaults to true when TIME_POLARITY is absent, but it is still false whenever option is
		// off.
		timePolarity = option && p.getB("TIME_POLARITY", true);
		timePolarityLocked = p.getB("TIME_POLARITY_LOCKED", true); 
		
		filterAssociationRelative = analysis && p.getB("RELATIVE_FILTER", true);
		
		distanceMax = Double.NaN;
	}
	
	public ImCalibration getCalibration() {
		return calibration;
	}
	
	/**
	 * When random colouring is on, each call returns a new color from Property.getRandomColor, so
	 * callers that need one stable colour per trajectory should keep the result.
	 */
	public Color getColorTrajectory() {
		if (colorTrajectoryR) {
			return Property.getRandomColor();
		}
		return colorTrajectory;
	}
	
	/**
	 * Passes the value through calibration.getRawDistance before storing it, and stores it
	 * unchanged if calibration is null.
	 */
	public void setRawDistanceMax(double value) {
		distanceMax = calibration != null ? calibration.getRawDistance(value) : value;
	}
	
	/**
	 * Stores the value as given, with no calibration conversion.
	 */
	public void setDistanceMax(double distanceMax) {
		this.distanceMax = distanceMax;
	}
	
	public double getDistanceMax() {
		return distanceMax;
	}
	
	public boolean isActive() {
		return active;
	}
}
