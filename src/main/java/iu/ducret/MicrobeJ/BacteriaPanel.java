/*
 * Lays out the cell-detection controls and the nested SegmentationPanel in one column, copies
 * settings from a Property into the controls in setParameters and back in getParameters. Image
 * updates, closing and window focus events are passed on to the segmentation panel, which reads
 * and writes the same Property after this panel's own keys.
 */
package iu.ducret.MicrobeJ;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The cells' detection settings: background and threshold, the accepted area and circularity,
 * the outline mode, edges, and the segmentation of touching cells.
 */
public class BacteriaPanel extends ParameterPanel {

    private final JComboBox<String> cbBackground = backgroundBox();
    private final JComboBox<String> cbThreshold = thresholdBox();
    private final JComboBox<String> cbShape = new JComboBox<>(Boundary.MODE_NAME);
    private final JTextField tArea = field(), tCircularity = field();
    private final JCheckBox cbEdges = new JCheckBox(), cbSegmentation = new JCheckBox();
    private final JCheckBox cbAssociation;
    private final SegmentationPanel pSegmentation;

    public BacteriaPanel(ParentPanel parent, boolean association) {
        super(parent, true);
        cbAssociation = associationBox("Associate with the spots", association);
        pSegmentation = new SegmentationPanel(parent);
        // setSelected fires no action event, so this listener runs only when the user clicks the
        // box, not when setParameters loads a value.
        cbSegmentation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                pSegmentation.refreshControls(cbSegmentation.isSelected());
            }
        });
        setColumn(form("Detection", "Background", cbBackground, "Threshold", cbThreshold, "Area", tArea,
                "Circularity", tCircularity, "Shape", cbShape, "Exclude on edges", cbEdges,
                "Segmentation", cbSegmentation), cbAssociation, pSegmentation);
        // Fills the controls from defaults; it must come after pSegmentation is built, since
        // setParameters hands the Property on to it.
        setParameters(null);
    }

    @Override
    public void setParameters(Property param) {
        Property p = setThreshold(param, cbBackground, cbThreshold);
        ShapeFilter shape = new ShapeFilter(p);
        tArea.setText(shape.area.toString());
        tCircularity.setText(shape.circularity.toString());
        // Clamps a stored mode into the list: with four mode names, a mode of 7 selects index 3
        // and a mode of -1 selects index 0.
        cbShape.setSelectedIndex(Math.max(0, Math.min(shape.mode, Boundary.MODE_NAME.length - 1)));
        cbEdges.setSelected(p.getB("EXCLUDE_ON_EDGES", true));
        cbSegmentation.setSelected(p.getB("SEGMENTATION", false));
        cbAssociation.setSelected(p.getB("ASSOCIATION", true));
        pSegmentation.setParameters(p);
    }

    @Override
    public Property getParameters(Property param) {
        Property p = getThreshold(param, cbBackground, cbThreshold);
        // One text field holds both bounds, split by the Property into the MIN and MAX keys.
        p.setRange("AREA_MIN", "AREA_MAX", tArea.getText());
        p.setRange("CIRCULARITY_MIN", "CIRCULARITY_MAX", tCircularity.getText());
        p.set("MODE", cbShape.getSelectedIndex());
        p.set("EXCLUDE_ON_EDGES", cbEdges.isSelected());
        p.set("SEGMENTATION", cbSegmentation.isSelected());
        p.set("ASSOCIATION", cbAssociation.isSelected());
        // The segmentation settings are added to the same Property, and that result is what
        // callers receive.
        return pSegmentation.getParameters(p);
    }

    @Override
    public void updateImage() {
        pSegmentation.updateImage();
    }

    @Override
    public void close() {
        pSegmentation.close();
    }

    /**
     * The segmentation panel re-checks its roi whenever the window holding this panel gains focus.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            // Removing first keeps the listener registered once when the panel is added to a
            // window again.
            window.removeWindowFocusListener(pSegmentation);
            window.addWindowFocusListener(pSegmentation);
        }
    }
}
