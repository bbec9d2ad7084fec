package iu.ducret.MicrobeJ;

import ij.gui.Roi;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/** 
 * This class represents a <code>Spot</code> associated to a <code>Particle</code>.<br>
 * It contains a reference to its 'parent' <code>Particle</code> and several associated measurements :<br>
 * - a list of associated {@link Property}<br>
 * - a class index<br>
 * - a type 
 * - a position (relative and absolute) <br>
 * @see Particle
 */
public class Association implements Serializable {
	/**
	 * Rebuilt on every setRelativePosition call; null when the link is a single point or the
	 * parent is not relevant.
	 */
	public Roi linkRoi; // temporary data
	/**
	 * Parent <code>Particle</code>
	 */
	private final Particle parentParticle;
	/**
	 * Children <code>Particle</code> (spot)
	 */
	private final Particle childParticle;
	/**
	 * List of associated {@link Property}
	 */
	private Property properties;
	/**
	 * Relative position<br>
	 */
	public boolean relativeToCenter;
	/**
	 * Original polygon used to define the spot (for elongated spot)
	 */
	public DoublePolygon coordParent;
	/**
	 * Spot link coordinates
	 */
	public DoublePolygon link;
	/**
	 * Spot distance to the Particle<br>
	 * In case of a ROI analysis, distance to the nearest point of the ROI
	 */
	public double dist,
	/**
	 * Spot distance for correlation
	 */
	distT;
	/**
	 * Returns <code>true</code> if the spot is entirely included in the Particle, and including the ROI (in case of ROI analysis)
	 */
	public boolean inside;
	/**
	 * Classification group
	 */
	public int aClass;
	/**
	 * Localization type
	 * @see #LOCALISATION_NAME
	 */
	private int localisationType;
	/**
	 * Index (0 to lengthIndex) toward first pole (Bacteria only)
	 */
	public int indicePole,
	/**
	 * Half: 0 - right, 1 - left (Bacteria only)
	 */
	indiceSide,
	/**
	 * Axis index (0 to lengthIndex) (Bacteria only)
	 */
	indiceAxis;
	/**
	 * True if the spot is located above <code>Particle</code> parent, otherwise false
	 */
	public boolean above;
	/**
	 * Spot type
	 */
	public int type;
	/**
	 * Absolute position of the associated spot in pixel units
	 */
	public FloatPoint abs,
	/**
	 * Reference position of the parent <code>Particle</code> towards which the distance is measured
	 */
	ref;
	/**
	 * Relative position of the associated spot
	 */
	private RelativePosition relPosition;
	/**
	 * Label showing the association type (user defined)
	 */
	public ColoredLabel typeLabel;
	/**
	 * Values index LOCALISATION_NAME and POINT_REFERENCE, so both arrays must keep this order.
	 */
	public static final int POLAR = 0, MIDCELL = 1, BETWIXT = 2, UNDEFINED = 3;
	public static final String[] LOCALISATION_NAME = { "polar", "midcell", "betwixt", "undefined" };
	public static final int REF_MIDCELL = 0, REF_POLE1 = 1, REF_POLE2 = 2;
	public static final String[] POINT_REFERENCE = { "Center", "Pole1", "Pole2" };

	public Association(Particle parentParticle, Particle childParticle, double x1, double y1, double x2, double y2,
			boolean inside, boolean relativeToCenter, boolean generateExclusionMap) {
		this.relativeToCenter = relativeToCenter;
		this.inside = inside;
		type = 1;
		above = true;
		// NaN makes getDistCorrelation fall back to dist.
		this.distT = Double.NaN;
		this.parentParticle = parentParticle;
		this.childParticle = childParticle;
		this.localisationType = Association.UNDEFINED;
		coordParent = new DoublePolygon();
		coordParent.addPoint(x1, y1);
		// The second point is kept only for exclusion maps with both coordinates defined; the link
		// is then built from the segment.
		if (generateExclusionMap && !Double.isNaN(x2) && !Double.isNaN(y2)) coordParent.addPoint(x2, y2);
		setRelativePosition();
	}

