/*
 * Detects bacterial particles in a mask and stores them per position as Bacteria objects. When a
 * threshold is active, the static get traces contours, applies area limits and a cut-off, and
 * tries each active shape filter in order until one accepts the candidate. Rejected candidates can
 * be re-segmented, and oversized contours are kept as a separate group; both are appended after
 * the accepted particles. When no threshold is active, intensity maxima are wrapped as Bacteria
 * instead. The modeParticle field is the mode given to particles that put and set create.
 */
package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;

public class ListOfBacteria extends ListOfParticle {

	/**
	 * Mode passed to the Bacteria that put and set create; newParticle reads MODE from the
	 * parameters instead of using this field.
	 */
	public int modeParticle;
	public static final int DEFAULT_MODE = 2;

	public ListOfBacteria() {
		this(DEFAULT_MODE);
	}

	public ListOfBacteria(int modeParticle) {
		this(modeParticle, null);
	}

	public ListOfBacteria(Property p) {
		// A null property gives DEFAULT_MODE directly; otherwise MODE is read with DEFAULT_MODE as
		// the fallback argument.
		this(p != null ? p.getI("MODE", DEFAULT_MODE) : DEFAULT_MODE, p);
	}

	public ListOfBacteria(int modeParticle, Property p) {
		super(p);
		this.modeParticle = modeParticle;
	}

	@Override
	public String getLabel() {
		return "Bacteria";
	}

	@Override
	public void put(final int position, Particle particle) {
		// Any particle that is not already a Bacteria is wrapped in a new Bacteria with this
		// list's mode, so the stored entry is always Bacteria-typed.
		particle = particle instanceof Bacteria ? particle : new Bacteria(modeParticle, particle);
		super.put(position, particle, true);
	}

	public static ArrayList<Particle> get(ImMask mask, Particle ref, Parameter param) {
		return get(mask, ref.getChannel(), ref.getPosition(), param, ref);
	}

	public static ArrayList<Particle> get(ImMask mask, final int channel, final int position, Parameter param) {
		return get(mask, channel, position, param, null);
	}

