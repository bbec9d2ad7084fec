package iu.ducret.MicrobeJ;

/**
 * The cylindrical position of a spot in its cell (see RelativePosition): "a" (or "theta") the
 * angle around the pole or ±π/2 along the sides, "p" the position along the axis, "r" the
 * distance from the axis over the radius, "t" the elevation angle, "b" the angle around the
 * axis and "l" the arc length b*radius. get() gives the text "theta,p,r".
 */
public class PolarCoordinateValue extends AbstractValue {

	private final float a, r, p, b, l, t;

	public PolarCoordinateValue(float a, float r, float p, float b, float l, float t) {
		this.a = a;
		this.r = r;
		this.p = p;
		this.b = b;
		this.l = l;
		this.t = t;
	}

	@Override public Object get() {
		// The text order is theta, p, r, which is not the constructor order (a, r, p). Readers of
		// this text rely on it.
		return a + "," + p + "," + r;
	}

	@Override public Object get(String key) {
		if ("a".equals(key) || "theta".equals(key)) return a;
		else if ("r".equals(key)) return r;
		else if ("p".equals(key)) return p;
		else if ("b".equals(key)) return b;
		else if ("l".equals(key)) return l;
		else if ("t".equals(key)) return t;
		// Keys are case sensitive. Any other key, e.g. "A", falls through to AbstractValue.
		return super.get(key);
	}
}