	/**
	 * Recomputes link, distance, positions and localisation; localisation stays UNDEFINED unless
	 * the parent is relevant.
	 */
	public final void setRelativePosition() {
		localisationType = Association.UNDEFINED;
		if (parentParticle.isRelevant()) {
			AssociationParameter params = childParticle.getParameters().association;
			link = coordParent.npoints > 1 ? childParticle.getLinkPolygon(coordParent.xpoints[0],
					coordParent.ypoints[0], coordParent.xpoints[1], coordParent.ypoints[1])
					: childParticle.getLinkPolygon(coordParent.xpoints[0], coordParent.ypoints[0]);
			// The link's first point is the spot (abs) and its last point the reference on the
			// parent (ref).
			this.dist = link.getLength(true);
			abs = new FloatPoint(link.xpoints[0], link.ypoints[0]);
			ref = new FloatPoint(link.xpoints[link.npoints - 1], link.ypoints[link.npoints - 1]);
			this.relPosition = parentParticle.getRelativePosition(abs.x, abs.y, params.locationOrigin);
			int mode = parentParticle.getMode();
			// For outside spots, the distance runs on from the link end to the parent's reference
			// point.
			dist += inside ? 0 : Geometry.getDist(ref.x, ref.y, relPosition.ref.x, relPosition.ref.y);
			if (inside && mode >= Boundary.MODE_MEDIAN_AXIS)
				link = childParticle.getLinkPolygon(relPosition.ref.x, relPosition.ref.y);

			if (parentParticle instanceof Bacteria) {
				// indicePole is 1 when the spot is nearer pole 1; indiceSide is 1 for positive
				// relative y.
				indicePole = relPosition.distPole1 < relPosition.distPole2 ? 1 : 0;
				indiceSide = relPosition.rel.y > 0 ? 1 : 0;
				indiceAxis = relPosition.indiceAxis;
			}
			// Outside spots are classified by where their link ends on the parent, not by the spot
			// itself.
			RelativePosition relPos = inside ? relPosition
					: parentParticle.getRelativePosition(ref.x, ref.y, params.locationOrigin);
			double pos = Math.abs(relPos.position);
			// a spot/focus can be assigned as polar if it is located within 1.1 * its width from the pole
			double pos2 = 1.1d * relPos.width / relPos.length;
			// User ranges apply only when localization is active and auto is off; otherwise the
			// width-based thresholds apply.
			if ((params.isLocalizationActive() && !params.polarLocalisationAuto && params.polarLocalisation.contains(pos))
					|| ((!params.isLocalizationActive() || params.polarLocalisationAuto) && pos >= (1d - pos2))) localisationType = Association.POLAR;
			else if ((params.isLocalizationActive() && !params.polarLocalisationAuto && params.midCellLocalisation
					.contains(pos)) || ((!params.isLocalizationActive() || params.polarLocalisationAuto) && pos <= pos2))
				localisationType = Association.MIDCELL;
			else localisationType = Association.BETWIXT;
			linkRoi = link.npoints > 1 ? link.getRoi() : null;
		} else {
			// abs and ref share one object; relPosition is not assigned on this path.
			abs = ref = new FloatPoint(childParticle.getX(), childParticle.getY());
		}
	}

	public boolean hasParent() {
		return parentParticle != null;
	}

	public Particle getParent() {
		return parentParticle;
	}

	public Particle getChild() {
		return childParticle;
	}

	/**
	 * @return this spot relative position
	 */
	public RelativePosition getRelativePosition() {
		return relPosition;
	}

	public StringValue getProperties() {
		// With no parent, an empty-named value is built; blocks are added only for categories
		// switched on for the child.
		AssociationValue aProperty = (parentParticle != null) ? parentParticle.getParentLabel() : new AssociationValue(
				"");
		AssociationParameter association = childParticle.getParameters().association;
		if (association.isLocationActive()) aProperty.setLocation(new AssociationLocationValue(this));
		if (association.isDistanceActive()) aProperty.setDistance(new AssociationDistanceValue(this));
		if (association.isLocalizationActive()) aProperty.setLocalization(new AssociationLocalizationValue(this));
		if (properties != null) aProperty.add(properties);
		if(typeLabel != null) aProperty.set("type", typeLabel);
		return aProperty;
	}

	/**
	 * Requires relPosition to be set, i.e. a relevant parent at the last setRelativePosition.
	 */
	public void setZPosition(boolean above) {
		this.above = above;
		relPosition.setZPosition(this.above);
	}

	public void switchZPosition() {
		setZPosition(!above);
	}

	public void setType(int type, String name, Color c){
		typeLabel = new ColoredLabel(name, c);
		this.type = type;
	}
	
	/**
	 * distT wins when set, else dist.
	 */
	public double getDistCorrelation() {
		return Double.isNaN(distT) ? dist : distT;
	}

	public void setProperty(String key, Object value) {
		if (properties == null) properties = new Property();
		properties.set(key, value);
	}

