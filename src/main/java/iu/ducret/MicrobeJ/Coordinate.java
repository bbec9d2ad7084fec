package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * A point in the image plane.
 */
public class Coordinate implements Serializable {

    public final double x, y;

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getDist(double x, double y) {
        return Geometry.getDist(this.x, this.y, x, y);
    }

    public double getDist(Coordinate c) {
        return getDist(c.x, c.y);
    }

    /**
     * Turning angle at this point, in radians from 0 (straight on) to PI (back), of the path
     * coming from tail through this point to head; NaN when a step has no length.
     */
    public double getAngle(Coordinate head, Coordinate tail) {
        double ax = x - tail.x, ay = y - tail.y, bx = head.x - x, by = head.y - y;
        // The cosine of the angle between the incoming and outgoing steps; a zero-length step
        // makes this 0/0, which is NaN.
        double cos = (ax * bx + ay * by) / (Math.hypot(ax, ay) * Math.hypot(bx, by));
        // Clamped because rounding can push cos just past ±1, where acos would give NaN. A
        // right-angle turn gives PI/2.
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
