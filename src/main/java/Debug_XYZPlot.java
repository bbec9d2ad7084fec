/*
 * Opens a window with a line chart of two random series. Its renderer colours every data point
 * from the point's series and item index and logs each colour it hands out.
 */
import ij.IJ;
import ij.plugin.PlugIn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Debug_XYZPlot implements PlugIn{

	@Override public void run(String arg) {
		final XYSeriesCollection xyDataset = new XYSeriesCollection();
		for(int i = 0; i < 2; i++) {
			XYSeries xyData = new XYSeries("s"+i, false);
			// Each series gets 50 points at x = 0..49, with y uniform in [-1, 1).
			for(int j = 0; j < 50; j++) xyData.add(j, Math.random()*2-1);
			xyDataset.addSeries(xyData);
		}
		JFreeChart chart = ChartFactory.createXYLineChart("", "x", "y", xyDataset, PlotOrientation.VERTICAL, true, true, false);
		chart.getXYPlot().setRenderer(new XYZLineAndShapeRenderer());
		JFrame f = new JFrame();
		ChartPanel cp = new ChartPanel(chart, false);
		cp.setPreferredSize(new Dimension(500,400));
		f.add(cp, BorderLayout.CENTER);
		f.setSize(new Dimension(500,400));
		f.setVisible(true);	
	}
	
	
	public class XYZLineAndShapeRenderer extends XYLineAndShapeRenderer{
		@Override public Paint getItemPaint(int row, int col) {
	        // Each Color component must stay within 0..255. For example, row 1 and col 49 give
	        // (100, 98, 125), but a fourth series (row 3) would give 300 and throw
	        // IllegalArgumentException.
	        Color c = new Color(row*100, col*2, 125);
	        IJ.log(">"+row+" /"+col+" : "+c);
	        return c;
	    }
	}

}