	/**
	 * Returns the distances from this spot and a given spot
	 * 
	 * @param that
	 *          The given spot for distance measurements
	 * @param relative
	 *          true to use the relative positions, false for the absolute ones
	 * @return this distance from the given spot
	 */
	public double getDist(Association that, boolean relative) {
		if (that != null) {
			// NaN when either spot lacks the needed position, or that is null.
			if (relative) return relPosition != null && that.relPosition != null ? Geometry.getDist(relPosition.rel.x,
					relPosition.rel.y, that.relPosition.rel.x, that.relPosition.rel.y) : Double.NaN;
			else return abs != null && that.abs != null ? Geometry.getDist(abs.x, abs.y, that.abs.x, that.abs.y)
					: Double.NaN;
		}
		return Double.NaN;
	}

	/**
	 * @return true if this spot localisation is polar
	 */
	public boolean isPolar() {
		return localisationType == Association.POLAR;
	}

	/**
	 * @return true if this spot localisation is center
	 */
	public boolean isMidCell() {
		return localisationType == Association.MIDCELL;
	}

	/**
	 * @return true if this spot localisation is betwixt
	 */
	public boolean isBetwixt() {
		return localisationType == Association.BETWIXT;
	}

	/**
	 * @return true if this spot localisation is undefined
	 */
	public boolean isUndefined() {
		return localisationType == Association.UNDEFINED;
	}

	/**
	 * @return the spot localisation type
	 */
	public int getLocalisation() {
		return localisationType;
	}

	/** Returns the list of property available by association */
	public static ArrayList<String> getListProperty() {
		// Names are prefixed with "PARENT." below.
		final String[] lProperties = { "name", "id", "location", "location.cartesian", "location.cartesian.x",
				"location.cartesian.y", "location.orthogonal", "location.orthogonal.x", "location.orthogonal.y",
				"location.orthogonal.z", "location.normalized", "location.normalized.x", "location.normalized.y",
				"location.normalized.z", "location.cylindrical", "location.cylindrical.a", "location.cylindrical.p",
				"location.cylindrical.r", "location.cylindrical.b", "location.cylindrical.l", "location.cylindrical.t",
				"distance", "distance.center", "distance.pole1", "distance.pole2", "distance.side1", "distance.side2",
				"distance.axis", "distance.linker", "localization", "localization.title", "localization.index",
				"localization.side", "localization.center", "localization.inside", "localization.outside",
				"localization.axis", "localization.pole", "localization.midcell", "localization.polar",
				"localization.betwixt", "localization.tip"};
		ArrayList<String> list = new ArrayList<String>();
		for (String l : lProperties)
			list.add("PARENT." + l);
		return list;
	}

	/**
	 * Returns the localisation counts of the given spot list
	 * 
	 * @return the number of polar, midcell, betwixt and undefined spot
	 */
	public static int[] getLocalisationTypeCount(ArrayList<Association> particles) {
		// Slots follow LOCALISATION_NAME; the list must hold no null entries.
		int[] count = new int[Association.LOCALISATION_NAME.length];
		Arrays.fill(count, 0);
		for (Association a : particles) {
			count[a.getLocalisation()]++;
		}
		return count;
	}

	/**
	 * Return true if at least one spot is defined as polar, midcell or betwixt
	 */
	public static boolean isLocalizationActive(ArrayList<Association> particles) {
		for (Association a : particles)
			if (a != null && !a.isUndefined()) return true;
		return false;
	}

	/*
	 * Sorts the spots by distance to the second pole and sets their relative position index
	 */
	public static void setAssociationIndex(ArrayList<Association> particles) {
		// Ascending distance to the second pole; null entries and spots without a relative
		// position go last.
		Collections.sort(particles, new Comparator<Association>() {
			@Override public int compare(Association a, Association b) {
				if (a == null || b == null) return a == b ? 0 : a == null ? 1 : -1;
				RelativePosition la = a.getRelativePosition();
				RelativePosition lb = b.getRelativePosition();
				if (la == null || lb == null) return la == lb ? 0 : la == null ? 1 : -1;
				return Double.compare(la.distPole2, lb.distPole2);
			}
		});
		// Indexes start at 1; the total counts every entry, including ones skipped below.
		int i = 1, len = particles.size();
		for (Association a : particles) {
			if (a == null) continue;
			RelativePosition l = a.getRelativePosition();
			if (l == null) continue;
			l.setIndex(i++, len);
		}
	}
}
