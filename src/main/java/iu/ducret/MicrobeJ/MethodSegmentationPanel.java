/*
 * Builds two grids of controls, one row per built-in segmentation method and one per user method,
 * with each row i held at index i of parallel arrays. The constructor creates every control before
 * calling setParameters(null), which fills them from the defaults that SegmentationParameter
 * supplies. getParameters writes each column back as one array under its own SEGMENTATION_ key.
 * refreshControls stores the panel state in the superclass first, then enables or disables all
 * controls from isOn.
 */
package iu.ducret.MicrobeJ;

import ij.process.AutoThresholder;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The user-defined segmentation methods: a row per built-in method (filter, its size, smoothing,
 * threshold method and mask) and a row per user method (an ImageJ command and its mask). They are
 * editable only while segmentation is on and "user-defined" is chosen.
 */
public class MethodSegmentationPanel extends ParameterPanel {

    /**
     * Index i across these nine arrays is one row, so the six method arrays share
     * SegmentationParameter.NB_METHOD and the three user arrays share NB_USER_METHOD as their
     * length.
     */
    private final JCheckBox[] methodActive = new JCheckBox[SegmentationParameter.NB_METHOD];
    /**
     * Java cannot create a generic array directly, so newComboBoxes builds the raw array and hides
     * the unchecked cast.
     */
    private final JComboBox<String>[] filter = newComboBoxes(SegmentationParameter.NB_METHOD);
    private final JTextField[] filterSize = new JTextField[SegmentationParameter.NB_METHOD];
    private final JCheckBox[] filterSmooth = new JCheckBox[SegmentationParameter.NB_METHOD];
    private final JComboBox<String>[] thresholdMethod = newComboBoxes(SegmentationParameter.NB_METHOD);
    private final JCheckBox[] thresholdMask = new JCheckBox[SegmentationParameter.NB_METHOD];
    private final JCheckBox[] userMethodActive = new JCheckBox[SegmentationParameter.NB_USER_METHOD];
    private final JTextField[] userMethod = new JTextField[SegmentationParameter.NB_USER_METHOD];
    private final JCheckBox[] userMethodMask = new JCheckBox[SegmentationParameter.NB_USER_METHOD];

    public MethodSegmentationPanel(ParameterPanel owner) {
        // The panel starts with its own switch off, so isOn stays false until refreshControls
        // turns it on.
        super(owner.parent, false);
        // With 0 rows and 6 columns, the six headings fill the first grid row and each loop pass
        // adds exactly six controls. Every grid row is therefore one method, and adding or
        // dropping a control in the loop would shift every later column.
        JPanel methods = new JPanel(new GridLayout(0, 6, 2, 2));
        for (String title : new String[]{"Active", "Filter", "Size", "Smooth", "Threshold", "Mask"}) {
            methods.add(label(title));
        }
        for (int i = 0; i < methodActive.length; i++) {
            methods.add(methodActive[i] = new JCheckBox());
            // The filter's selected index is what gets stored, so it follows the order of
            // ClusterSegmentation.FILTER_NAME.
            filter[i] = new JComboBox<>(ClusterSegmentation.FILTER_NAME);
            methods.add(filter[i]);
            methods.add(filterSize[i] = field());
            methods.add(filterSmooth[i] = new JCheckBox());
            // The stored threshold value is an index into AutoThresholder.getMethods(), not the
            // method's name.
            thresholdMethod[i] = new JComboBox<>(AutoThresholder.getMethods());
            methods.add(thresholdMethod[i]);
            methods.add(thresholdMask[i] = new JCheckBox());
        }
        JPanel users = new JPanel(new GridLayout(0, 3, 2, 2));
        for (String title : new String[]{"Active", "Command", "Mask"}) {
            users.add(label(title));
        }
        for (int i = 0; i < userMethodActive.length; i++) {
            users.add(userMethodActive[i] = new JCheckBox());
            users.add(userMethod[i] = field());
            users.add(userMethodMask[i] = new JCheckBox());
        }
        methods.setBorder(BorderFactory.createTitledBorder("Methods"));
        users.setBorder(BorderFactory.createTitledBorder("User Methods"));
        setLayout(new GridLayout(2, 1, 2, 2));
        add(methods);
        add(users);
        // This has to come after both loops, because setParameters reads every element of every
        // array.
        setParameters(null);
    }

    @SuppressWarnings("unchecked")
    private static JComboBox<String>[] newComboBoxes(int n) {
        return new JComboBox[n];
    }

