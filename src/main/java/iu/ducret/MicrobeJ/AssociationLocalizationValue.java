package iu.ducret.MicrobeJ;

/**
 * Where a spot lies in its cell: get() and "title" its localisation name, "index" its index in
 * Association.LOCALISATION_NAME, "polar", "midcell" and "betwixt" as booleans, "side" and "pole"
 * (the half and the nearer pole, see Association), "axis" the index of the nearest axis, "inside"
 * and "outside", "center" when it was placed relative to the cell's center, and "tip" when it lies
 * beyond an end of the axis.
 */
public class AssociationLocalizationValue extends AbstractValue {

	private final Association a;

	public AssociationLocalizationValue(Association a) {
		this.a = a;
	}

	@Override public Object get() {
		// getLocalisation() has to be a valid index of LOCALISATION_NAME, or this throws.
		return Association.LOCALISATION_NAME[a.getLocalisation()];
	}

	@Override public Object get(String key) {
		RelativePosition pos = a.getRelativePosition();
		// tip is true for |position| above 1, e.g. 1.2, and false when there is no relative
		// position. outside is always the negation of inside.
		if ("title".equals(key)) return get();
		else if ("index".equals(key)) return a.getLocalisation();
		else if ("polar".equals(key)) return a.isPolar();
		else if ("midcell".equals(key)) return a.isMidCell();
		else if ("betwixt".equals(key)) return a.isBetwixt();
		else if ("side".equals(key)) return a.indiceSide;
		else if ("pole".equals(key)) return a.indicePole;
		else if ("axis".equals(key)) return a.indiceAxis;
		else if ("inside".equals(key)) return a.inside;
		else if ("outside".equals(key)) return !a.inside;
		else if ("center".equals(key)) return a.relativeToCenter;
		else if ("tip".equals(key)) return pos != null && Math.abs(pos.position) > 1;
		return super.get(key);
	}
}