	public static ArrayList<Particle> get(ImMask mask, final int channel, final int position, Parameter param,
			Particle ref) {
		ImPlus img = param.getImage();
		ListParticle objectList = new ListParticle();
		ArrayList<Particle> chainList = new ArrayList<Particle>();
		boolean isChain = false;
		// When a reference particle is given, its segmentation setting overrides the parameter's.
		boolean segmentation = ref != null ? ref.isSegmentationActive() : param.isSegmentationActive();
		boolean segmentationEdge = param.isSegmentationEdgeActive();
		boolean excludeBorders = param.isExcludeOnEdges();
		boolean includeHoles = param.includeHoles;
		ShapeFilter[] shapeArray;
		Contour[] roiArray;
		// With a threshold active but param inactive, neither branch runs and the empty list is
		// returned.
		if (param.isThresholdActive()) {
			if (param.isActive()) {
				// Border exclusion happens here only when edge segmentation is off, and the area
				// range is left open (0 to Integer.MAX_VALUE) because the loop below filters by
				// area itself.
				roiArray = mask.getContour(position, excludeBorders && !segmentationEdge, includeHoles, 0, Integer.MAX_VALUE, param.calibration);
				int currentParticles = 0;
				int cutOffValue = param.getCutOff();
				boolean isBackgroundDark = mask.isDarkBackground(param);
				shapeArray = param.getShapes();
				double maxArea = param.getAreaMax();
				Bacteria bacteria = null;
				final ImageProcessor ipMask = mask.getProcessor();
				if (ipMask == null)
					return null;
				ipMask.setRoi((Roi) null);
				// The ROI is cleared just before this, so the mean and standard deviation describe
				// the whole mask and serve as the common reference for every particle's intensity.
				ImageStatistics statsMask = ImageStatistics.getStatistics(ipMask, ImageStatistics.MEAN + ImageStatistics.STD_DEV, null);
				ArrayList<Particle> sgmt = new ArrayList<Particle>();
				ArrayList<Particle> large = new ArrayList<Particle>();
				// Without an image, the array is sized channel + 1 only so the mask can sit at
				// index channel; the other slots stay null.
				ImageProcessor[] chips = img != null ? img.getChannelProcessors(position) : new ImageProcessor[channel + 1];
				chips[channel] = mask.getProcessor();
				for (int i = 0; i < roiArray.length; i++) {
					Contour roi = roiArray[i];
					if (roi != null) {
						boolean accepted = false;
						double area = roi.getArea();
						// Once currentParticles reaches cutOffValue, later contours are skipped
						// but the loop keeps running for the escape check. For example, with a
						// cut-off of 500, the 501st in-range contour is ignored.
						if (area > 0 && currentParticles < cutOffValue) {
							// Only in-range contours count toward the cut-off; contours above
							// maxArea go to large, and contours below the minimum are dropped.
							if (area >= param.area.min && area <= maxArea) {
								currentParticles++;
								for (int j = 0; j < shapeArray.length; j++) {
									if (shapeArray[j] == null || !shapeArray[j].isActive())
										continue;
									if (accepted == false) {
										roi.setParent(ref);
										roi.setShapeIndex(j);

										// The shape decides both the class (Chain or plain
										// Bacteria) and the particle mode.
										bacteria = shapeArray[j].chain ?
												new Chain(shapeArray[j].mode, "", roi, param) :
												new Bacteria(shapeArray[j].mode, "", roi, param);
										bacteria.setIntensity(ipMask, statsMask);
										bacteria.setChannel(channel);
										bacteria.setCategory(j, shapeArray);
										// Nesting depth: one more than the reference's index, or 0
										// for a top-level detection.
										bacteria.setSegmentationIndex(ref != null ? ref.getSegmentationIndex() + 1 : 0);
										// Rejection by this shape moves on to the next shape
										// rather than ending the search.
										if (!bacteria.isAccepted())
											continue;
										if (shapeArray[j].feature.isActive()) {
											bacteria.setFeature(chips, shapeArray[j].feature);
											bacteria.setCategory(bacteria.getFeatureCategory(shapeArray[j]));
										}
										if (shapeArray[j].isChainActive()) {
											isChain = true;
											// Chain sectors from every contour are pooled and
											// attached to the list once, after the loop.
											chainList.addAll(bacteria.setChain(channel, chips, shapeArray[j], isBackgroundDark));
										}
										if (bacteria.isAccepted()) {
											accepted = true;
											objectList.add(bacteria);
											break;
										}
									}
								} // for j - shapeArray
								// Candidates that no shape accepted are queued for segmentation
								// instead of being discarded.
								if (bacteria != null && accepted == false) { // not accepted by any shape
									sgmt.add(bacteria);
								}
							} else if (area > maxArea) {
								// Oversized contours bypass the shape filters and get mode 0 and
								// category 0.
								bacteria = new Bacteria(0, "", roi, param);
								bacteria.setCategory(0);
								large.add(bacteria);
							}
						}
					}
					if (MJ.escapePressed())
						return null;
				}
				if (currentParticles >= cutOffValue)
					MJ.showWarning("Cut-off (" + cutOffValue + ") has been reached for position " + (position + 1));
				// Segmentation is skipped for binary masks and when nothing was rejected.
				if (segmentation && sgmt.size() > 0 && !mask.isBinary()) {
					sgmt = getSegmentation(sgmt, mask.getProcessor(), position, param, isBackgroundDark);
					if (MJ.escapePressed())
						return null;
				}
				// Final order is accepted particles, then segmentation results, then oversized
				// ones.
				objectList.addAll(sgmt);
				objectList.addAll(large);
				if (isChain)
					objectList.setSectors(chainList);
			}
		} else {
			// Maxima branch: each maximum becomes a Bacteria with the current shape's mode and a
			// category computed against all shapes, and the mask is then rebuilt from the list.
			ShapeFilter shape = param.getShape();
			ListOfMaxima maximaList = new ListOfMaxima();
			maximaList.set(mask, channel, position, param);
			ImageProcessor ipMask = mask.getProcessor();
			for (Particle particle : maximaList.toArray(position)) {
				if (particle != null) {
					particle = new Bacteria(shape.mode, "b", particle, param);
					((Bacteria) particle).setIntensity(ipMask);
					particle.setCategory(param.getShapes());
					objectList.add(particle);
				}
				if (MJ.escapePressed())
					return null;
			}
			mask.setMask(objectList);
		}
		return objectList;
	}

	public void set(Contour[] roiArray, int position, int channel, Parameter param) {
		for (Contour roi : roiArray) {
			if (roi == null)
				continue;
			// Only contours whose area lies in the current shape's range are added; others are
			// silently skipped.
			ShapeFilter shape = param.getShape();
			if (shape.area.contains(roi.getArea())) {
				Bacteria bacteria = new Bacteria(modeParticle, "p", roi, param);
				bacteria.setCategory(param.getShapes());
				bacteria.setChannel(channel);
				add(position, bacteria);
			}
		}
	}

	public static ListOfBacteria load(String filename) {
		try (FileInputStream fis = new FileInputStream(filename); ObjectInputStream ois = new ObjectInputStream(fis)) {
			// A read or class-lookup failure returns null, while a file holding another type
			// throws ClassCastException.
			return (ListOfBacteria) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	public ListOfBacteria newList() {
		return new ListOfBacteria();
	}

	@Override
	public Particle newParticle(Roi roi, int position) {
		// Names are "b" plus the list's increment.
		return new Bacteria(getParameters().getI("MODE", DEFAULT_MODE), "b" + getIncrement(), roi, position, getCalibration(), getParameters());
	}

	@Override
	public EditListPanel getEditPanel(boolean editMode) {
		return new EditListOfBacteriaPanel(this, editMode);
	}

	public static ListOfParticle getParticles(final Object o, Property p) {
		ListOfParticle list = new ListOfBacteria(p);
		list.set(o);
		return list;
	}

	@Override
	public ParameterPanel newParameterPanel(ParentPanel parent) {
		return new BacteriaPanel(parent, parameters.association.isDisplayed());
	}

	@Override
	public ListOfBacteria duplicate() {
		// The copy is a deep copy made through Java serialization, so every object reachable from
		// the list must be Serializable.
		return SerializationUtils.clone(this);
	}
}
