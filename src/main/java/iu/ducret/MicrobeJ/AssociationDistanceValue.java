package iu.ducret.MicrobeJ;

/**
 * The distances of a spot to its cell, calibrated: get() the whole distance to the cell, and
 * "center", "pole1", "pole2", "side1" (the side of positive orthogonal y), "side2", "axis" and
 * "linker" (the length of the link drawn to the cell). Only get() and "linker" are known when the
 * cell gave no relative position.
 */
public class AssociationDistanceValue extends AbstractValue {

	private final Association a;

	public AssociationDistanceValue(Association a) {
		this.a = a;
	}

	@Override public Object get() {
		return a.getParent().getCalibration().getDistance(a.dist);
	}

	/**
	 * side1 and side2 are half the width minus and plus the orthogonal offset. For example, width
	 * 1 and rel.y 0.2 give 0.3 and 0.7.
	 */
	@Override public Object get(String key) {
		RelativePosition pos = a.getRelativePosition();
		// linker is read before the position check, so it is known even without a relative
		// position. It is NaN when no link was drawn.
		if ("linker".equals(key)) return a.link != null ? a.getParent().getCalibration().getDistance(a.link.getLength(true)) : Double.NaN;
		else if (pos == null) return super.get(key);
		else if ("center".equals(key)) return Math.abs(pos.distCenter);
		else if ("pole1".equals(key)) return pos.distPole1;
		else if ("pole2".equals(key)) return pos.distPole2;
		else if ("side1".equals(key)) return pos.width / 2 - pos.rel.y;
		else if ("side2".equals(key)) return pos.width / 2 + pos.rel.y;
		else if ("axis".equals(key)) return pos.dist;
		// An abs() is applied to center, so it is never negative whatever the sign of distCenter.
		return super.get(key);
	}
}
