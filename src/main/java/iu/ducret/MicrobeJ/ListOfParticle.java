package iu.ducret.MicrobeJ;

import ij.gui.Overlay;
import ij.gui.PointRoi;
import ij.gui.Roi;
import ij.plugin.filter.GaussianBlur;
import ij.plugin.filter.RankFilters;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * The particles of a stack, by position (0-based), with the parameters they were detected with.
 * Listeners hear of every particle removed.
 */
public abstract class ListOfParticle implements Serializable {

    /**
     * Sorted by position, so toArray gives particles in position order, and in insertion order
     * within a position.
     */
    protected final TreeMap<Integer, ArrayList<Particle>> particles = new TreeMap<Integer, ArrayList<Particle>>();
    protected Parameter parameters;
    private int increment;
    /**
     * Transient: listeners are not serialized and must be added again after a list is read back.
     */
    private transient ArrayList<ListParticleListener> listeners;

    public ListOfParticle(Property p) {
        // A null property gives default parameters, so parameters is never null here.
        parameters = new Parameter(p != null ? p : new Property());
    }

    public String getLabel() {
        // A subclass named ListOfX reads as X.
        return getClass().getSimpleName().replace("ListOf", "");
    }

    public String getTitle() {
        return getLabel();
    }

    public Parameter getParameters() {
        return parameters;
    }

    public ImCalibration getCalibration() {
        return parameters.calibration;
    }

    /**
     * The next number to name a particle with: 1, 2, 3...
     */
    public int getIncrement() {
        // Pre-increment, so the first call gives 1. The counter only rises, so removing a particle
        // never frees its number.
        return ++increment;
    }

    public abstract ListOfParticle newList();

    public abstract ListOfParticle duplicate();

    public abstract Particle newParticle(Roi roi, int position);

    public Particle newParticle(double x, double y, int position) {
        return newParticle(new PointRoi(x, y), position);
    }

    public void put(int position, Particle particle) {
        put(position, particle, false);
    }

    /**
     * @param rename true names the particle after the list: its prefix and the next increment
     */
    public void put(int position, Particle particle, boolean rename) {
        // Null particles are dropped without notice.
        if (particle == null) {
            return;
        }
        if (rename) {
            particle.setName(particle.getParticlePrefix() + getIncrement());
        }
        ArrayList<Particle> list = particles.get(position);
        if (list == null) {
            list = new ArrayList<Particle>();
            particles.put(position, list);
        }
        // Duplicates are not checked: the same particle put twice is held twice.
        list.add(particle);
    }

    public void put(int position, ArrayList<Particle> list) {
        for (Particle particle : list) {
            put(position, particle);
        }
    }

    public void add(int position, Particle particle) {
        put(position, particle);
    }

    /**
     * A new array on each call; changing it leaves the list as it is.
     */
    public Particle[] toArray() {
        ArrayList<Particle> all = new ArrayList<Particle>();
        for (ArrayList<Particle> list : particles.values()) {
            all.addAll(list);
        }
        return all.toArray(new Particle[0]);
    }

    public Particle[] toArray(int position) {
        ArrayList<Particle> list = particles.get(position);
        return list != null ? list.toArray(new Particle[0]) : new Particle[0];
    }

    public void setCategory(int category) {
        for (ArrayList<Particle> list : particles.values()) {
            for (Particle particle : list) {
                particle.setCategory(category);
            }
        }
    }

    /**
     * Fills the list from what the object holds: another list, particles, or rois (each made a
     * particle at its own position).
     */
    public void set(Object o) {
        if (o instanceof ListOfParticle) {
            for (Particle particle : ((ListOfParticle) o).toArray()) {
                // Particles are shared, not copied, and keep their own positions.
                put(particle.getPosition(), particle);
            }
        } else if (o instanceof Particle) {
            put(((Particle) o).getPosition(), (Particle) o);
        } else if (o instanceof Particle[] || o instanceof Collection) {
            // Each element goes through set again, so nested collections and mixed contents are
            // handled; unknown types are ignored.
            for (Object e : o instanceof Collection ? ((Collection<?>) o).toArray() : (Object[]) o) {
                set(e);
            }
        } else if (o instanceof Overlay) {
            set(((Overlay) o).toArray());
        } else if (o instanceof Roi) {
            Roi roi = (Roi) o;
            // Roi positions count from 1, with 0 for none; both 0 and 1 map to position 0.
            int position = Math.max(0, roi.getPosition() - 1);
            put(position, newParticle(roi, position));
        } else if (o instanceof Roi[]) {
            for (Roi roi : (Roi[]) o) {
                set(roi);
            }
        }
    }

    /**
     * Detects the particles of the mask with this list's kind of detection and puts them at the
     * position.
     */
    public void set(ImMask mask, int channel, int position, Parameter param) {
        ArrayList<Particle> found;
        // Checked one subclass at a time; any other kind detects as bacteria.
        if (this instanceof ListOfMaxima) {
            found = ListOfMaxima.get(mask, channel, position, param);
        } else if (this instanceof ListOfFilament) {
            found = ListOfFilament.get(mask, channel, position, param);
        } else {
            found = ListOfBacteria.get(mask, channel, position, param);
        }
        // A null result leaves the position unchanged.
        if (found != null) {
            put(position, found);
        }
    }

