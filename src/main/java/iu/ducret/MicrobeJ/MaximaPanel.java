package iu.ducret.MicrobeJ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The spots' detection settings: background, local maxima above a tolerance (or the objects of a
 * threshold mask), points or outlined foci, and the sub-pixel fit. The filaments' panel has a box
 * that switches it on.
 */
public class MaximaPanel extends ParameterPanel {

    /**
     * By index, as ShapeFilter.modeDetection: 0 points, 1 outlined foci.
     */
    private static final String[] DETECTION_MODE = {"Point", "Foci"};

    /**
     * The controls below are filled by setParameters(null) at the end of the constructor, so they
     * must exist before then.
     */
    private final JComboBox<String> cbBackground = backgroundBox();
    private final JComboBox<String> cbThreshold = thresholdBox();
    private final JComboBox<String> cbDetection = new JComboBox<>(DETECTION_MODE);
    private final JTextField tTolerance = field();
    private final JCheckBox cbThresholdActive = new JCheckBox(), cbFit = new JCheckBox();
    private final JCheckBox cbAssociation;
    private final JCheckBox cbOn = new JCheckBox("Detect");

    public MaximaPanel(ParentPanel parent, boolean association) {
        this(parent, association, true);
    }

    /**
     * @param on false gives the panel a box, off at first, that switches it on (isOn)
     */
    public MaximaPanel(ParentPanel parent, boolean association, boolean on) {
        super(parent, on);
        cbAssociation = associationBox("Associate with the cells", association);
        // Shown only when the panel is built off; a panel that starts on has nothing to switch.
        cbOn.setVisible(!on);
        cbOn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Keeps the stored option and makes this box's state the panel's own switch.
                refreshControls(cbOn.isSelected());
            }
        });
        setColumn(cbOn, form("Detection", "Background", cbBackground, "Tolerance", tTolerance, "Threshold mask",
                cbThresholdActive, "Threshold", cbThreshold, "Mode", cbDetection, "Sub-pixel fit", cbFit),
                cbAssociation);
        setParameters(null);
    }

    @Override
    public void setParameters(Property param) {
        Property p = setThreshold(param, cbBackground, cbThreshold);
        ShapeFilter shape = new ShapeFilter(p);
        tTolerance.setText(Double.toString(shape.tolerance));
        cbThresholdActive.setSelected(p.getB("THRESHOLD_ACTIVE", false));
        // Capped at 1 because the box holds only two entries and setSelectedIndex throws on a
        // larger index. Any mode above 1 shows as Foci.
        cbDetection.setSelectedIndex(Math.min(shape.modeDetection, 1));
        cbFit.setSelected(shape.maximaFit);
        cbAssociation.setSelected(p.getB("ASSOCIATION", true));
    }

    @Override
    public Property getParameters(Property param) {
        Property p = getThreshold(param, cbBackground, cbThreshold);
        p.set("TOLERANCE", Property.toDouble(tTolerance.getText()));
        p.set("THRESHOLD_ACTIVE", cbThresholdActive.isSelected());
        // Stored as the box index, which follows the order of ShapeFilter.modeDetection.
        p.set("MODE_DETECTION", cbDetection.getSelectedIndex());
        p.set("MAXIMA_FIT", cbFit.isSelected());
        p.set("ASSOCIATION", cbAssociation.isSelected());
        return p;
    }
}
