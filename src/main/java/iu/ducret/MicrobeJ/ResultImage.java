package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.awt.FlowLayout;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A view of a Result made of images rather than charts: the panel shows every slice of its
 * images, with their overlays, side by side and scaled to the panel; they are saved as TIFF.
 */
public abstract class ResultImage extends ResultSubPanel {

    private int panelWidth, panelHeight;
    private static final long serialVersionUID = 1L;

    public ResultImage(Result result, Property parameters) {
        super(result, parameters);
    }

    public abstract ListOfImage getImages();

    @Override
    public JPanel getPanel(int width, int height) {
        panelWidth = width;
        panelHeight = height;
        view = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        setDataModel();
        return view;
    }

    @Override
    public void setDataModel() {
        ArrayList<ImagePlus> slices = new ArrayList<ImagePlus>();
        ArrayList<String> labels = new ArrayList<String>();
        int width = 0, height = 1;
        // A Result with no row has no image to show.
        for (ImagePlus imp : resultModel.isEmpty() ? new ListOfImage() : getImages()) {
            for (int i = 1; i <= imp.getStackSize(); i++) {
                imp.setSlice(i);
                String label = imp.getStack().getSliceLabel(i);
                slices.add(imp.getOverlay() != null ? imp.flatten() : new ImagePlus("", imp.getProcessor().convertToRGB()));
                labels.add(label != null ? label : "");
                width += imp.getWidth();
                height = Math.max(height, imp.getHeight());
            }
        }
        // Room is kept under the images for their labels.
        double scale = Math.min((double) panelWidth / Math.max(1, width), (panelHeight - 20.0) / height);
        view.removeAll();
        for (int i = 0; i < slices.size(); i++) {
            ImagePlus slice = slices.get(i);
            int w = Math.max(1, (int) (slice.getWidth() * scale)), h = Math.max(1, (int) (slice.getHeight() * scale));
            JLabel label = new JLabel(labels.get(i), new ImageIcon(slice.getImage().getScaledInstance(w, h, Image.SCALE_FAST)), SwingConstants.CENTER);
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            view.add(label);
        }
        view.revalidate();
        view.repaint();
    }

    /**
     * Each image as folder/prefix+name[_index].tif, the index only with several images.
     */
    @Override
    public ArrayList<File> save(String folder, String prefix) {
        ListOfImage images = getImages();
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < images.size(); i++) {
            File file = getPath(folder, prefix, images.size() > 1 ? i : -1, "tif");
            if (new FileSaver(images.get(i)).saveAsTiff(file.getPath())) {
                files.add(file);
            }
        }
        return files;
    }
}
