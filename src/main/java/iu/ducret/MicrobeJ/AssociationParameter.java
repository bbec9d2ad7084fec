package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * The association settings of a kind of particle (the spots): which measurement blocks each
 * association gives (location, distance, localization), the origin of its location along the
 * parent's axis, and the ranges of the normalised position |2*distCenter/length| (0 at mid-cell, 1
 * at a pole) that make a spot polar or mid-cell when the ranges are not set automatically.
 */
public class AssociationParameter implements Serializable {

	private final boolean displayed, location, distance, localization;
	/**
	 * RelativePosition.ORIGIN_CENTER, ORIGIN_POLE1 or ORIGIN_POLE2
	 */
	public final int locationOrigin;
	public final boolean polarLocalisationAuto;
	public final Range polarLocalisation, midCellLocalisation;

	public AssociationParameter(Property p) {
		// Every switch defaults to true, so a block whose setting is missing from p is on.
		displayed = p.getB("ASSOCIATION_DISPLAY", true);
		location = p.getB("ASSOCIATION_LOCATION", true);
		distance = p.getB("ASSOCIATION_DISTANCE", true);
		localization = p.getB("ASSOCIATION_LOCALIZATION", true);
		// The location is measured from the center unless another origin is set.
		locationOrigin = p.getI("ASSOCIATION_ORIGIN", RelativePosition.ORIGIN_CENTER);
		polarLocalisationAuto = p.getB("LOCALIZATION_AUTO", true);
		// The polar range starts at 0.8 by default, and its maximum defaults to NaN.
		polarLocalisation = p.getRange("LOCALIZATION_POLAR_MIN", "LOCALIZATION_POLAR_MAX", 0.8, Double.NaN);
		// The mid-cell range defaults to 0 to 0.2. For example, a spot a tenth of the length from
		// the center has |2*distCenter/length| = 0.2.
		midCellLocalisation = p.getRange("LOCALIZATION_MIDCELL_MIN", "LOCALIZATION_MIDCELL_MAX", 0, 0.2);
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public boolean isLocationActive() {
		return location;
	}

	public boolean isDistanceActive() {
		return distance;
	}

	public boolean isLocalizationActive() {
		return localization;
	}
}
