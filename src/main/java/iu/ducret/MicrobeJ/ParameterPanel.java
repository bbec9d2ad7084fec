package iu.ducret.MicrobeJ;

import ij.process.AutoThresholder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of detection settings, read from and written to a Property. It is on when its option
 * and its own switch both are, and its controls follow that state.
 */
public abstract class ParameterPanel extends JPanel {

    protected final ParentPanel parent;
    /**
     * option starts true, so a panel is on exactly when it is built with on set to true, until
     * refreshControls changes that.
     */
    private boolean option = true, on;

    public ParameterPanel(ParentPanel parent, boolean on) {
        this.parent = parent;
        this.on = on;
    }

    /**
     * A null argument loads the defaults.
     */
    public abstract void setParameters(Property param);

    /**
     * Writes the settings into the Property (a new one when null) and returns it.
     */
    public abstract Property getParameters(Property param);

    public Property getParameters() {
        return getParameters(null);
    }

    public Property getDetectionParameters() {
        return parent != null ? parent.getDetectionParameters() : new Property();
    }

    public boolean isOn() {
        return option && on;
    }

    public final void refreshControls() {
        // Reapplies the stored state, so subclasses re-enable their controls.
        refreshControls(option, on);
    }

    public final void refreshControls(boolean on) {
        // Keeps the option and changes only the panel's own switch.
        refreshControls(option, on);
    }

    /**
     * Subclasses enable their controls here, after this has stored the state.
     */
    public void refreshControls(boolean option, boolean on) {
        // Stored before subclasses enable their controls, because they read isOn().
        this.option = option;
        this.on = on;
    }

    public ImPlus getImage() {
        return parent != null ? parent.getImage() : null;
    }

    public boolean isImageActive() {
        return getImage() != null;
    }

    /**
     * Called by the main window when its image changes.
     */
    public void updateImage() {
    }

    /**
     * Disposes of the windows the panel opened.
     */
    public void close() {
    }

    /**
     * A titled grid of labelled controls, given as label, control, label, control...
     */
    protected static JPanel form(String title, Object... rows) {
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
        form.setBorder(BorderFactory.createTitledBorder(title));
        for (Object o : rows) {
            // A string becomes a label with a colon, so "Tolerance" shows as "Tolerance:". With an
            // odd count, the last cell sits alone.
            JComponent c = o instanceof JComponent ? (JComponent) o : new JLabel(o + ":");
            c.setFont(new Font("Tahoma", 0, 10));
            form.add(c);
        }
        return form;
    }

    /**
     * Lays the parts out one under the other, at the top of the panel.
     */
    protected void setColumn(JComponent... parts) {
        JPanel column = new JPanel();
        column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
        for (JComponent part : parts) {
            // BoxLayout aligns parts by alignmentX, so mixed values would offset them.
            part.setAlignmentX(LEFT_ALIGNMENT);
            column.add(part);
        }
        setLayout(new BorderLayout());
        // NORTH keeps the column at its preferred height instead of stretching it.
        add(column, BorderLayout.NORTH);
    }

    protected static JComboBox<String> backgroundBox() {
        return new JComboBox<>(new String[]{"Dark", "Bright"});
    }

    protected static JComboBox<String> thresholdBox() {
        return new JComboBox<>(AutoThresholder.getMethods());
    }

    /**
     * Loads into the boxes the background (0 dark) and threshold method that ThresholdParameter
     * reads.
     *
     * @return the Property, a new one when null
     */
    protected static Property setThreshold(Property param, JComboBox<String> background, JComboBox<String> method) {
        Property p = param == null ? new Property() : param;
        ThresholdParameter t = new ThresholdParameter(p);
        // Index 0 is dark and 1 is bright, in the order of backgroundBox.
        background.setSelectedIndex(t.darkBackground ? 0 : 1);
        // On this non-editable box, a method not in the list leaves the selection unchanged.
        method.setSelectedItem(t.method);
        return p;
    }

    /**
     * @return the Property, a new one when null
     */
    protected static Property getThreshold(Property param, JComboBox<String> background, JComboBox<String> method) {
        Property p = param == null ? new Property() : param;
        // Stored as an index, with 0 for dark.
        p.set("BACKGROUND", background.getSelectedIndex());
        // The method is stored by name, not by index.
        p.set("THRESHOLD_METHOD", method.getSelectedItem());
        return p;
    }

    /**
     * The association box: shown only when the list displays its association. The run associates
     * the spots with the cells when both their boxes are on.
     */
    protected static JCheckBox associationBox(String text, boolean displayed) {
        JCheckBox box = new JCheckBox(text);
        box.setFont(new Font("Tahoma", 0, 10));
        box.setVisible(displayed);
        return box;
    }

    protected static JTextField field() {
        JTextField field = new JTextField(6);
        field.setFont(new Font("Tahoma", 0, 10));
        field.setHorizontalAlignment(JTextField.RIGHT);
        return field;
    }
}