    /**
     * The mask (255) of the accepted particles at the position.
     */
    public ByteProcessor getMask(int position, int width, int height) {
        ArrayList<Particle> accepted = new ArrayList<Particle>();
        for (Particle particle : toArray(position)) {
            if (particle.isAccepted()) {
                accepted.add(particle);
            }
        }
        return getMaskRoi(accepted, width, height);
    }

    public static ByteProcessor getMaskRoi(ArrayList<Particle> list, int width, int height) {
        return ImMask.getMask(list, width, height, 0, 0, 1);
    }

    /**
     * Splits each particle that may still be split with ClusterSegmentation; a particle that gives
     * no parts stays as it is. Null when the detection was stopped.
     */
    public static ArrayList<Particle> getSegmentation(ArrayList<Particle> list, ImageProcessor ip, int position,
            Parameter param, boolean darkBackground) {
        ArrayList<Particle> result = new ArrayList<Particle>();
        for (Particle particle : list) {
            SegmentationParameter sp = particle.getShapeFilter().segmentation;
            ArrayList<Particle> parts = null;
            // Particles already split maxIteration times are kept whole.
            if (particle.getSegmentationIndex() < sp.maxIteration) {
                ClusterSegmentation cs = new ClusterSegmentation(particle, ip, param, true, sp.minCount);
                cs.darkBackground = darkBackground;
                parts = cs.getParticles();
                // A null segmentation or a pressed escape ends the whole pass and drops the parts
                // found so far.
                if (parts == null || MJ.escapePressed()) {
                    return null;
                }
            }
            // When no parts are found, the original particle is kept, so nothing is lost.
            if (parts != null && parts.size() > 0) {
                result.addAll(parts);
            } else {
                result.add(particle);
            }
        }
        return result;
    }

    /**
     * Smooths the image in place before the maxima are searched, with the filter of the given
     * index (0 Gaussian blur, 1 median, 2 mean) and the given radius (sigma for the Gaussian blur).
     */
    public static ImageProcessor applyImageFilter(ImageProcessor ip, int type, double size) {
        // Any index other than 1 or 2 falls back to the Gaussian blur.
        switch (type) {
            case 1:
                new RankFilters().rank(ip, size, RankFilters.MEDIAN);
                break;
            case 2:
                new RankFilters().rank(ip, size, RankFilters.MEAN);
                break;
            default:
                new GaussianBlur().blurGaussian(ip, size);
                break;
        }
        return ip;
    }

    /**
     * Of two particles that overlap, keeps the one of higher intensity, or of larger area (property
     * index 1).
     */
    public static ArrayList<Particle> removeOverlapping(ArrayList<Particle> list, int property) {
        // Works on a copy, so the given list stays as it was.
        ArrayList<Particle> kept = new ArrayList<Particle>(list);
        for (int i = 0; i < kept.size(); i++) {
            // j runs down from the end so that removing index j does not shift the entries still
            // to test.
            for (int j = kept.size() - 1; j > i; j--) {
                Particle a = kept.get(i), b = kept.get(j);
                if (a != null && b != null && a.overlaps(b)) {
                    double va = property == 1 ? a.getRawArea() : a.getIntensity();
                    double vb = property == 1 ? b.getRawArea() : b.getIntensity();
                    // b is removed whichever wins. When b wins it takes a's slot, so the survivor
                    // keeps a's place in the order.
                    kept.remove(j);
                    // A tie keeps the earlier particle.
                    if (vb > va) {
                        // the one kept is tested again against all the others
                        kept.set(i, b);
                        // Set to size so that the loop's j-- restarts from the new last index.
                        j = kept.size();
                    }
                }
            }
        }
        return kept;
    }

    /**
     * The panel of this kind's detection settings, in the main window.
     */
    public abstract ParameterPanel newParameterPanel(ParentPanel parent);

    /**
     * The panel to review the particles of the list and, in edit mode, remove some.
     */
    public EditListPanel getEditPanel(boolean editMode) {
        return new EditListPanel(this, editMode);
    }

    public void remove(Particle particle) {
        ArrayList<Particle> list = particles.get(particle.getPosition());
        // The particle is looked up at its current position, so one moved after put is not found.
        // The event fires only on an actual removal.
        if (list != null && list.remove(particle)) {
            fireListChanged(new ListParticleChangedEvent(ListParticleChangedEvent.REMOVED, particle));
        }
    }

    public void addListParticleListener(ListParticleListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ListParticleListener>();
        }
        listeners.add(listener);
    }

    public void fireListChanged(ListParticleChangedEvent event) {
        if (listeners != null) {
            // Iterates over a copy, so a listener added during an event does not break the loop.
            for (ListParticleListener listener : new ArrayList<ListParticleListener>(listeners)) {
                listener.listParticleChanged(event);
            }
        }
    }

    public interface ListParticleListener {

        void listParticleChanged(ListParticleChangedEvent event);
    }
}
