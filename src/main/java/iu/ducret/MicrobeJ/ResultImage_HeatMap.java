/*
 * Renders heatmaps of point positions given as cylindrical coordinates (theta, p, r) relative to a
 * parent. Each point is mapped onto an idealized rod-shaped cell outline with two rounded poles,
 * and a blurred spot is added there, so crowded regions grow brighter. set copies the parameter
 * Property into fields, and getImages passes them to the static getHeatMap. That method queries
 * one data block per series, renders each block with the per-data getHeatMap on a blank canvas
 * from getEmptyHeatMap, and combines the results as a stack or as a vertical or horizontal
 * montage. getEditModel and setEditModel exchange the settings as a ten-row table whose row order
 * both rely on.
 */
package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.NewImage;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.TextRoi;
import ij.plugin.filter.GaussianBlur;
import ij.process.Blitter;
import ij.process.FloatPolygon;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.ShortProcessor;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class ResultImage_HeatMap extends ResultImage implements Serializable {

	public transient ImPlus heatmap;
	private String filter, series;
	/**
	 * Sizes are in pixels: one cell canvas is cellWidth+2*surroundingDistance wide and
	 * cellHeight+2*surroundingDistance high. A montage of 0 gives a stack, 1 a vertical strip, and
	 * any other value a horizontal strip.
	 */
	private int cellWidth, cellHeight, spotSize, surroundingDistance, montage;
	/**
	 * absX folds p onto its absolute value, while absY folds both theta and r, so mirrored halves
	 * land on the same pixels.
	 */
	private boolean absX, absY;
	private String lut;
	private boolean displayCount, displayLabel, displayTitle;
	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the label font size and also lifts the count label clear of the tile's bottom
	 * edge.
	 */
	public static final int LABEL_SIZE = 6;
	/**
	 * Indexes match the montage values 0, 1 and 2 tested in getHeatMap.
	 */
	public static final String MONTAGE_NAME[] = { "*none*", "Vertical", "Horizontal" };

	public ResultImage_HeatMap(Property parameters) {
		this(null, parameters);
	}

	public ResultImage_HeatMap(Result result, Property parameters) {
		super(result, parameters);
		set(this.parameters);
	}

	/**
	 * Each key falls back to its default when absent; the name is refreshed last because getTitle
	 * reads series and filter assigned just above.
	 */
	public final void set(Property p) {
		this.filter = p.getS("FILTER", "");
		this.series = p.getS("SERIE", "");
		this.cellWidth = p.getI("CELL_WIDTH", 50);
		this.cellHeight = p.getI("CELL_HEIGHT", 100);
		this.spotSize = p.getI("SPOT_SIZE", 5);
		this.surroundingDistance = p.getI("DIST_FROM_CELL", 20);
		this.montage = p.getI("MONTAGE_MODE", 0);
		this.absX = p.getB("ABSOLUTE_X", false);
		this.absY = p.getB("ABSOLUTE_Y", false);
		this.lut = p.getS("LUT", "");
		this.displayCount = p.getB("COUNT", false);
		this.displayLabel = p.getB("LABEL", true);
		this.displayTitle = p.getB("LABEL_TITLE", true);
		setName(getTitle());
	}

	/**
	 * With series "*none*" and no filter this gives "Heatmap"; with series "A" and filter "f" it
	 * gives "Heatmap[A;f]"; with no series but filter "f" it gives "Heatmap[none;f]".
	 */
	public final String getTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append("Heatmap");
		String s = series.replace("*none*", "");
		if (!s.isEmpty() || !filter.isEmpty()) {
			sb.append("[");
			sb.append(s.isEmpty() ? "none" : s);
			if (!filter.isEmpty()) {
				sb.append(";");
				sb.append(filter);
			}
			sb.append("]");
		}
		return sb.toString();
	}

	@Override
	public ResultImage_HeatMap duplicate() {
		return new ResultImage_HeatMap(getResult(), getParameters());
	}

	@Override
	public ListOfImage getImages() {
		ListOfImage list = new ListOfImage();
		list.add(getHeatMap(result, series, filter, this.cellWidth, this.cellHeight, this.spotSize,
				this.surroundingDistance, this.montage, this.absX, this.absY, this.lut, this.displayCount,
				this.displayLabel, this.displayTitle));
		return list;

	}

	public static ImagePlus getHeatMap(Result result, String serie, String filter, int cellWidth, int cellHeight,
			int spotSize, int surroundingDistance, int montage, boolean absX, boolean absY, String lut,
			boolean displayCount, boolean displayLabel, boolean displayTitle) {
		final String PREFIX = "PARENT.location.cylindrical";
		ResultData resultData = result.getModel().getResultData(new String[] {
				PREFIX + ".theta", PREFIX + ".p", PREFIX + ".r" }, serie, "", filter);
		Property settings = result.getSettings();
		// The first particle's morphology settings decide which outline parts are drawn; without
		// settings an empty Property is used.
		Property morphology = settings != null ? settings.getP("particle_0.morphology_0") : new Property();

		// This image is only a template for the canvas size and the outline overlay; imp is
		// replaced in both branches below.
		ImagePlus imp = getEmptyHeatMap(cellWidth, cellHeight, surroundingDistance, new Display(morphology));
		String titlePrefix = displayTitle ? serie + ": " : "";
		String sliceLabel;
		int i = 1;

		Overlay overlay;
		if (montage == 0) {
			overlay = imp.getOverlay();
			ImageStack stack = new ImageStack(imp.getWidth(), imp.getHeight());
			Object[] series = resultData.series();
			int n = resultData.seriesCount();
			for (Object key : series) {
				// Slices are labelled only when there is more than one series.
				sliceLabel = n > 1 ? titlePrefix + key : "";
				double s[][] = resultData.getD(key);
				ImageProcessor ip = getHeatMap(s, cellWidth, cellHeight, spotSize, surroundingDistance, absX, absY)
						.getProcessor();
				stack.addSlice(sliceLabel, ip);
				if (displayCount) {
					// The count is the number of columns in row 0, which includes entries with a
					// NaN theta that the renderer skips.
					int m = s.length > 0 ? s[0].length : 0;
					TextRoi roi = new TextRoi(0, ip.getHeight() - LABEL_SIZE - 2, "(n=" + Integer.toString(m) + ")",
							new Font("SansSerif", Font.PLAIN, LABEL_SIZE));
					roi.setStrokeColor(Color.white);
					// i ties each count label to its slice and advances only here, one label per
					// slice while displayCount is on.
					roi.setPosition(i++);
					overlay.addElement(roi);
				}
			}
			imp = new ImagePlus(serie, stack);
		} else {
			int w = imp.getWidth();
			int h = imp.getHeight();
			overlay = new Overlay();
			Overlay outline = imp.getOverlay();
			// With the default 90x140 tile and 3 series, a vertical montage is 90x420 and a
			// horizontal one is 270x140.
			int iw = (montage == 1 ? w : (w * resultData.series().length));
			int ih = (montage == 1 ? (h * resultData.series().length) : h);
			ImageProcessor ip = new ShortProcessor(iw, ih);
			Object[] series = resultData.series();
			for (Object key : series) {
				double s[][] = resultData.getD(key);
				ImageProcessor tile = getHeatMap(s, cellWidth, cellHeight, spotSize, surroundingDistance, absX, absY)
						.getProcessor();
				int x = montage == 1 ? 0 : ((i - 1) * w);
				int y = montage == 1 ? ((i - 1) * h) : 0;
				// Tiles never overlap and the canvas starts at zero, so ADD acts as a plain copy.
				ip.copyBits(tile, x, y, Blitter.ADD);
				// Title labels also require a non-empty serie name.
				if (displayLabel && serie.length() > 0) {
					TextRoi roi = new TextRoi(x, y, titlePrefix + key, new Font("SansSerif", Font.PLAIN, LABEL_SIZE));
					roi.setStrokeColor(Color.white);
					roi.setPosition(0);
					overlay.addElement(roi);
				}
				if (displayCount) {
					int m = s.length > 0 ? s[0].length : 0;
					TextRoi roi = new TextRoi(x, y + h - LABEL_SIZE - 2, "(n=" + Integer.toString(m) + ")",
							new Font("SansSerif", Font.PLAIN, LABEL_SIZE));
					roi.setStrokeColor(Color.white);
					roi.setPosition(0);
					overlay.addElement(roi);
				}
				// Each tile receives its own copy of the cell outline, shifted to the tile's
				// origin.
				Overlay tileOutline = outline.duplicate();
				tileOutline.translate(x, y);
				for (Roi roi : tileOutline.toArray()) {
					overlay.add(roi);
				}
				i++;
			}
			imp = new ImagePlus(serie, ip);
		}
		imp.setOverlay(overlay);
		imp.updateAndDraw();
		// The display range is stretched to the statistics min and max, then the LUT named by lut
		// is applied.
		ImageStatistics stat = imp.getStatistics();
		imp.setDisplayRange(stat.min, stat.max);
		ImPlus.setLut(imp, lut);
		return imp;
	}

	/**
	 * Each column of data is one point, with row 0 holding theta, row 1 p and row 2 r, the order
	 * of the query columns. Empty data returns the bare outline image.
	 */
	public static ImagePlus getHeatMap(double[][] data, int cellWidth, int cellHeight, int spotSize,
			int surroundingDistance, boolean absX, boolean absY) {
		ImagePlus imp = getEmptyHeatMap(cellWidth, cellHeight, surroundingDistance, new Display(new Property()));

		if (data.length > 0) {
			ImageProcessor spot = getHeatMapSpot(spotSize);
			ImageProcessor ip = imp.getProcessor();
			for (int i = 0; i < data[0].length; i++) {
				// Only theta is tested for NaN; p and r are used as they are.
				if (!Double.isNaN(data[0][i])) {
					double theta = (absY ? Math.abs(data[0][i]) : data[0][i]);
					double p = (absX ? Math.abs(data[1][i]) : data[1][i]);
					double r = (absY ? Math.abs(data[2][i]) : data[2][i]);
					double sign = (theta < 0 ? -1.0 : 1.0);
					double x = 0.0, y = 0.0;
					// For a square cell there is no straight section, so points lie on a circle of
					// radius r*cellWidth/2 around the centre. With 50x50 and distance 20,
					// theta=PI/2 and r=1 give x=70, y=45, while theta=0 gives x=45, y=20.
					if (cellHeight == cellWidth) {
						x = (cellWidth + 2 * surroundingDistance) / 2 + sign
								* ((r * (cellWidth / 2)) * Math.sin(Math.PI - Math.abs(theta)));
						y = (cellHeight + 2 * surroundingDistance) / 2 + r * (cellWidth / 2)
								* Math.cos(Math.PI - Math.abs(theta));
					} else {
						x = ((cellWidth + 2 * surroundingDistance) / 2);
						// For a rod, p moves the point along the long axis. With the defaults the
						// centre is (45,70), and p=1 gives y=95, the end of the straight section.
						y = ((cellHeight + 2 * surroundingDistance) / 2) + (p) * ((cellHeight - cellWidth) / 2.0);
						// A |theta| below PI/2 puts the point in a pole cap offset toward the p
						// side: theta=0, r=1, p=1 gives y=120, the pole tip. Otherwise the point
						// sits on a flank at x = 45 ± r*25.
						if (Math.abs(theta) < Math.PI / 2) {
							double tmpX = (r * (cellWidth / 2)) * Math.cos(Math.PI / 2 - Math.abs(theta));
							double tmpY = Math.abs(r) * (cellWidth / 2) * Math.sin(Math.PI / 2 - Math.abs(theta));
							x += (theta < 0) ? -tmpX : tmpX;
							y += (p < 0) ? -tmpY : tmpY;
						} else {
							x += (theta < 0) ? -r * (cellWidth / 2) : r * (cellWidth / 2);
						}
					}
					// spots are accumulated so overlapping positions add up
					ip.copyBits(spot, (int) Math.round(x - (spot.getWidth() / 2)),
							(int) Math.round(y - (spot.getHeight() / 2)), Blitter.ADD);
				}
			}
			// The flip comes after all spots are added, so positive y offsets end up above the
			// centre on screen.
			ip.flipVertical();
			imp.setProcessor(ip);
			ImageStatistics s = imp.getStatistics();
			imp.setDisplayRange(s.min, s.max);
		}

		return imp;
	}

	/**
	 * Draws a blank 16-bit canvas with an outline overlay, with each part gated by Display flags.
	 * With the defaults the canvas is 90x140, r=25, x=45.5, the straight section runs from 45.5 to
	 * 95.5, and the sides lie at 20.5 and 70.5.
	 */
	public static ImagePlus getEmptyHeatMap(int cellWidth, int cellHeight, int surroundingDistance, Display d) {
		// Each quarter arc uses c segments, so c+1 points at a step of PI/(2c) span exactly PI/2.
		final int c = 10;
		double s = Math.PI / (2 * c);
		int w = (cellWidth + 2 * surroundingDistance);
		int h = (cellHeight + 2 * surroundingDistance);
		float r = cellWidth / 2;
		// A half-pixel offset places lines through pixel centres.
		float offset = 0.5f;
		Overlay overlay = new Overlay();
		ImagePlus imp = NewImage.createImage("HeatMap", w, h, 1, 16, NewImage.FILL_BLACK);
		float x = w / 2 + offset;
		float y2 = h / 2 - ((cellHeight - cellWidth) / 2 + cellWidth / 2) + offset;
		// These first endpoints make the long axis run from pole tip to pole tip; they are reset
		// further down.
		float y1 = h / 2 + ((cellHeight - cellWidth) / 2 + cellWidth / 2) + offset;

		if (d.longAxis.active) {
			FloatPolygon fp = new FloatPolygon();
			fp.addPoint(x, y2);
			fp.addPoint(x, y1);
			PolygonRoi l = new PolygonRoi(fp.duplicate(), PolygonRoi.POLYLINE);
			l.setStrokeColor(d.longAxis.color);
			l.setPosition(0);
			overlay.add(l);
		}

		float x0 = (w / 2 - r + offset);
		float x1 = (w / 2 + r + offset);
		if (d.transAxis.isActive()) {
			FloatPolygon fp = new FloatPolygon();
			fp.addPoint(x0, (h / 2) + offset);
			fp.addPoint(x1, (h / 2) + offset);
			PolygonRoi l = new PolygonRoi(fp.duplicate(), PolygonRoi.POLYLINE);
			l.setStrokeColor(d.transAxis.color);
			l.setPosition(0);
			overlay.add(l);
		}

		// The values now mark the ends of the straight section, where the pole arcs are centred.
		y2 = (h / 2 - (cellHeight - cellWidth) / 2 + offset);
		y1 = (h / 2 + (cellHeight - cellWidth) / 2 + offset);

		// Side 1 is the right edge at x1; its own colour wins over the boundary colour.
		if (d.boundary.isActive() || d.side1.isActive()) {
			FloatPolygon polygonX = new FloatPolygon();
			polygonX.addPoint(x1, y2);
			polygonX.addPoint(x1, y1);
			PolygonRoi p = new PolygonRoi(polygonX.duplicate(), PolygonRoi.POLYLINE);
			if (d.side1.isActive())
				p.setStrokeColor(d.side1.color);
			else
				p.setStrokeColor(d.boundary.color);
			p.removeSplineFit();
			overlay.add(p);
		}

		if (d.boundary.isActive() || d.side2.isActive()) {
			FloatPolygon polygonX = new FloatPolygon();
			polygonX.addPoint(x0, y2);
			polygonX.addPoint(x0, y1);
			PolygonRoi p = new PolygonRoi(polygonX.duplicate(), PolygonRoi.POLYLINE);
			if (d.side2.isActive())
				p.setStrokeColor(d.side2.color);
			else
				p.setStrokeColor(d.boundary.color);
			p.removeSplineFit();
			overlay.add(p);
		}

		// This is the upper-right quarter, angle 0 to PI/2, drawn upward from y2. The pole colour
		// wins over the side colour, and the side colour over the boundary colour.
		if (d.boundary.isActive() || d.side1.isActive() || d.pole1.isActive()) {
			FloatPolygon polygonQ2 = new FloatPolygon();
			double angle = 0;
			for (int i = 0; i <= c; i++) {
				polygonQ2.addPoint((float) (x + r * Math.cos(angle)), (float) (y2 - r * Math.sin(angle)));
				angle += s;
			}
			PolygonRoi p = new PolygonRoi(polygonQ2.duplicate(), PolygonRoi.POLYLINE);
			if (d.pole1.isActive())
				p.setStrokeColor(d.pole1.color);
			else if (d.side1.isActive())
				p.setStrokeColor(d.side1.color);
			else
				p.setStrokeColor(d.boundary.color);
			overlay.add(p);
		}

		// This is the upper-left quarter, angle PI/2 to PI, using the same colour precedence with
		// side 2.
		if (d.boundary.isActive() || d.side2.isActive() || d.pole1.isActive()) {
			FloatPolygon polygonQ2 = new FloatPolygon();
			double angle = Math.PI / 2;
			for (int i = 0; i <= c; i++) {
				polygonQ2.addPoint((float) (x + r * Math.cos(angle)), (float) (y2 - r * Math.sin(angle)));
				angle += s;
			}
			PolygonRoi p = new PolygonRoi(polygonQ2.duplicate(), PolygonRoi.POLYLINE);
			if (d.pole1.isActive())
				p.setStrokeColor(d.pole1.color);
			else if (d.side2.isActive())
				p.setStrokeColor(d.side2.color);
			else
				p.setStrokeColor(d.boundary.color);
			overlay.add(p);
		}

		// The lower arcs mirror the upper ones downward from y1 and belong to pole 2.
		if (d.boundary.isActive() || d.side1.isActive() || d.pole2.isActive()) {
			FloatPolygon polygonQ3 = new FloatPolygon();
			double angle = 0;
			for (int i = 0; i <= c; i++) {
				polygonQ3.addPoint((float) (x + r * Math.cos(angle)), (float) (y1 + r * Math.sin(angle)));
				angle += s;
			}
			PolygonRoi p = new PolygonRoi(polygonQ3.duplicate(), PolygonRoi.POLYLINE);
			if (d.pole2.isActive())
				p.setStrokeColor(d.pole2.color);
			else if (d.side1.isActive())
				p.setStrokeColor(d.side1.color);
			else
				p.setStrokeColor(d.boundary.color);
			overlay.add(p);
		}

		if (d.boundary.isActive() || d.side2.isActive() || d.pole2.isActive()) {
			FloatPolygon polygonQ3 = new FloatPolygon();
			double angle = Math.PI / 2;
			for (int i = 0; i <= c; i++) {
				polygonQ3.addPoint((float) (x + r * Math.cos(angle)), (float) (y1 + r * Math.sin(angle)));
				angle += s;
			}
			PolygonRoi p = new PolygonRoi(polygonQ3.duplicate(), PolygonRoi.POLYLINE);
			if (d.pole2.isActive())
				p.setStrokeColor(d.pole2.color);
			else if (d.side2.isActive())
				p.setStrokeColor(d.side2.color);
			else
				p.setStrokeColor(d.boundary.color);
			overlay.add(p);
		}

		imp.setOverlay(overlay);
		return imp;
	}

	/**
	 * The canvas is 8*spotSize+1 square, so it has a centre pixel and 4 sigma of margin on each
	 * side. A disc of value 100 is blurred with sigma spotSize; with spotSize=5 this is a 41x41
	 * canvas and an 11-pixel disc at (15,15).
	 */
	public static ImageProcessor getHeatMapSpot(int spotSize) {
		GaussianBlur blur = new GaussianBlur();
		ImageProcessor spot = new ShortProcessor(8 * spotSize + 1, 8 * spotSize + 1);
		spot.setColor(100);
		spot.fillOval((spot.getWidth() - 1) / 2 - spotSize, (spot.getWidth() - 1) / 2 - spotSize, 2 * spotSize + 1,
				2 * spotSize + 1);
		blur.blurGaussian(spot, spotSize, spotSize, 0.01);
		return spot;
	}

	public String getType() {
		return "result_heatmap";
	}

	/**
	 * Rows follow a fixed order that setEditModel reads back by index; COUNT, LABEL and
	 * LABEL_TITLE are not included.
	 */
	public String[][] getEditModel() {
		String[][] items = new String[10][2];
		items[0][0] = "Serie";
		items[1][0] = "Lut";
		items[2][0] = "Filter";
		items[3][0] = "Width";
		items[4][0] = "Height";
		items[5][0] = "Size";
		items[6][0] = "Distance";
		items[7][0] = "Montage";
		items[8][0] = "AbsX";
		items[9][0] = "AbsY";

		items[0][1] = series;
		items[1][1] = lut;
		items[2][1] = filter;
		items[3][1] = toString(cellWidth);
		items[4][1] = toString(cellHeight);
		items[5][1] = toString(spotSize);
		items[6][1] = toString(surroundingDistance);
		items[7][1] = toString(montage);
		items[8][1] = toString(absX);
		items[9][1] = toString(absY);

		return items;
	}

	/**
	 * items must follow getEditModel's row order; set then reloads the fields and name from the
	 * updated parameters.
	 */
	public void setEditModel(String[] items) {
		parameters.set("SERIE", items[0]);
		parameters.set("LUT", items[1]);
		parameters.set("FILTER", items[2]);
		parameters.set("CELL_WIDTH", items[3]);
		parameters.set("CELL_HEIGHT", items[4]);
		parameters.set("SPOT_SIZE", items[5]);
		parameters.set("DIST_FROM_CELL", items[6]);
		parameters.set("MONTAGE_MODE", items[7]);
		parameters.set("ABSOLUTE_X", toBoolean(items[8]));
		parameters.set("ABSOLUTE_Y", toBoolean(items[9]));
		set(parameters);
	}

}
