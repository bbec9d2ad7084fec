package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One analysis of an image: detects the cells and the spots with their settings, associates the
 * spots with the cells, draws both on the image and gives the spots' measurements in their cells.
 */
public class Experiment {

    private final ImPlus image;
    private final ListOfBacteria bacteria;
    private final ListOfMaxima maxima;
    private final ListOfFilament filaments;
    private final boolean association, filamentAssociation;
    /**
     * The settings of the run, the cells' as the first shape of "particle_0"
     * ("particle_0.morphology_0"), given with its result.
     */
    private final Property settings = new Property();
    private ArrayList<Association> associations = new ArrayList<Association>();

    /**
     * The spots (the filaments) are associated with the cells when both settings ask for it
     * ("ASSOCIATION").
     *
     * @param filamentParameters the filaments' settings, null when none are searched
     */
    public Experiment(ImPlus image, Property bacteriaParameters, Property maximaParameters, Property filamentParameters) {
        this.image = image;
        // Spots are associated only when both the cells' and the spots' settings allow it (both
        // default to true).
        association = bacteriaParameters.getB("ASSOCIATION", true) && maximaParameters.getB("ASSOCIATION", true);
        bacteriaParameters.setImage(image);
        Property particle = new Property();
        particle.set("morphology_0", bacteriaParameters);
        settings.set("particle_0", particle);
        maximaParameters.setImage(image);
        bacteria = new ListOfBacteria(bacteriaParameters);
        maxima = new ListOfMaxima(maximaParameters);
        if (filamentParameters != null) {
            filamentParameters.setImage(image);
        }
        // The null test comes first, so getB is never called without filament settings.
        filamentAssociation = filamentParameters != null && bacteriaParameters.getB("ASSOCIATION", true)
                && filamentParameters.getB("ASSOCIATION", true);
        filaments = filamentParameters != null ? new ListOfFilament(filamentParameters) : null;
    }

    /**
     * A tester of cell settings on one roi: the given one, or else the image's.
     *
     * @param crop whether only the roi's part of the image is searched
     * @param show whether the cells found are drawn on the image
     * @return null when there is no image or no roi
     */
    public static ParameterTester getBacteriaTester(ImPlus image, Property p, boolean crop, boolean show, Roi roi) {
        // The image's roi is used only when none is given; with neither an image nor a roi, r
        // stays null.
        Roi r = roi != null || image == null ? roi : image.getRoi();
        if (r == null) {
            return null;
        }
        p.setImage(image);
        // cleared before the thread starts, so a stop asked for at once is kept
        MJ.resetEscape();
        return new ParameterTester(image, new ListOfBacteria(p), crop ? r : null, show);
    }

