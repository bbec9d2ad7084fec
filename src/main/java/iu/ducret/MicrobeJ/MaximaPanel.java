package iu.ducret.MicrobeJ;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The spots' detection settings: background, local maxima above a tolerance (or the objects of a
 * threshold mask), points or outlined foci, and the sub-pixel fit.
 */
public class MaximaPanel extends ParameterPanel {

    /**
     * By index, as ShapeFilter.modeDetection: 0 points, 1 outlined foci.
     */
    private static final String[] DETECTION_MODE = {"Point", "Foci"};

    private final JComboBox<String> cbBackground = backgroundBox();
    private final JComboBox<String> cbThreshold = thresholdBox();
    private final JComboBox<String> cbDetection = new JComboBox<>(DETECTION_MODE);
    private final JTextField tTolerance = field();
    private final JCheckBox cbThresholdActive = new JCheckBox(), cbFit = new JCheckBox();
    private final JCheckBox cbAssociation;

    public MaximaPanel(ParentPanel parent, boolean association) {
        super(parent, true);
        cbAssociation = associationBox("Associate with the cells", association);
        setColumn(form("Detection", "Background", cbBackground, "Tolerance", tTolerance, "Threshold mask",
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
        cbDetection.setSelectedIndex(Math.min(shape.modeDetection, 1));
        cbFit.setSelected(shape.maximaFit);
        cbAssociation.setSelected(p.getB("ASSOCIATION", true));
    }

    @Override
    public Property getParameters(Property param) {
        Property p = getThreshold(param, cbBackground, cbThreshold);
        p.set("TOLERANCE", Property.toDouble(tTolerance.getText()));
        p.set("THRESHOLD_ACTIVE", cbThresholdActive.isSelected());
        p.set("MODE_DETECTION", cbDetection.getSelectedIndex());
        p.set("MAXIMA_FIT", cbFit.isSelected());
        p.set("ASSOCIATION", cbAssociation.isSelected());
        return p;
    }
}