    private static JLabel label(String text) {
        JLabel label = new JLabel(text, SwingConstants.CENTER);
        label.setFont(new Font("Tahoma", 0, 10));
        return label;
    }

    /**
     * Loads the per-method settings as SegmentationParameter reads them, defaults included.
     */
    @Override
    public void setParameters(Property param) {
        Property p = new Property();
        if (param != null) {
            p.add(param);
        }
        // The SegmentationParameter below is read with automatic segmentation off, because this
        // panel shows the user-defined methods.
        p.set("SEGMENTATION_AUTO", false);
        SegmentationParameter s = new SegmentationParameter(p);
        // The loop is bounded by both lengths: rows beyond the parameter's arrays keep their
        // current values, and extra parameter entries are ignored.
        for (int i = 0; i < methodActive.length && i < s.methodActive.length; i++) {
            methodActive[i].setSelected(s.methodActive[i]);
            // Swing's setSelectedIndex throws IllegalArgumentException for an index below -1 or
            // past the list end, so a stored filter must lie inside FILTER_NAME.
            filter[i].setSelectedIndex(s.filter[i]);
            filterSize[i].setText(Double.toString(s.filterSize[i]));
            filterSmooth[i].setSelected(s.filterSmooth[i]);
            thresholdMethod[i].setSelectedIndex(s.thresholdMethod[i]);
            thresholdMask[i].setSelected(s.thresholdMask[i]);
        }
        for (int i = 0; i < userMethodActive.length && i < s.userMethodActive.length; i++) {
            userMethodActive[i].setSelected(s.userMethodActive[i]);
            userMethod[i].setText(s.userMethod[i]);
            userMethodMask[i].setSelected(s.userMethodMask[i]);
        }
    }

    @Override
    public Property getParameters(Property param) {
        // When param is given, the arrays are written into that same Property and it is returned.
        Property p = param == null ? new Property() : param;
        int n = methodActive.length, m = userMethodActive.length;
        boolean[] active = new boolean[n], smooth = new boolean[n], mask = new boolean[n];
        int[] filters = new int[n], thresholds = new int[n];
        double[] sizes = new double[n];
        for (int i = 0; i < n; i++) {
            active[i] = methodActive[i].isSelected();
            // getSelectedIndex returns -1 when nothing is selected, and that -1 is stored as it
            // is.
            filters[i] = filter[i].getSelectedIndex();
            sizes[i] = Property.toDouble(filterSize[i].getText());
            smooth[i] = filterSmooth[i].isSelected();
            thresholds[i] = thresholdMethod[i].getSelectedIndex();
            mask[i] = thresholdMask[i].isSelected();
        }
        boolean[] userActive = new boolean[m], userMask = new boolean[m];
        String[] commands = new String[m];
        for (int i = 0; i < m; i++) {
            userActive[i] = userMethodActive[i].isSelected();
            commands[i] = userMethod[i].getText();
            userMask[i] = userMethodMask[i].isSelected();
        }
        // For example, the smooth box of row 2 ends up at SEGMENTATION_FILTER_SMOOTH[2], which is
        // the index setParameters reads it back from.
        p.set("SEGMENTATION_METHOD_ACTIVE", active);
        p.set("SEGMENTATION_FILTER", filters);
        p.set("SEGMENTATION_FILTER_SIZE", sizes);
        p.set("SEGMENTATION_FILTER_SMOOTH", smooth);
        p.set("SEGMENTATION_THRESHOLD_METHOD", thresholds);
        p.set("SEGMENTATION_THRESHOLD_MASK", mask);
        p.set("SEGMENTATION_USER_METHOD_ACTIVE", userActive);
        p.set("SEGMENTATION_USER_METHOD", commands);
        p.set("SEGMENTATION_USER_METHOD_MASK", userMask);
        return p;
    }

    /**
     * @param option whether segmentation is on
     * @param on whether the user-defined methods are chosen
     */
    @Override
    public void refreshControls(boolean option, boolean on) {
        // The call order matters: super stores option and on first, so isOn() below already sees
        // the new state. For example, option true with on false disables all nine columns.
        super.refreshControls(option, on);
        // Each control array converts to JComponent[] because Java arrays are covariant, so one
        // loop covers both grids.
        for (JComponent[] row : new JComponent[][]{methodActive, filter, filterSize, filterSmooth, thresholdMethod,
                thresholdMask, userMethodActive, userMethod, userMethodMask}) {
            for (JComponent c : row) {
                c.setEnabled(isOn());
            }
        }
    }
}
