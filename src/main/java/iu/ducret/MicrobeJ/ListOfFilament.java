/*
 * Detects filaments in a mask and returns them as Filament particles. get uses the mask's mask
 * processor, or builds one from maxima when none exists and tolerance is positive. With boundary
 * exclusion on and a bacteria mask stored under BACTERIA_MASK, get skeletonizes the filaments,
 * removes the dilated bacteria area, and installs the result as the mask before tracing the final
 * contours. Each contour larger than one pixel becomes a Filament that is positioned and
 * categorised, and accepted filaments can be axis-corrected.
 */
package iu.ducret.MicrobeJ;

import ij.gui.Roi;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;

public class ListOfFilament extends ListOfParticle {

	public ListOfFilament() {
		this(null);
	}

	public ListOfFilament(Property p) {
		super(p);
	}

	@Override
	public void put(int position, ArrayList<Particle> objList) {
		for (Particle particle : objList) {
			if (particle != null) {
				// Null entries are skipped and non-Filament particles are wrapped before storing.
				particle = particle instanceof Filament ? particle : new Filament(particle);
				put(position, particle, true);
			}
		}
	}

	public static ArrayList<Particle> get(ImMask mask, Particle ref, Parameter param) {
		return get(mask, ref.getChannel(), ref.getPosition(), param, ref);
	}

	public static ArrayList<Particle> get(ImMask mask, final int channel, final int position, Parameter param) {
		return get(mask, channel, position, param, null);
	}

	public static ArrayList<Particle> get(ImMask mask, final int channel, final int position, Parameter param,
			Particle ref) {
		ImageProcessor imp = mask.getProcessor();
		ImageProcessor ipMask = mask.getMaskProcessor();
		ShapeFilter shape = param.getShape();
		// With no mask processor and zero tolerance, ipMask stays null and an empty list is
		// returned.
		if (ipMask == null && shape.tolerance > 0) {
			ListOfMaxima listMaxima = new ListOfMaxima();
			listMaxima.set(mask, channel, position, param);
			listMaxima.setCategory(0x1);
			ipMask = listMaxima.getMask(position, imp.getWidth(), imp.getHeight());
		}
		ArrayList<Particle> objectList = new ArrayList<Particle>();
		if (ipMask != null) {
			Filament filament;
			if (shape.excludeBoundary) {
				ImPlus bacteriaMask = (ImPlus) param.get("BACTERIA_MASK");
				if (bacteriaMask != null) {
					ImageProcessor ipMaskBacteria = bacteriaMask.getProcessorP(0, position);
					ImProcessor.dilate(ipMaskBacteria, shape.excludeBoundaryDilate);
					// First pass on the current mask; its filament ROIs are drawn into a byte mask
					// of the bacteria mask's size, then thinned.
					ArrayList<Particle> filamentTmpList = getFilament(mask, position, param);
					ByteProcessor pMaskSkl = getMaskRoi(filamentTmpList, ipMaskBacteria.getWidth(), ipMaskBacteria.getHeight());
					pMaskSkl.skeletonize();

					// subtract the dilated bacteria mask from the skeleton
					pMaskSkl.copyBits(ipMaskBacteria, 0, 0, Blitter.SUBTRACT);
					// The pruned skeleton is thickened by 2 before it replaces the mask that the
					// second getFilament call reads.
					ImProcessor.dilate(pMaskSkl, 2);
					mask.setMask(pMaskSkl);
				}
			}
			// Second pass: this reads the replacement mask when boundary exclusion ran, and the
			// original mask otherwise.
			ArrayList<Particle> objList = getFilament(mask, position, param);
			if (objList == null)
				return null;
			for (Particle particle : objList) {
				if (particle instanceof Filament) {
					filament = (Filament) particle;
					filament.setPosition(mask.slice, mask.frame);
					filament.setCategory(param.getShapes());
					// Acceptance gates only the axis correction; rejected filaments are still
					// returned.
					if (filament.isAccepted()) {
						if (shape.axisCorrection)
							filament.updateBoundary(imp);
					}
					objectList.add(filament);
				}
				if (MJ.escapePressed())
					return null;
			}
		}
		return objectList;
	}

	private static ArrayList<Particle> getFilament(ImMask mask, int position, Parameter param) {
		Contour[] roiArray = mask.getContour(position, param);
		ArrayList<Particle> list = new ArrayList<Particle>();
		for (Contour roi : roiArray) {
			// Contours of raw area 1 or less are dropped. An escape returns null, and get passes
			// that null on.
			if (roi.getRawArea() > 1) {
				Filament filament = new Filament("", roi, param);
				list.add(filament);
				if (MJ.escapePressed())
					return null;
			}
		}
		return list;
	}

	@Override
	public String getLabel() {
		return "Filament";
	}

	@Override
	public ListOfFilament newList() {
		return new ListOfFilament();
	}

	@Override
	public ParameterPanel newParameterPanel(ParentPanel parent) {
		return new MaximaPanel(parent, parameters.association.isDisplayed(), false);
	}

	@Override
	public EditListPanel getEditPanel(boolean editMode) {
		return new EditListOfBacteriaPanel(this, editMode);
	}

	@Override
	public Particle newParticle(Roi roi, int position) {
		return new Filament("f" + getIncrement(), new Contour(roi, position, getCalibration()), getParameters());
	}

	@Override
	public ListOfFilament duplicate() {
		return SerializationUtils.clone(this);
	}
}
