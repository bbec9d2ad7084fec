/*
 * Works out where a point lies relative to a reference. The first constructor gives a plain offset
 * between two points. The second projects the point onto an axis polyline. From that projection it
 * gets calibrated distances to both poles and the midpoint, a signed orthogonal distance and
 * normalized coordinates. When the axis holds a core polygon, a second stage compares the point's
 * distance from a reference point with the boundary distance. This yields a height fraction, an
 * angle around the section and an arc length, which setZPosition signs.
 */
package iu.ducret.MicrobeJ;

import java.io.Serializable;

public class RelativePosition implements Serializable {
    
    public int index, indexTotal, indiceAxis;
    public float
        dist,
        position,
        width,
        length,
        distPole1,
        distPole2,
        distSide,
        distAxis,
        distCenter,
        distOrth,
        radius;
    /**
     * cart, rel, norm and ref are final references, but setZPosition still changes the z of rel
     * and norm after construction.
     */
    public final FloatPoint cart, rel, norm, ref;
    public float a, r, p, t, b, l;
    public FloatPoint projection;
    public static final int ORIGIN_CENTER=0, ORIGIN_POLE1=1, ORIGIN_POLE2=2;

    /**
     * Simple offset mode: cart is (x2-x1, y2-y1), dist is its length and ref keeps the start
     * point; for example (0,0) to (3,4) gives cart (3,4) and dist 5. The axis distances are set to
     * NaN, while width, length, position and distAxis keep their default 0 and projection stays
     * null.
     */
    public RelativePosition(double x1, double y1, double x2, double y2) {
        cart=new FloatPoint(x2-x1, y2-y1);
        dist=(float)Geometry.getDist(x2, y2, x1, y1);
        l=b=t=p=r=a=Float.NaN;
        radius = distSide = distOrth = distCenter = distPole2 = distPole1 = Float.NaN;
        rel=new FloatPoint();
        norm=new FloatPoint();
        ref=new FloatPoint(x1, y1);
    }
    
