/*
 * Builds three fixed shapes in image coordinates: one closed outline and two open lines that share
 * an end. It passes the outline and one of the lines through an AxisAdjuster and draws every
 * shape, plus the adjuster's results, on the current image's overlay. Data goes from the
 * hard-coded points into the adjuster's run call. It then comes back out through
 * getAdjustedPolygon and the adjuster's temp list.
 */
import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.plugin.PlugIn;

import iu.ducret.MicrobeJ.AxisAdjuster;
import iu.ducret.MicrobeJ.DoublePolygon;
import iu.ducret.MicrobeJ.ImPlus;

import java.awt.Color;

public class Debug_Polygon implements PlugIn{

	@Override public void run(String arg) {
		
		// This closed outline is the shape that run is given below.
		DoublePolygon p1 = new DoublePolygon(Roi.POLYGON);
			p1.addPoint(26.612133,18.375639);p1.addPoint(26.74577,19.340584);p1.addPoint(26.986637,20.600967);p1.addPoint(27.250813,22.22108);p1.addPoint(27.518927,24.014408);p1.addPoint(27.788506,25.723251);p1.addPoint(28.08046,27.160515);p1.addPoint(28.32465,28.440704);p1.addPoint(28.522015,29.667355);p1.addPoint(28.677757,30.95905);p1.addPoint(28.801102,32.448982);p1.addPoint(28.858849,34.242348);p1.addPoint(28.91223,36.15576);p1.addPoint(28.952602,38.0345);p1.addPoint(28.840742,39.65846);p1.addPoint(28.58827,41.13177);p1.addPoint(28.233091,42.3153);p1.addPoint(27.749695,43.329582);p1.addPoint(27.089958,44.196518);p1.addPoint(26.421133,45.166237);p1.addPoint(25.595318,45.865013);p1.addPoint(24.68434,46.415405);p1.addPoint(23.64285,46.745567);p1.addPoint(22.473152,46.847057);p1.addPoint(21.19709,46.65692);p1.addPoint(20.079546,46.402954);p1.addPoint(18.941547,46.05776);p1.addPoint(17.919653,45.64878);p1.addPoint(17.016323,45.17276);p1.addPoint(16.21814,44.56952);p1.addPoint(15.497997,43.95038);p1.addPoint(14.816847,43.14297);p1.addPoint(14.203886,42.32437);p1.addPoint(13.628418,41.31538);p1.addPoint(13.172819,40.35431);p1.addPoint(12.696089,39.282303);p1.addPoint(12.291248,38.2696);p1.addPoint(11.885486,37.001183);p1.addPoint(11.58087,35.677925);p1.addPoint(11.2681055,34.17675);p1.addPoint(10.942671,32.69577);p1.addPoint(10.5834255,31.220219);p1.addPoint(10.200251,30.046803);p1.addPoint(9.78623,28.93673);p1.addPoint(9.347263,27.88258);p1.addPoint(8.940756,26.6622);p1.addPoint(8.646503,25.367699);p1.addPoint(8.429631,23.737333);p1.addPoint(8.297499,21.988209);p1.addPoint(8.251762,20.126638);p1.addPoint(8.264448,18.31609);p1.addPoint(8.366943,16.609566);p1.addPoint(8.583879,14.96422);p1.addPoint(8.890009,13.604067);p1.addPoint(9.312075,12.431948);p1.addPoint(9.914061,11.403597);p1.addPoint(10.58932,10.42302);p1.addPoint(11.434628,9.676451);p1.addPoint(12.511694,8.958316);p1.addPoint(13.782062,8.334562);p1.addPoint(15.311264,8.084598);p1.addPoint(16.94493,8.23155);p1.addPoint(18.594582,8.773268);p1.addPoint(20.204298,9.7535515);p1.addPoint(21.779602,11.131027);p1.addPoint(23.119255,12.558723);p1.addPoint(24.370659,14.098258);p1.addPoint(25.273252,15.438992);p1.addPoint(25.916252,16.49993);p1.addPoint(26.34708,17.417133);
			
		// This open line is only drawn in yellow; it is never handed to the adjuster.
		DoublePolygon p2 = new DoublePolygon(Roi.POLYLINE);
			p2.addPoint(16.156977,19.229645);p2.addPoint(16.58278,20.245298);p2.addPoint(17.397099,22.282486);p2.addPoint(18.10696,24.338917);p2.addPoint(18.700891,26.432941);p2.addPoint(19.21188,28.592436);p2.addPoint(19.701097,30.838066);p2.addPoint(20.19283,33.116367);p2.addPoint(20.658194,35.283);p2.addPoint(21.054758,37.326466);p2.addPoint(21.236448,38.292908);
			
		// Its first point is the same as p2's first point (16.156977, 19.229645), so the two lines
		// share that end.
		DoublePolygon p2bis = new DoublePolygon(Roi.POLYLINE);
			p2bis.addPoint(16.156977,19.229645);p2bis.addPoint(14.659352,15.994246);p2bis.addPoint(13.161727,12.758847);p2bis.addPoint(11.664103,9.523448);
		
		
		ImagePlus img = ImPlus.getCurrentImagePlus();
		
		// Reversing p2 affects only p2 itself, because the adjuster below is built from p2bis, not
		// p2.
		p2.reverse();
		AxisAdjuster aa2 = new AxisAdjuster(p2bis, 3.0);
		aa2.run(p1, 2, 1.0);
		DoublePolygon p3 = aa2.getAdjustedPolygon();
		// The adjusted line is re-anchored so that it starts exactly at p2bis's first point,
		// whatever start run produced.
		p3.setFirst(p2bis.getFirst());
		
		Overlay o = new Overlay();
		
		o.add(p1.getRoi("t", 0, Color.GREEN)); 
		o.add(p2.getRoi("t", 0, Color.YELLOW));
		o.add(p2bis.getRoi("t2", 0, Color.BLUE));
		o.add(p3.getRoi("t3", 0, Color.RED));
		// temp may be null and may hold null entries; both are skipped, so only polygons that
		// exist are drawn in cyan.
		if(aa2.temp != null){
			for(DoublePolygon p : aa2.temp) if(p != null) o.add(p.getRoi("t", 0, Color.CYAN));
		}
		// Replaces any overlay the image already had with the shapes gathered above.
		img.setOverlay(o);

	}
	
}
