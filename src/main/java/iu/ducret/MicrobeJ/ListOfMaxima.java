/*
 * Detects intensity maxima and stores them as Maxima particles. get takes one of two paths. If a
 * binary image or mask processor exists, each connected region becomes one maximum, either as a
 * contour or as its centroid. Otherwise maxima are found on a copy of the image, which is inverted
 * when needed, optionally filtered, and limited to the active ROI, and the result is capped at the
 * cut-off. Optional stages then run in a fixed order: boundary growth, segmentation of overlapping
 * maxima, removal of overlaps, and sub-pixel fitting.
 */
package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.plugin.filter.MaximumFinder;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;

public class ListOfMaxima extends ListOfParticle {

	public ListOfMaxima() {
		this(null);
	}

	public ListOfMaxima(Property p) {
		super(p);
	}

	@Override
	public String getTitle() {
		return "Maxima";
	}

	@Override
	public void put(final int position, final ArrayList<Particle> objList) {
		for (Particle particle : objList) {
			particle = particle instanceof Maxima ? particle : new Maxima(particle);
			put(position, particle, true);
		}
	}

	public static ArrayList<Particle> get(ImMask mask, Particle ref, Parameter param) {
		return get(mask, ref.getChannel(), ref.getPosition(), param, ref);
	}

	public static ArrayList<Particle> get(ImMask mask, final int channel, final int position,
			final Parameter param) {
		return get(mask, channel, position, param, null);
	}

	public static ArrayList<Particle> get(ImMask mask, final int channel, final int position,
			final Parameter param, Particle ref) {
		ImageProcessor imp = mask.getProcessor();
		// Inversion and filtering below act on this copy, not on the mask's own processor.
		ImageProcessor ip = imp != null ? imp.duplicate() : null;
		ImageProcessor ipMask = mask.getMaskProcessor();
		ShapeFilter shape = param.getShape();
		// modeDetection 0 yields point maxima; 1 or more yields maxima with grown contours.
		boolean isContour = shape.modeDetection >= 1;
		ArrayList<Particle> objectList = new ArrayList<Particle>();
		// A binary image is used as the mask itself, and clearing ip also disables the sub-pixel
		// fit at the end.
		if (ImProcessor.isBinary(ip)) {
			ipMask = ip;
			ip = null;
		}
		if (ipMask != null) {
			ContourRoi[] roiArray = ListOfRoi.getContourRoi(ipMask, false, false);
			// Region outlines are shifted by the mask offset and scale into image coordinates.
			roiArray = ListOfRoi.translate(roiArray, mask.deltaX, mask.deltaY, mask.scale, position);
			Maxima maxima;
			for (ContourRoi roi : roiArray) {
				if (isContour) {
					maxima = new Maxima("m", new Contour(roi, position, param.calibration), param);
				} else {
					DoublePolygon p = new DoublePolygon(roi);
					FloatPoint fp = p.getCentroid();
					maxima = new Maxima("m", new Contour(fp.x, fp.y, position, param.calibration), param);
				}
				maxima.setPosition(mask.slice, mask.frame);
				maxima.setChannel(channel);
				objectList.add(maxima);
				if (MJ.escapePressed())
					return null;
			}
		} else if (ip != null && shape.tolerance > 0) {
			// The copy is inverted when its background is judged not dark.
			if (!ImProcessor.isDarkBackground(ip, param))
				ip.invert();
			if (shape.imageFilter)
				ip = applyImageFilter(ip, shape.imageFilterType, shape.imageFilterSize);
			ip.setRoi(mask.activeRoi);
			// The ROI limits the search to the active region and is cleared right after.
			Polygon p = getMaxima(ip, shape.tolerance, shape.excludeOnEdges);
			ip.setRoi((Roi) null);
			int nPoints = p.npoints;
			int cutOff = shape.cutOff;
			// Only the first cutOff points are kept; for example, 1200 found with a cut-off of
			// 1000 keeps 1000.
			if (p.npoints > cutOff) {
				MJ.showWarning("Cut-off (" + cutOff + ") has been reached for position " + (position + 1));
				nPoints = cutOff;
			}
			Statistics backStats = null;
			// Background statistics are computed only when maximaMaxArea exceeds the image's pixel
			// count; otherwise null is passed to updateBoundary.
			if (isContour && shape.maximaMaxArea > ip.getWidth() * ip.getHeight())
				backStats = ImStatistics.getBackgroundStatistics(ip, true, "Triangle");
			for (int i = 0; i < nPoints; i++) {
				// Adding 0.5 places each maximum at the centre of its pixel.
				Maxima maximum = new Maxima("m", p.xpoints[i] + 0.5, p.ypoints[i] + 0.5,
						position, param.calibration, param);
				maximum.setPosition(mask.slice, mask.frame);
				maximum.setChannel(channel);
				maximum.setIntensity(ip.get(p.xpoints[i], p.ypoints[i]));
				maximum.setCategory(0, param.getShapes());
				if (isContour) {
					maximum.updateBoundary(ip, shape.modeArea, shape.maximaMaxArea, shape.maximaZscore, backStats, true);
					// Category is recomputed because updateBoundary changed the particle's shape.
					maximum.setCategory(0, param.getShapes());
				}
				objectList.add(maximum);
				if (MJ.escapePressed())
					return null;
			}
			// The mask is rebuilt from the grown maxima before segmentation reshapes them.
			mask.setMask(objectList);
			objectList = isContour && shape.maximaSegmentation ? 
					getSegmentation(objectList, ip, position, shape.modeArea, param) :
					objectList;
		}
		// Overlap removal applies to both detection paths.
		objectList = isContour && shape.maximaOverlapping ? 
				removeOverlapping(objectList, shape.maximaOverlappingProperty) :
				objectList;
		// Sub-pixel fitting needs the grey-level copy, so it never runs on the binary path.
		return ip != null && shape.maximaFit ? getSubPixelResolution(objectList, ip, shape) : objectList;
	}