    /**
     * Detects the list's particles in the first channel at every position (slice and frame) of the
     * image, inside the roi's bounds when there is one.
     *
     * @return false when the detection was stopped
     */
    public static boolean detect(ImPlus image, ListOfParticle list, Roi roi) {
        ImagePlus imp = image.getImagePlus();
        Parameter param = list.getParameters();
        // Without a roi, the whole image is searched.
        Rectangle r = roi != null ? roi.getBounds() : new Rectangle(0, 0, imp.getWidth(), imp.getHeight());
        // A position runs through the slices first: with 3 slices, position 7 is slice 7 % 3 = 1
        // and frame 7 / 3 = 2, both from 0.
        for (int position = 0; position < imp.getNSlices() * imp.getNFrames(); position++) {
            ImageProcessor ip = image.getProcessorP(0, position);
            ip.setRoi(r);
            ImMask mask = new ImMask(ip.crop(), r.x, r.y, 1, param);
            list.set(mask, 0, position, param);
            for (Particle particle : list.toArray(position)) {
                particle.setPosition(position % imp.getNSlices(), position / imp.getNSlices());
            }
            // The stop is checked only between positions, so the position in progress is always
            // finished.
            if (MJ.escapePressed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The particles' outlines, the refused ones in the refused colour, each shown on its
     * particle's slice and frame only (by stack index on a stack that is no hyperstack).
     */
    public static Overlay getOverlay(ListOfParticle... lists) {
        Overlay overlay = new Overlay();
        for (ListOfParticle list : lists) {
            ImPlus image = list.getParameters().getImage();
            ImagePlus imp = image != null ? image.getImagePlus() : null;
            // A multi-channel image is placed by slice and frame like a hyperstack.
            boolean hyperstack = imp != null && (imp.isHyperStack() || imp.getNChannels() > 1);
            for (Particle particle : list.toArray()) {
                Overlay rois = new Overlay();
                particle.setToOverlay(rois, particle.isAccepted());
                if (hyperstack) {
                    ListOfRoi.copyOverlay(overlay, rois, 0, particle.getSlice() + 1, particle.getFrame() + 1);
                } else {
                    ListOfRoi.copyOverlayPosition(overlay, rois, particle.getPosition() + 1);
                }
            }
        }
        return overlay;
    }

    /**
     * Detects the cells, the spots and the filaments when they are searched, associates the spots
     * (and the filaments) with the accepted cells, and draws them all on the image.
     *
     * @return false when it was stopped
     */
    public boolean run() {
        MJ.resetEscape();
        // The first stopped detection ends the run: the later lists are not detected and nothing
        // is associated or drawn.
        if (!detect(image, bacteria, null) || !detect(image, maxima, null)
                || (filaments != null && !detect(image, filaments, null))) {
            return false;
        }
        update();
        return true;
    }

    /**
     * Associates the spots (and the filaments) with the accepted cells and draws the lists on the
     * image, as they are.
     */
    private void update() {
        Particle[] cells = getAccepted(bacteria);
        if (association) {
            // Only the spots' associations are kept for the result; the list stays empty when
            // spots are not associated.
            associations = associate(cells, maxima.toArray());
        }
        if (filamentAssociation) {
            // The filaments' associations are not kept; only the "PARENT" values stored in each
            // filament remain.
            associate(cells, filaments.toArray());
        }
        image.setOverlay(getOverlay(getLists()));
    }

    /**
     * The cells, the spots and, when they are searched, the filaments.
     */
    private ListOfParticle[] getLists() {
        return filaments != null ? new ListOfParticle[]{bacteria, maxima, filaments} : new ListOfParticle[]{bacteria, maxima};
    }

    /**
     * Associates each spot with the first cell at its position that holds it, ranks the spots of
     * each cell along its axis, and stores each association's values in its spot under "PARENT". A
     * spot outside every cell has none: it loses the one it had.
     */
    public static ArrayList<Association> associate(Particle[] cells, Particle[] spots) {
        ArrayList<Association> all = new ArrayList<Association>();
        // A spot goes to the first cell in the order given that holds it; later cells skip it,
        // even when they overlap.
        boolean[] held = new boolean[spots.length];
        // Cleared first, so a spot that is now outside every cell does not keep a stale parent.
        for (Particle s : spots) {
            s.removeProperty("PARENT");
        }
        for (Particle cell : cells) {
            ArrayList<Association> list = new ArrayList<Association>();
            for (int i = 0; i < spots.length; i++) {
                Particle s = spots[i];
                if (!held[i] && s.getPosition() == cell.getPosition() && cell.contains(s.getX(), s.getY())) {
                    held[i] = true;
                    list.add(new Association(cell, s, s.getX(), s.getY(), Double.NaN, Double.NaN, true, false, false));
                }
            }
            // The ranking uses only this cell's spots.
            Association.setAssociationIndex(list);
            all.addAll(list);
        }
        // The values are stored only after every cell's ranking is set, so each stored value
        // includes its index.
        for (Association a : all) {
            a.getChild().setProperty("PARENT", a.getProperties());
        }
        return all;
    }

    private static Particle[] getAccepted(ListOfParticle list) {
        ArrayList<Particle> accepted = new ArrayList<Particle>();
        for (Particle particle : list.toArray()) {
            if (particle.isAccepted()) {
                accepted.add(particle);
            }
        }
        // With no accepted cell, this is an empty array and nothing is associated.
        return accepted.toArray(new Particle[0]);
    }

    /**
     * The measurements of the spots held by the cells, a row a spot: its values and, under
     * "PARENT", those of its association with its cell, which the cell charts plot.
     */
    public Result getResult() {
        Result result = new Result(maxima.getLabel(), MJ.getIcon("maxima_mini"));
        result.setSettings(settings);
        fill(result.getModel());
        return result;
    }

    private void fill(ResultModel model) {
        for (Association a : associations) {
            model.add(getData(a.getChild()));
        }
    }

    /**
     * A row of the particle: its values, its position (from 1) and itself as the row's item.
     */
    private static Data getData(Particle particle) {
        Data data = new Data();
        for (String key : particle.properties.getKeys()) {
            data.set(key, particle.properties.get(key));
        }
        // This replaces any "POSITION" value copied above and counts from 1.
        data.set("POSITION", particle.getPosition() + 1);
        data.set(Data.ITEM, particle);
        return data;
    }

    /**
     * The measurements of the accepted cells, a row a cell: its values and, under "PROFILE", its
     * profile image along the medial line (one strip a channel), which the Profile Map draws.
     */
    public Result getCellResult() {
        Result result = new Result(bacteria.getLabel(), MJ.getIcon("bacteria_mini"));
        result.setSettings(settings);
        fillCells(result.getModel());
        return result;
    }

    private void fillCells(ResultModel model) {
        // All cells share the default profile settings.
        ProfileParameters profile = new ProfileParameters(new Property());
        for (Particle cell : getAccepted(bacteria)) {
            // the profile is read from the particle's image, which the detection does not give it
            cell.setImage(image);
            Data data = getData(cell);
            data.set("PROFILE", cell.getImageProfile(profile));
            model.add(data);
        }
    }

    /**
     * A window with the chart of the spots in their cells, the chart editor and the heat map of
     * the spots, the chart editor of the cells, and, to review and edit them, the lists'
     * particles (the filaments' when they were searched). A particle selected in a chart is
     * outlined on the image; one removed from its list leaves the image and the charts.
     */
    public JFrame showResults() {
        final Result result = getResult(), cells = getCellResult();
        final ResultGraphPanel chart = new ResultBacteriaPanel(result, true), graph = new ResultGraphPanel(result, true);
        final ResultGraphPanel cellGraph = new ResultGraphPanel(cells, true);
        final ResultImage_HeatMap heatMap = new ResultImage_HeatMap(result, new Property());
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Chart", chart);
        tabs.addTab("Graph", graph);
        tabs.addTab(heatMap.getName(), heatMap.getPanel());
        tabs.addTab("Cells graph", cellGraph);
        outlineSelected(result);
        outlineSelected(cells);
        ListOfParticle.ListParticleListener listener = new ListOfParticle.ListParticleListener() {
            @Override
            public void listParticleChanged(ListParticleChangedEvent event) {
                update();
                // The outlined particle may be the one that was removed, so the roi is cleared.
                image.getImagePlus().deleteRoi();
                // Both results are rebuilt from the new associations before the charts redraw.
                result.getModel().clear();
                fill(result.getModel());
                cells.getModel().clear();
                fillCells(cells.getModel());
                chart.updatePanel();
                graph.updatePanel();
                cellGraph.updatePanel();
                heatMap.setDataModel();
            }
        };
        // The listener is shared, so a change in any list rebuilds everything.
        for (ListOfParticle list : getLists()) {
            list.addListParticleListener(listener);
            tabs.addTab(list.getLabel(), list.getEditPanel(true));
        }
        JFrame frame = new JFrame("Results: " + image.getImagePlus().getTitle());
        frame.getContentPane().add(tabs);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    /**
     * A particle selected in the result (a row, or a point of its charts) is outlined on the image.
     */
    private void outlineSelected(final Result result) {
        result.getModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                Object item = result.getModel().getSelectedItem();
                // A particle is outlined only once the selection has settled; items that are not
                // particles are ignored.
                if (!e.getValueIsAdjusting() && item instanceof Particle) {
                    EditListPanel.show(image, (Particle) item);
                }
            }
        });
    }
}