    /**
     * origin picks the point cart is measured from and the distance that becomes rel.x. With an
     * empty axis, only cart relative to the centre is set, and dist, length and width stay 0.
     */
    public RelativePosition(Axis axis, double x, double y, int origin) {
        ImCalibration calibration = axis.getCalibration();
        FloatPoint center=axis.getCenter(), ref=center.duplicate();
        DoublePolygon axePx=axis.get(0);
        if(axePx==null || axePx.npoints<=0) {
            cart= new FloatPoint(x-center.x,  y-center.y);
            rel=new FloatPoint();
            norm=new FloatPoint();
            radius=distSide=distOrth=distCenter=distPole2=distPole1=Float.NaN;
        } else {
            // Entries [0] and [1] are used as the projected point, [2] as the distance along the
            // axis from its first vertex, [6] as the total axis length, [3] as the offset whose
            // absolute value becomes dist, and [5]==1 selects the boundary test for the side.
            double[] axisProjection = axePx.getProjectionOrthogonal(x, y);
            projection = new FloatPoint(axisProjection[0], axisProjection[1]);
            distPole1=(float)calibration.getDistance(axisProjection[2]);
            // With an axis 10 long and a projection 2 along it, distPole1 is 2, distPole2 is 8 and
            // distCenter is 5-2=3 (before calibration), so distCenter is positive on the pole-1
            // half.
            distPole2=(float)calibration.getDistance(axisProjection[6]-axisProjection[2]);
            distCenter=(float)calibration.getDistance(axisProjection[6]/2-axisProjection[2]);
            dist=(float)Math.abs(calibration.getDistance(axisProjection[3]));
            length=(float)calibration.getDistance(axisProjection[6]);
            width=(float)calibration.getDistance(axis.getWidth());
            boolean side = true;
            // Without the boundary test, the side comes from the axis end nearest the point. If
            // the point's turn at that end has the same sign as the turn toward the transversal
            // axis, side is true. With fewer than 3 vertices side stays true, so distOrth is never
            // negative there.
            if(axisProjection[5]==1)
                side = calibration.getDistance(axis.getDistFromBoundary(projection.x, projection.y, x, y))>0;
            else if(axePx.npoints>=3) {
                double angle1, angle2;
                // A negative distPole1 means the projection fell before the first vertex, so the
                // pole-1 end is used; otherwise the last end is.
                if(distPole1<0) {
                    angle1 = Geometry.getSignedAngle(axePx.xpoints[0], axePx.ypoints[0], projection.x, projection.y, x, y);
                    DoublePolygon transversalAxisPoints = axis.getTransversalAxis(1);
                    angle2 = Geometry.getSignedAngle(axePx.xpoints[2], axePx.ypoints[2], axePx.xpoints[1], axePx.ypoints[1], transversalAxisPoints.xpoints[0], transversalAxisPoints.ypoints[0]);
                } else {
                    int n=axePx.npoints-1;
                    angle1 = Geometry.getSignedAngle(axePx.xpoints[n], axePx.ypoints[n], projection.x, projection.y, x, y);
                    DoublePolygon transversalAxisPoints = axis.getTransversalAxis(n-1);
                    angle2 = Geometry.getSignedAngle(axePx.xpoints[n-2], axePx.ypoints[n-2], axePx.xpoints[n-1], axePx.ypoints[n-1], transversalAxisPoints.xpoints[0], transversalAxisPoints.ypoints[0]);
                }
                side = (angle1>=0 && angle2>=0) || (angle1<0 && angle2<0);
            }
            distOrth=side?dist:-dist;
            // position is 1 at pole 1, 0 at the midpoint and -1 at pole 2; the example above gives
            // 2*3/10 = 0.6.
            position=2*distCenter/length;
            double x1, y1;
            // For ORIGIN_CENTER, y1 equals position (range -1 to 1). For the pole origins, y1 is
            // the fraction of the length from that pole.
            switch(origin) {
                case ORIGIN_CENTER:
                    x1=distCenter;
                    y1=2*x1/(length);
                    cart= new FloatPoint(x-center.x,  y-center.y);
                    break;
                case ORIGIN_POLE2:
                    x1=distPole2;
                    y1=x1/length;
                    cart= new FloatPoint(x-axePx.xpoints[axePx.npoints-1], y-axePx.ypoints[axePx.npoints-1]);
                    break;
                default: // ORIGIN_POLE1
                    x1=distPole1;
                    y1=x1/length;
                    cart= new FloatPoint(x-axePx.xpoints[0],  y-axePx.ypoints[0]);
                    break;
            }

            rel= new FloatPoint(x1, distOrth);
            // norm.y is 2*distOrth/width, so it reaches ±1 at half the width; a width of 4 and a
            // distOrth of -1 give -0.5.
            norm=new FloatPoint(y1, 2*distOrth/(width));
            // The z values and the fields a, p, r, t, b and l are only filled when the axis has a
            // core at slot 13.
            DoublePolygon core = axis.get(13);
            if(core!=null) {
                // distSide and distAxis hold the raw distances until they are calibrated below
                distSide=distAxis=radius=0;
                // Point-like or single-vertex axes use the centre as reference, and the angle is
                // measured from the first axis vertex through the centre.
                if(axis.isStatusPoint() || axePx.npoints==1) {
                    ref=center.duplicate();
                    distSide=(float)axis.getDistFromBoundary(center.x, center.y, x, y);
                    distAxis = (float)Geometry.getDist(center.x, center.y, x, y);
                    float angle = (float)Geometry.getAngle(axePx.xpoints[0], axePx.ypoints[0], center.x,center.y,x,y);
                    a=distSide>0?angle:-angle;
                    p=1;
                } else if(core.npoints==1) {
                    Pole pole = axis.getPole(x, y);
                    if(pole!=null && !Double.isNaN(pole.origin.x)) {
                        ref=pole.origin.duplicate();
                        distSide=(float)axis.getDistFromBoundary(pole.origin.x, pole.origin.y, x, y);
                        distAxis = (float)Geometry.getDist(pole.origin.x, pole.origin.y, x, y);
                        float angle = (float)Geometry.getAngle(pole.tip.x, pole.tip.y, pole.origin.x,pole.origin.y,x,y);
                        a=distSide>0?angle:-angle;
                        p=pole.getIndex()==0?1:-1;
                    }
                } else {
                    // x1 is the axis-relative coordinate of the nearest core point. With |x1|
                    // >= 1, the pole cap chosen by the sign of x1 serves as the reference.
                    // Otherwise ref is the core point itself, and a is ±π/2.
                    double[] coreProjection = core.getProjectionOrthogonal(x, y);
                    x1=axis.getXrel(coreProjection[2]/coreProjection[6]);
                    if(Math.abs(x1)>=1) {
                        Pole pole = axis.getPole(x1>0?0:1);
                        if(pole!=null && !Double.isNaN(pole.origin.x)) {
                            ref=pole.origin.duplicate();
                            distSide=(float)axis.getDistFromBoundary(pole.origin.x, pole.origin.y, x, y);
                            distAxis = (float)Geometry.getDist(pole.origin.x, pole.origin.y, x, y);
                            float angle = (float)Geometry.getAngle(pole.tip.x, pole.tip.y, pole.origin.x, pole.origin.y, x, y);
                            a=distSide>0?angle:-angle;
                            p=x1>0?1:-1;
                        }
                    } else {
                        ref=new FloatPoint(coreProjection[0], coreProjection[1]);
                        distSide=(float)axis.getDistFromBoundary(coreProjection[0], coreProjection[1], x, y);
                        distAxis = (float)Geometry.getDist(coreProjection[0], coreProjection[1], x, y);
                        a=distSide>0?(float)(Math.PI/2):-(float)(Math.PI/2);
                        p=(float)x1;
                    }
                }

                // radius is the calibrated boundary distance from ref, and distSide becomes the
                // gap left between the point and that boundary. With a radius of 2 and a distAxis
                // of 1, r is 0.5, t is acos(0.5)≈1.047 and norm.z is sin t≈0.866, so rel.z≈1.732.
                // A point beyond the boundary (r>1) gets t=0 and z=0.
                radius=(float)Math.abs(calibration.getDistance(distSide));
                distAxis=(float)calibration.getDistance(distAxis);
                distSide = radius-distAxis;
                r=(radius!=0)?(distAxis/radius):0;
                t=(Math.abs(r)>1)?0:((float)Math.acos(Math.abs(r)));
                norm.z=(float)Math.abs(Math.sin(t));
                rel.z=norm.z*Math.abs(radius);
                setZPosition(true);
            }
        }
        // The local ref shadows the final field. The field is assigned once here, after the
        // branches have chosen the centre, a pole origin or a core point.
        this.ref = ref;
    }
    /**
     * With side false, norm.z, rel.z and t are negated, so a second call with false restores their
     * signs. b places the point on the circle: |t| or 2π-|t| when norm.y≥0, and π-|t| or π+|t|
     * otherwise. For example, t=1.047 with norm.y=-0.5 and side true gives b≈2.094 and, with
     * radius 2, l≈4.19.
     */
    public final void setZPosition(boolean side) {
        norm.z=side?(norm.z):(-norm.z);
        rel.z=side?(rel.z):(-rel.z);
        t=side?(t):(-t);
        if(norm.y>=0)
            b=(float)(side?Math.abs(t):(2*Math.PI-Math.abs(t)));
        else
            b=(float)(side?(Math.PI-Math.abs(t)):(Math.PI+Math.abs(t)));
        l=b*radius;
    }

    /**Sets the index and the total number of indices*/
    public void setIndex(int index, int totalIndex) {
        this.index=index;
        indexTotal =totalIndex;
    }
    
    public void setIndiceAxis(int indice) {
        indiceAxis=indice;
    }

}