	public static Polygon getMaxima(ImageProcessor ip, double tolerance, boolean excludeOnEdges) {
		// When the ROI starts away from the origin, the cropped region is searched and each point
		// is shifted back. For example, ROI at (10, 5) and a local peak at (3, 4) give (13, 9).
		Rectangle r = ip.getRoi();
		Polygon maximumPosition;
		if (r != null && (r.x > 0 || r.y > 0)) {
			ImageProcessor ipSub = ip.crop();
			maximumPosition = new MaximaFinder().getMaxima(ipSub, tolerance, excludeOnEdges);
			for (int i = 0; i < maximumPosition.npoints; i++) {
				maximumPosition.xpoints[i] += r.x;
				maximumPosition.ypoints[i] += r.y;
			}
		} else {
			ImageProcessor ipSub = ip.duplicate();
			maximumPosition = new MaximaFinder().getMaxima(ipSub, tolerance, excludeOnEdges);
		}
		return maximumPosition;
	}

	public void updateBoundary(final int position, final ImageProcessor ip, final int modeArea, final double maxArea,
			final double zScore, final Statistics backgroundStats, final boolean descending) {
		// Every entry at the position is assumed to be a Maxima.
		for (Particle maximum : toArray(position)) {
			((Maxima) maximum).updateBoundary(ip, modeArea, maxArea, zScore, backgroundStats, descending);
		}
	}

	public static ArrayList<Particle> getSegmentation(ArrayList<Particle> particleList, ImageProcessor ip,
			final int position, final int modeArea, final Parameter param) {
		// For each unsegmented particle, the unsegmented particles overlapping it are grouped with
		// it. The group's bounding box is cropped with padding, and the union of their masks is
		// intersected with a skeletonized segmented-maxima image. The resulting regions are then
		// handed to the maxima whose points they contain.
		if (ip != null) {
			ShapeFilter shape = param.getShape();
			ImageProcessor ipSegmentation = ip.duplicate();
			for (Particle current : particleList) {
				// Segmented particles are skipped, so each one is reshaped at most once.
				if (current == null || current.isSegmented())
					continue;
				ArrayList<Particle> maximaSgmtList = new ArrayList<Particle>();
				for (Particle particle : particleList) {
					if (current.equals(particle) || particle == null || particle.isSegmented())
						continue; // same object as maxima, or invalid object
					if (current.overlaps(particle)) {
						maximaSgmtList.add(particle);
					}
				}
				if (maximaSgmtList.size() > 0) {
					maximaSgmtList.add(current); // add current object
					int wGap = 2;
					int xMin = ipSegmentation.getWidth(), yMin = ipSegmentation.getHeight();
					int xMax = 0, yMax = 0;
					for (Particle particle : maximaSgmtList) {
						Rectangle r = particle.getBounds();
						xMin = Math.min(r.x, xMin);
						xMax = Math.max(r.x + r.width, xMax);
						yMin = Math.min(r.y, yMin);
						yMax = Math.max(r.y + r.height, yMax);
					}
					// The 2-pixel padding is clamped at 0 on the low side only; setRoi clips the
					// far side to the image.
					xMin = Math.max(0, xMin - wGap);
					xMax += wGap;
					yMin = Math.max(0, yMin - wGap);
					yMax += wGap;
					int w = xMax - xMin;
					int h = yMax - yMin;
					ipSegmentation.setRoi(xMin, yMin, w, h);
					ip = ipSegmentation.crop();
					// Width and height are re-read because the crop can be smaller than requested
					// after clipping.
					w = ip.getWidth();
					h = ip.getHeight();
					ByteProcessor mask = new ByteProcessor(w, h);
					for (Particle part : maximaSgmtList) {
						Rectangle bounds = part.getBounds();
						// Each member mask is added at its offset relative to the crop origin.
						mask.copyBits(part.getMask(), bounds.x - xMin, bounds.y - yMin, Blitter.ADD);
					}
					// Upscale factor from thickness; for example, 0.5 gives 2 (resize doubles both
					// axes), while 1 gives 1 (no resize).
					int ipFactor = (int) Math.round((1 / shape.maximaSegmentationThickness));
					ByteProcessor mp = new MaximaFinder().findMaxima(ip, shape.tolerance, ImageProcessor.NO_THRESHOLD, MaximumFinder.SEGMENTED, true, false);
					ByteProcessor bpSkl = mp != null ? (ByteProcessor) mp.duplicate() : new ByteProcessor(w, h);
					if (ipFactor > 1) {
						bpSkl.setInterpolationMethod(ImageProcessor.NONE);
						// Interpolation is off so pixels stay binary when enlarged.
						bpSkl = (ByteProcessor) bpSkl.resize(ipFactor * w, ipFactor * h, false);
						mask = (ByteProcessor) mask.resize(ipFactor * w, ipFactor * h, false);
					}
					bpSkl.skeletonize();
					ImProcessor.fillHoles(mask, 0xff, 0x00);
					mask.copyBits(bpSkl, 0, 0, Blitter.AND);
					ContourRoi[] segmentedRoiArray = ListOfRoi.getContourRoi(mask, false, false);
					// Regions are mapped back through the crop origin and the upscale factor.
					segmentedRoiArray = ListOfRoi.translate(segmentedRoiArray, xMin, yMin, ipFactor, position);
					for (Particle maxima: maximaSgmtList) {
						for (int j = 0; j < segmentedRoiArray.length; j++) {
							// The first region containing the maximum's point claims it and is
							// nulled, so no two maxima get the same region.
							if (segmentedRoiArray[j] != null && new DoublePolygon(segmentedRoiArray[j])
									.contains(maxima.getX(), maxima.getY())) {
								maxima.updateBoundary(new DoublePolygon(segmentedRoiArray[j]), modeArea);
								maxima.setSegmented(true);
								segmentedRoiArray[j] = null;
								break;
							}
						}
					}
				} // if maximaSgmtList.size() > 0
			} // foreach maxima
		} // if ip != null
		// The same list is returned, with its members modified in place.
		return particleList;
	}

	public static ArrayList<Particle> getSubPixelResolution(final ArrayList<Particle> particleList,
			final ImageProcessor ip, ShapeFilter shape) {
		for (Particle object : particleList) {
			// Null entries are skipped; every other entry must be a Maxima.
			if (object == null)
				continue;
			((Maxima) object).setSubPixelResolution(ip, shape.maximaFitMethod, shape.maximaFitIteration,
					shape.maximaFitRadius, shape.maximaFitThreshold);
		}
		return particleList;
	}

	@Override
	public ListOfMaxima newList() {
		return new ListOfMaxima();
	}

	@Override
	public ParameterPanel newParameterPanel(ParentPanel parent) {
		return new MaximaPanel(parent, parameters.association.isDisplayed());
	}

	@Override
	public Particle newParticle(double x, double y, int position) {
		return new Maxima("m" + getIncrement(), x, y, position, getCalibration(), getParameters());
	}

	@Override
	public Particle newParticle(Roi roi, int position) {
		return new Maxima("m" + getIncrement(), roi, position, getCalibration(), getParameters());
	}

	@Override
	public ListOfMaxima duplicate() {
		return SerializationUtils.clone(this);
	}
}
