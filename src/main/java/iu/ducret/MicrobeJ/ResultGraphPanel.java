/*
 * Builds the panel that plots one Result: a right-hand column of controls picks the plot mode,
 * axes, series, grid, filter, colours, per-mode checkboxes and numeric options, and the left
 * scroll pane shows the chart that ResultChart builds from them. Each chart build reads every
 * control into a Property through getParameters, and setParameters writes such a Property back, so
 * the two must agree on keys and formats. A mode change runs setControls, which relabels, shows,
 * hides and enables controls from ResultChart.getChartFields. Extra Y properties live in the
 * properties list, mirrored by up to ten text rows. Resizing the graph pane redraws the current
 * chart at the new size without rebuilding it.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Registers itself only on the graph scroll pane as a ComponentListener, and of the four callbacks
 * only componentResized does any work.
 */
public class ResultGraphPanel extends PanelTree implements ComponentListener {

    /**
     * Source of the data and of the axis menus: setComboBoxMenu reads its model, and
     * displaySubPanelActionPerformed hands chart copies to it. It is assigned after
     * initComponents, so code in initComponents must not touch it.
     */
    private final Result result;
    /**
     * Chart made by the last updateGraph call; it stays null until the first build, which is why
     * updateGraphPanel and displaySubPanelActionPerformed both test it. Resizing reuses this
     * object rather than building a new one.
     */
    private ResultChart gPanel;
    /**
     * The ten text rows for extra Y properties, in display order; row i shows properties.get(i).
     * The array length is the cap refreshControl uses to disable AddProperty, so it also bounds
     * how many extra properties the panel can hold.
     */
    private final JTextField[] textProperty;
    /**
     * Minus buttons parallel to textProperty: the button at index i calls removeProperty(i + 1),
     * so removeProperty takes a one-based row number, not a list index.
     */
    private final JButton[] removeButton;
    /**
     * Extra Y property names beyond the Y combo selection, in row order. Users can type into the
     * rows, so refreshProperties re-reads them before the list is read or changed. The list must
     * hold no more entries than textProperty has rows, because refreshControl indexes the rows by
     * list position.
     */
    private ArrayList<String> properties;

    /**
     * Six mode-dependent display toggles, jCheckBox1 to jCheckBox6. Index i matches
     * checkboxesLabel[i], entry i of ResultChart.getChartFields(m, 1) and (m, 3), and the key
     * DISPLAY_(i+1) in the saved parameters.
     */
    protected JCheckBox[] checkboxes;
    /**
     * Captions for the checkboxes at the same index; setControls writes their text, and a
     * caption's length decides whether its pair is shown.
     */
    protected JLabel[] checkboxesLabel;

    /**
     * Mode number of the chart most recently built by updateGraph.
     */
    private int previousMode;

    /**
     * Order matters here. initComponents must create the widgets before any array or UI delegate
     * is set. properties must exist before setParameters reaches refreshControl, which reads its
     * size. result must be assigned before setComboBoxMenu reads its model. setActive runs first,
     * so the final setParameters(null) call either builds the first chart (active panel with a
     * result) or only sets up the controls.
     */
    public ResultGraphPanel(Result r, boolean isActive) {
        setActive(isActive);
        this.initComponents();
        result = r;
        update.setIcon(MJ.getIcon("test_panel_mini"));
        displaySubPanel.setIcon(MJ.getIcon("sub_panel_mini"));
        properties = new ArrayList<String>();
        // Replaces the placeholder items from initComponents with ResultChart.GRAPH_NAME, so the
        // combo holds exactly the names getMode translates and that setParameters indexes by MODE.
        // The colour list is likewise ResultChart.COLOR_NAME, which COLOR indexes.
        setComboBoxModel(mode, new DefaultComboBoxModel(ResultChart.GRAPH_NAME));
        setComboBoxModel(colors, new DefaultComboBoxModel(ResultChart.COLOR_NAME));
        // Both arrays keep the jCheckBox1..6 order, so a loop index in setControls addresses a
        // checkbox and its caption together.
        checkboxes = new JCheckBox[]{jCheckBox1, jCheckBox2, jCheckBox3, jCheckBox4, jCheckBox5, jCheckBox6};
        checkboxesLabel = new JLabel[]{jLabelCbOption1, jLabelCbOption2, jLabelCbOption3, jLabelCbOption4, jLabelCbOption5, jLabelCbOption6};
        // textProperty and removeButton list the rows in the same order, property1 with
        // removeProperty1 and so on, so index i in one array is the same row in the other.
        textProperty = new JTextField[]{property1, property2, property3, property4, property5, property6, property7, property8, property9, property10};
        removeButton = new JButton[]{removeProperty1, removeProperty2, removeProperty3, removeProperty4, removeProperty5, removeProperty6, removeProperty7, removeProperty8, removeProperty9, removeProperty10};
        // Every extra-property row starts hidden, and refreshControl shows only as many as
        // properties holds. GroupLayout leaves hidden components out of the layout by default, so
        // the Y block grows by one row per added property.
        for (JTextField text : textProperty) {
            text.setUI(new MicrobeJTextUI());
            text.setVisible(false);
        }
        // Remove buttons start hidden with their rows; refreshControl shows a button only beside a
        // shown row, so a visible button always names an existing entry.
        for (JButton button : removeButton) {
            button.setUI(new MicrobeJOptionButtonUI());
            button.setVisible(false);
        }
        // The four plus buttons share one look. Only AddProperty ever becomes enabled: setControls
        // disables AddProperty1 to AddProperty4 in every mode.
        AddProperty.setUI(new MicrobeJOptionButtonUI());
        AddProperty1.setUI(new MicrobeJOptionButtonUI());
        AddProperty2.setUI(new MicrobeJOptionButtonUI());
        AddProperty3.setUI(new MicrobeJOptionButtonUI());
        AddProperty4.setUI(new MicrobeJOptionButtonUI());
        colors.setUI(new MicrobeJComboBoxUI());
        option4.setUI(new MicrobeJComboBoxUI());

        filter.setUI(new MicrobeJTextUI());
        option1a.setUI(new MicrobeJTextUI());
        option1b.setUI(new MicrobeJTextUI());
        option2a.setUI(new MicrobeJTextUI());
        option2b.setUI(new MicrobeJTextUI());
        option3a.setUI(new MicrobeJTextUI());
        option3b.setUI(new MicrobeJTextUI());
        option5a.setUI(new MicrobeJTextUI());
        option5b.setUI(new MicrobeJTextUI());
        option6.setUI(new MicrobeJTextUI());
        displaySubPanel.setUI(new MicrobeJButtonUI());
        update.setUI(new MicrobeJButtonUI());

        jCheckBox1.setUI(new MicrobeJCheckBoxUI());
        jCheckBox2.setUI(new MicrobeJCheckBoxUI());
        jCheckBox3.setUI(new MicrobeJCheckBoxUI());
        jCheckBox4.setUI(new MicrobeJCheckBoxUI());
        jCheckBox5.setUI(new MicrobeJCheckBoxUI());
        jCheckBox6.setUI(new MicrobeJCheckBoxUI());
        legend.setUI(new MicrobeJCheckBoxUI());
        legend1.setUI(new MicrobeJCheckBoxUI());

        // Only the vertical bar of the options pane gets the custom UI, since its horizontal bar
        // is switched off in initComponents.
        jScrollPane1.getVerticalScrollBar().setUI(new MicrobeJScrollBarUI());
        // Listens on the graph pane rather than on this panel, so a chart redraw follows the size
        // of the chart area itself.
        jScrollGraph.addComponentListener(this);

        // setComboBoxMenu needs result, assigned above. setParameters(null) then applies every
        // default through the same path a stored Property takes, so a new panel and a restored one
        // start in the same way.
        setComboBoxMenu();
        setParameters(null);
    }

    /**
     * Returns the visible mode name; the cast holds because the combo model is built from the
     * GRAPH_NAME strings.
     */
    public String getSelectedItem() {
        return (String) mode.getSelectedItem();
    }

    /**
     * Turns the selected name back into a mode number through ResultChart; this number goes into
     * getParameters under MODE and picks the field layout in setControls.
     */
    public int getMode() {
        return ResultChart.getMode(getSelectedItem());
    }

    /**
     * The pop-up offered by the mode combo comes from ResultChart rather than from the result
     * model, so it does not depend on the data.
     */
    public JPopupMenu getModeMenu() {
        return ResultChart.getGraphMenu();
    }

    /**
     * Gives each menu combo its pop-up: the chart-type menu for mode, and the result model's
     * object menu, built with "*none*", for the X, Y, Z, series and grid combos. The casts succeed
     * because initComponents creates all six as JComboBoxMenu even though the fields are declared
     * JComboBox. updatePanel calls this again before each rebuild, so the menus follow the model's
     * current contents.
     */
    public final void setComboBoxMenu() {
        ((JComboBoxMenu) mode).setMenuPopup(getModeMenu());
        ((JComboBoxMenu) xAxis).setMenuPopup(result.getModel().getObjectMenu("*none*"));
        ((JComboBoxMenu) yAxis).setMenuPopup(result.getModel().getObjectMenu("*none*"));
        ((JComboBoxMenu) zAxis).setMenuPopup(result.getModel().getObjectMenu("*none*"));
        ((JComboBoxMenu) series).setMenuPopup(result.getModel().getObjectMenu("*none*"));
        ((JComboBoxMenu) split).setMenuPopup(result.getModel().getObjectMenu("*none*"));
        // option4, a plain JComboBox, gets the statistic names from Result instead of a pop-up
        // menu; OPTION_4 stores an index into this list.
        setComboBoxModel(option4, new DefaultComboBoxModel(Result.STATISTIC_NAME_DEFAULT));
    }

    /**
     * Public refresh point: it does nothing while the panel is inactive or has no result;
     * otherwise it refreshes the menus and then rebuilds the chart from the current controls.
     */
    @Override
    public void updatePanel() {
        if (isActive() && result != null) {
            setComboBoxMenu();
            updateGraph();
        }
    }

    /**
     * Rebuilds the chart from scratch: getParameters turns every control into a new Property, and
     * ResultChart.getResultChart builds a chart from the mode, the result and that Property. It
     * checks isActive itself because the update button calls it directly, without going through
     * updatePanel.
     */
    private void updateGraph() {
        if (isActive()) {
            // The mode is read once, so the chart type and previousMode agree even though
            // getParameters also records MODE.
            final int m = getMode();
            gPanel = ResultChart.getResultChart(m, result, getParameters());
            updateGraphPanel();
            previousMode = m;
        }
    }

    /**
     * Asks the current chart for a panel matching the graph pane's present size and shows it. No
     * rebuild happens, so controls changed since the last build have no effect here; before the
     * pane is laid out its size is 0 by 0, and that size is passed on as it is.
     */
    private void updateGraphPanel() {
        if (isActive() && gPanel != null) {
            // The scroll pane's outer size, border included, is what the chart receives, not the
            // viewport's inner size.
            Dimension dim = jScrollGraph.getSize();
            JPanel p = gPanel.getPanel(dim.width, dim.height);
            jScrollGraph.setViewportView(p);
        }
    }

    /**
     * Loads a configuration into the controls and then rebuilds through updatePanel. A null
     * argument loads an empty Property, so every key falls back to the default written beside it.
     * setControls must run before the checkboxes are set, because it resets them to the mode's
     * defaults and relabels every option field.
     */
    @Override
    public final void setParameters(Property p) {
        Property prop = p != null ? p : new Property();
        // MODE indexes GRAPH_NAME directly, so a stored value outside that array throws before any
        // other control is set. Without MODE the panel keeps its mode, one its own menu offers.
        final int m = prop.getI("MODE", getMode());
        mode.setSelectedItem(ResultChart.GRAPH_NAME[m]);
        // The axis values set next land on combos already enabled or disabled for this mode; a
        // value is still written into a disabled combo and is read back by getParameters.
        setControls(m);
        // When getParameters stored several Y names joined by ";", the first is the Y selection
        // and the others are the extra property rows.
        xAxis.setSelectedItem(prop.getS("X_AXIS", "*none*"));
        String[] y = prop.getS("Y_AXIS", "*none*").split(";");
        // properties is replaced before yAxis is set, so the Y combo's action handler, which runs
        // refreshControl, lays the new list into the rows. Example: "Length;Width;Area" gives Y
        // "Length" and rows "Width" and "Area"; a plain "Length" gives an empty list, since
        // subList(1, 1) is empty.
        properties = new ArrayList<>(Arrays.asList(y).subList(1, y.length));
        yAxis.setSelectedItem(y[0]);
        zAxis.setSelectedItem(prop.getS("Z_AXIS", "*none*"));
        series.setSelectedItem(prop.getS("SERIE", "*none*"));
        split.setSelectedItem(prop.getS("GROUP", "*none*"));
        filter.setText(prop.getS("FILTER", ""));
        // COLOR and OPTION_4 are positions in their combo lists, not names; setSelectedIndex
        // rejects a position outside the list with an IllegalArgumentException, so a stored index
        // must fit COLOR_NAME and STATISTIC_NAME_DEFAULT.
        colors.setSelectedIndex(prop.getI("COLOR", 0));
        legend.setSelected(prop.getB("LEGEND", false));

        // A missing key keeps the mode's own default, set by setControls above.
        jCheckBox1.setSelected(prop.getB("DISPLAY_1", jCheckBox1.isSelected()));
        jCheckBox2.setSelected(prop.getB("DISPLAY_2", jCheckBox2.isSelected()));
        jCheckBox3.setSelected(prop.getB("DISPLAY_3", jCheckBox3.isSelected()));
        jCheckBox4.setSelected(prop.getB("DISPLAY_4", jCheckBox4.isSelected()));
        jCheckBox5.setSelected(prop.getB("DISPLAY_5", jCheckBox5.isSelected()));
        jCheckBox6.setSelected(prop.getB("DISPLAY_6", jCheckBox6.isSelected()));

        // The axis option fields default to "auto", the two range fields to empty text and the
        // width field to "1"; these replace the texts set in initComponents, including the "2"
        // given to option6.
        option1a.setText(prop.getS("OPTION_1A", "auto"));
        option1b.setText(prop.getS("OPTION_1B", "auto"));
        option2a.setText(prop.getS("OPTION_2A", "auto"));
        option2b.setText(prop.getS("OPTION_2B", "auto"));
        option3a.setText(prop.getS("OPTION_3A", "auto"));
        option3b.setText(prop.getS("OPTION_3B", "auto"));
        option5a.setText(prop.getS("OPTION_5A", ""));
        option5b.setText(prop.getS("OPTION_5B", ""));
        option6.setText(prop.getS("OPTION_6", "1"));
        // This index is set before updatePanel, whose setComboBoxMenu call installs a new option4
        // model.
        option4.setSelectedIndex(prop.getI("OPTION_4", 0));

        // Every setParameters call, the constructor's included, therefore ends with a chart built
        // from the loaded values when the panel is active and has a result.
        updatePanel();
    }

    /**
     * Fills a fresh Property, so the result holds only the keys written below.
     */
    public Property getParameters() {
        return getParameters(new Property());
    }

    /**
     * Writes every control into prop under the keys setParameters reads and returns the same
     * object. X, Z, series and grid pass through getLabel, while the Y value is stored exactly as
     * getComboBoxSelectedItem returns it. Reading the parameters also has a side effect:
     * refreshProperties pulls edited row texts into properties.
     */
    public Property getParameters(Property prop) {
        prop.set("MODE", getMode());
        prop.set("X_AXIS", getLabel(getComboBoxSelectedItem(xAxis)));
        String axis = getComboBoxSelectedItem(yAxis);
        // Without this step, text typed into a row after it was added would be lost from the saved
        // Y list.
        refreshProperties();
        // With no extra rows Y_AXIS is just the Y selection, with no separator, which
        // setParameters splits back into a single name.
        if (properties.size() >= 1) {
            // The set drops repeats, including a Y selection equal to one of the rows. The Y
            // selection comes first, then the rows in order, as setParameters reads them back.
            // Example: rows "A" and "B" with Y selection "A" give "A;B".
            Set<String> h = new LinkedHashSet();
            h.add(axis);
            h.addAll(properties);
            StringBuilder sb = new StringBuilder();
            for (String s : h) {
                sb.append(s);
                sb.append(";");
            }
            // Each name is followed by ";", so the last one is cut: Y "B" with rows "A" and "B"
            // gives the set {"B","A"}, then "B;A;", stored as "B;A".
            String joined = sb.toString();
            prop.set("Y_AXIS", joined.endsWith(";") ? joined.substring(0, joined.length() - 1) : joined);
        } else {
            prop.set("Y_AXIS", axis);
        }
        // These three, like X, are stored through getLabel, so setParameters must be able to
        // select a combo item by that stored text.
        prop.set("Z_AXIS", getLabel(getComboBoxSelectedItem(zAxis)));
        prop.set("SERIE", getLabel(getComboBoxSelectedItem(series)));
        prop.set("GROUP", getLabel(getComboBoxSelectedItem(split)));
        prop.set("FILTER", filter.getText());
        // Colours and option4 are saved as positions, so reordering COLOR_NAME or
        // STATISTIC_NAME_DEFAULT changes what saved values mean.
        prop.set("COLOR", colors.getSelectedIndex());
        prop.set("LEGEND", legend.isSelected());

        // DISPLAY_n is the checkbox at index n - 1, whose meaning comes from the mode's labels, so
        // one key can stand for a different option in another mode.
        prop.set("DISPLAY_1", jCheckBox1.isSelected());
        prop.set("DISPLAY_2", jCheckBox2.isSelected());
        prop.set("DISPLAY_3", jCheckBox3.isSelected());
        prop.set("DISPLAY_4", jCheckBox4.isSelected());
        prop.set("DISPLAY_5", jCheckBox5.isSelected());
        prop.set("DISPLAY_6", jCheckBox6.isSelected());

        prop.set("OPTION_1A", option1a.getText());
        prop.set("OPTION_1B", option1b.getText());
        prop.set("OPTION_2A", option2a.getText());
        prop.set("OPTION_2B", option2b.getText());
        prop.set("OPTION_3A", option3a.getText());
        prop.set("OPTION_3B", option3b.getText());
        // OPTION_4 sits between the 3B and 5A keys here but is loaded last in setParameters; key
        // order does not matter to the Property.
        prop.set("OPTION_4", option4.getSelectedIndex());
        prop.set("OPTION_5A", option5a.getText());
        prop.set("OPTION_5B", option5b.getText());
        prop.set("OPTION_6", option6.getText());
        return prop;
    }

    /**
     * Hides or shows the whole X, Y and Z block, property rows included; the hidden controls keep
     * their values and getParameters still writes them.
     */
    public void setPanelAxisVisible(boolean b) {
        jPanelAxis.setVisible(b);
    }

    /**
     * componentHidden, componentMoved and componentShown only satisfy ComponentListener; showing,
     * hiding or moving the graph pane leaves the chart as it is.
     */
    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Called for the graph pane, where the constructor registered this listener. It reuses gPanel,
     * so it never reads the controls and is much lighter than updateGraph.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        updateGraphPanel();
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * Fits the panel to mode m from four string arrays returned by ResultChart.getChartFields(m,
     * k): k = 0 gives the axis and combo labels, 1 the checkbox labels, 2 the option labels, and 3
     * the checkbox defaults. An empty entry disables or hides the matching control. It resets the
     * checkbox selections, so calling it after parameters are loaded drops the loaded DISPLAY
     * values.
     */
    private void setControls(int m) {
        // Entry 0 of f is not read. Entries 1 to 6 label X, Y, Z, series, grid and filter in that
        // order, so f needs at least seven entries.
        String[] f = ResultChart.getChartFields(m, 0);
        setLabel(jLabel1, f[1]);
        setLabel(jLabel2, f[2]);
        setLabel(jLabel7, f[3]);
        setLabel(jLabel3, f[4]);
        setLabel(jLabel8, f[5]);
        setLabel(jLabel26, f[6]);
        // setLabel turns a non-empty name into name plus ":" and an empty one into "", so length >
        // 1 means the name was non-empty. Example: "X axis" becomes "X axis:", 7 characters, and
        // enables xAxis; "" stays "" and disables it. The filter label is set too, but the filter
        // field stays enabled.
        xAxis.setEnabled(jLabel1.getText().length() > 1);
        yAxis.setEnabled(jLabel2.getText().length() > 1);
        zAxis.setEnabled(jLabel7.getText().length() > 1);
        series.setEnabled(jLabel3.getText().length() > 1);
        split.setEnabled(jLabel8.getText().length() > 1);
        // Colours and legend are enabled in every mode, while legend1 and its caption are hidden
        // in every mode.
        colors.setEnabled(true);
        legend.setEnabled(true);
        legend1.setVisible(false);
        jLabelCbOption8.setVisible(false);

        // Both arrays need at least six entries, one per checkbox, since the loop runs over all
        // six.
        String[] cb = ResultChart.getChartFields(m, 1);
        String[] sel = ResultChart.getChartFields(m, 3);
        for (int i = 0; i < checkboxes.length; i++) {
            // Captions are set directly, without setLabel's colon, so here a caption of one
            // character or less hides its pair.
            checkboxesLabel[i].setText(cb[i]);
            checkboxesLabel[i].setVisible(cb[i].length() > 1);
            // A box is selected only when its default entry is exactly "1"; any other text, empty
            // included, clears it.
            checkboxes[i].setSelected("1".equals(sel[i]));
            checkboxes[i].setVisible(cb[i].length() > 1);
        }
        // Entries 0 to 2 label the X, Y and Z option rows, each with two fields captioned "#Bin :"
        // and "range :"; entry 3 labels option4, entries 4 and 5 the two range fields, and entry 6
        // the width field, so seven entries are needed.
        String[] option = ResultChart.getChartFields(m, 2);
        setLabel(jLabelOption1, option[0]);
        setLabel(jLabelOption2, option[1]);
        setLabel(jLabelOption3, option[2]);
        setLabel(jLabelOption4, option[3]);
        setLabel(jLabelOption5, option[4]);
        setLabel(jLabelOption6, option[5]);
        setLabel(jLabelOption13, option[6]);
        // Each row's fields and fixed captions follow the visibility of the row's label, so one
        // empty entry hides the whole row at once.
        jLabelOption1.setVisible(jLabelOption1.getText().length() > 1);
        option1a.setVisible(jLabelOption1.getText().length() > 1);
        option1b.setVisible(jLabelOption1.getText().length() > 1);
        jLabelOption7.setVisible(jLabelOption1.getText().length() > 1);
        jLabelOption10.setVisible(jLabelOption1.getText().length() > 1);
        jLabelOption2.setVisible(jLabelOption2.getText().length() > 1);
        option2a.setVisible(jLabelOption2.getText().length() > 1);
        option2b.setVisible(jLabelOption2.getText().length() > 1);
        jLabelOption8.setVisible(jLabelOption2.getText().length() > 1);
        jLabelOption11.setVisible(jLabelOption2.getText().length() > 1);
        jLabelOption3.setVisible(jLabelOption3.getText().length() > 1);
        option3a.setVisible(jLabelOption3.getText().length() > 1);
        option3b.setVisible(jLabelOption3.getText().length() > 1);
        jLabelOption9.setVisible(jLabelOption3.getText().length() > 1);
        jLabelOption12.setVisible(jLabelOption3.getText().length() > 1);
        jLabelOption4.setVisible(jLabelOption4.getText().length() > 1);
        option4.setVisible(jLabelOption4.getText().length() > 1);
        // option5a follows jLabelOption5 and option5b follows jLabelOption6, so the two range
        // fields can appear independently.
        option5a.setVisible(jLabelOption5.getText().length() > 1);
        option5b.setVisible(jLabelOption6.getText().length() > 1);
        option6.setVisible(jLabelOption13.getText().length() > 1);
        jLabelOption13.setVisible(jLabelOption13.getText().length() > 1);
        jLabelOption5.setVisible(jLabelOption5.getText().length() > 1);
        jLabelOption6.setVisible(jLabelOption6.getText().length() > 1);
        // Only the main plus button depends on the mode, and only through the Y combo;
        // AddProperty1 to AddProperty4 stay disabled whatever the mode.
        AddProperty.setEnabled(yAxis.isEnabled());
        AddProperty1.setEnabled(false);
        AddProperty2.setEnabled(false);
        AddProperty3.setEnabled(false);
        AddProperty4.setEnabled(false);
        // refreshControl runs last because the series state and the row display depend on whether
        // yAxis is enabled, which was decided above.
        refreshControl();
    }

    /**
     * Brings the series combo and the extra-property rows in line with properties and the Y combo.
     * It is called after every list change, on Y selection changes and at the end of setControls,
     * so the rows always show the current list.
     */
    public void refreshControl() {
        boolean disableSerie = yAxis.isEnabled() && properties.size() > 0;
        // With the Y combo enabled and at least one extra row, series is disabled and forced to
        // "*none*", so several Y properties and a series split are never combined.
        if (disableSerie) {
            series.setEnabled(false);
            series.setSelectedItem("*none*");
        } else {
            // Otherwise series goes back to the state setControls gives it from the series label.
            series.setEnabled(jLabel3.getText().length() > 1);
        }
        // All ten rows are hidden first and only the first properties.size() are shown again, so a
        // row emptied by a removal disappears.
        for (int i = 0; i < textProperty.length; i++) {
            textProperty[i].setVisible(false);
            removeButton[i].setVisible(false);
        }
        // With the Y combo disabled the rows stay hidden but properties keeps its entries, and
        // AddProperty keeps the disabled state setControls gave it.
        if (yAxis.isEnabled()) {
            for (int i = 0; i < properties.size(); i++) {
                textProperty[i].setVisible(true);
                // Rows are rewritten from the list, so entries after a removed one move up a row.
                textProperty[i].setText(properties.get(i));
                removeButton[i].setVisible(true);
            }
            // With all ten rows in use the button is disabled; this is what keeps properties
            // within textProperty's length, since addProperty adds without testing the count.
            // Example: nine entries leave it enabled, the tenth disables it.
            AddProperty.setEnabled(properties.size() < textProperty.length);
        }
    }

    /**
     * Adds the Y combo's current choice as a new row. It first syncs the list from the rows, so
     * the duplicate test sees edited text, and then rejects "*none*" and any name already listed.
     * Example: rows "A" and "B" with Y "B" add nothing; with Y "C" a third row appears. A rejected
     * choice leaves the display untouched.
     */
    public void addProperty() {
        refreshProperties();
        String s = getComboBoxSelectedItem(yAxis);
        if (!"*none*".equals(s) && !properties.contains(s)) {
            properties.add(s);
            refreshControl();
        }
    }

    /**
     * Removes the entry behind the one-based row n, as passed by removeProperty1 to
     * removeProperty10. Syncing first keeps edits typed into the other rows. Example: rows "A",
     * "B" and "C" with n = 2 leave "A" and "C", and row 3 is hidden again.
     */
    public void removeProperty(int n) {
        refreshProperties();
        // n - 1 is valid because only the buttons of shown rows are visible, and those rows match
        // list positions.
        properties.remove(n - 1);
        refreshControl();
    }

    /**
     * Rebuilds properties from the text of the first n rows, n being the list's current size; rows
     * beyond that are ignored. This is how typed edits enter the list: rows "A" and "B" with the
     * second edited to "C" give "A" and "C". It relies on refreshControl having written the list
     * into those rows.
     */
    public void refreshProperties() {
        int n = properties.size();
        // A new list is built instead of editing in place, so the old list object is never changed
        // by this call.
        properties = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            properties.add(textProperty[i].getText());
        }
    }

    /**
     * A colon is added only when there is text, which lets setControls test label length to decide
     * visibility. value must not be null, since its length is read; a null label is skipped.
     */
    public void setLabel(JLabel label, String value) {
        if (label != null) {
            label.setText(value.length() > 0 ? value + ":" : "");
        }
    }

    /**
     * Lays out the widgets: the right column stacks the main controls (jPanel4) over a scrollable
     * options panel (jPanel2 in jScrollPane1), and the graph pane takes the remaining width. Texts
     * and models given here are starting values; the constructor and setControls replace most of
     * them.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        // series, mode, split, yAxis, xAxis and zAxis are created as JComboBoxMenu;
        // setComboBoxMenu's casts depend on this.
        series = new JComboBoxMenu();
        mode = new JComboBoxMenu();
        jLabel4 = new JLabel();
        update = new JButton();
        jLabel8 = new JLabel();
        split = new JComboBoxMenu();
        displaySubPanel = new JButton();
        jLabel22 = new JLabel();
        // colors and option4 are plain JComboBox and never receive a pop-up menu.
        colors = new JComboBox();
        jLabel26 = new JLabel();
        filter = new JTextField();
        AddProperty2 = new JButton();
        AddProperty3 = new JButton();
        jPanelAxis = new JPanel();
        jPanel7 = new JPanel();
        yAxis = new JComboBoxMenu();
        property1 = new JTextField();
        removeProperty1 = new JButton();
        AddProperty = new JButton();
        property2 = new JTextField();
        property3 = new JTextField();
        property4 = new JTextField();
        property5 = new JTextField();
        property6 = new JTextField();
        property7 = new JTextField();
        property8 = new JTextField();
        property9 = new JTextField();
        property10 = new JTextField();
        removeProperty2 = new JButton();
        removeProperty3 = new JButton();
        removeProperty4 = new JButton();
        removeProperty5 = new JButton();
        removeProperty6 = new JButton();
        removeProperty7 = new JButton();
        removeProperty8 = new JButton();
        removeProperty9 = new JButton();
        removeProperty10 = new JButton();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        xAxis = new JComboBoxMenu();
        AddProperty4 = new JButton();
        jLabel7 = new JLabel();
        zAxis = new JComboBoxMenu();
        AddProperty1 = new JButton();
        jScrollGraph = new JScrollPane();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        jPanelOptions = new JPanel();
        jLabelCbOption1 = new JLabel();
        jCheckBox1 = new JCheckBox();
        jLabelCbOption2 = new JLabel();
        jCheckBox2 = new JCheckBox();
        jLabelCbOption3 = new JLabel();
        jCheckBox3 = new JCheckBox();
        jLabelCbOption4 = new JLabel();
        jCheckBox4 = new JCheckBox();
        jLabelCbOption5 = new JLabel();
        jLabelCbOption6 = new JLabel();
        jCheckBox5 = new JCheckBox();
        jCheckBox6 = new JCheckBox();
        jLabelCbOption7 = new JLabel();
        legend = new JCheckBox();
        jLabelCbOption8 = new JLabel();
        legend1 = new JCheckBox();
        jPanel5 = new JPanel();
        jLabelOption1 = new JLabel();
        jLabelOption2 = new JLabel();
        jLabelOption3 = new JLabel();
        option1a = new JTextField();
        option1b = new JTextField();
        option2b = new JTextField();
        option2a = new JTextField();
        option3a = new JTextField();
        option3b = new JTextField();
        jLabelOption7 = new JLabel();
        jLabelOption8 = new JLabel();
        jLabelOption9 = new JLabel();
        jLabelOption10 = new JLabel();
        jLabelOption11 = new JLabel();
        jLabelOption12 = new JLabel();
        jLabelOption4 = new JLabel();
        option4 = new JComboBox();
        jLabelOption5 = new JLabel();
        option5a = new JTextField();
        jLabelOption6 = new JLabel();
        option5b = new JTextField();
        jLabelOption13 = new JLabel();
        option6 = new JTextField();

        jPanel4.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

        jLabel3.setFont(new Font("Tahoma", 0, 10));
        jLabel3.setText("Series:");

        series.setFont(new Font("Tahoma", 0, 10));
        series.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                seriesActionPerformed(evt);
            }
        });

        mode.setFont(new Font("Tahoma", 0, 10));
        // Placeholder items only; the constructor installs ResultChart.GRAPH_NAME in their place.
        mode.setModel(new DefaultComboBoxModel(new String[]{"XY scatter", "XY line"}));
        // A mode change relabels the controls through setControls but does not rebuild the chart;
        // the update button or updatePanel does that.
        mode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modeActionPerformed(evt);
            }
        });

        jLabel4.setFont(new Font("Tahoma", 0, 10));
        jLabel4.setText("Plot:");

        // The update button rebuilds the chart from the current controls.
        update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateActionPerformed(evt);
            }
        });

        jLabel8.setFont(new Font("Tahoma", 0, 10));
        jLabel8.setText("Grid:");

        split.setFont(new Font("Tahoma", 0, 10));
        split.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                splitActionPerformed(evt);
            }
        });

        // Hands a copy of the current chart to the result as a separate panel.
        displaySubPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                displaySubPanelActionPerformed(evt);
            }
        });

        jLabel22.setFont(new Font("Tahoma", 0, 10));
        jLabel22.setForeground(new Color(102, 102, 102));
        jLabel22.setText("Colors:");

        colors.setFont(new Font("Tahoma", 0, 10));
        colors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorsActionPerformed(evt);
            }
        });

        jLabel26.setFont(new Font("Tahoma", 0, 10));
        jLabel26.setForeground(new Color(102, 102, 102));
        jLabel26.setText("Filter :");

        AddProperty2.setFont(new Font("Tahoma", 0, 9));
        AddProperty2.setMargin(new Insets(0, 0, 0, 0));
        AddProperty2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddProperty2ActionPerformed(evt);
            }
        });

        AddProperty3.setFont(new Font("Tahoma", 0, 9));
        AddProperty3.setMargin(new Insets(0, 0, 0, 0));
        AddProperty3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddProperty3ActionPerformed(evt);
            }
        });

        jPanelAxis.setOpaque(false);

        jPanel7.setOpaque(false);

        yAxis.setFont(new Font("Tahoma", 0, 10));
        // A new Y choice refreshes series and the rows, since series is disabled only while Y is
        // enabled and rows exist.
        yAxis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                yAxisActionPerformed(evt);
            }
        });

        // Edits in any row are picked up later by refreshProperties; the action handlers of
        // property1 and property2 do nothing themselves.
        property1.setFont(new Font("Tahoma", 0, 10));
        property1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                property1ActionPerformed(evt);
            }
        });

        removeProperty1.setFont(new Font("Tahoma", 0, 9));
        removeProperty1.setText("-");
        removeProperty1.setMargin(new Insets(0, 0, 0, 0));
        // Each minus button passes its own one-based row number.
        removeProperty1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty1ActionPerformed(evt);
            }
        });

        AddProperty.setFont(new Font("Tahoma", 0, 9));
        AddProperty.setText("+");
        AddProperty.setMargin(new Insets(0, 0, 0, 0));
        // The plus button adds the current Y choice as a new row.
        AddProperty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddPropertyActionPerformed(evt);
            }
        });

        property2.setFont(new Font("Tahoma", 0, 10));
        property2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                property2ActionPerformed(evt);
            }
        });

        property3.setFont(new Font("Tahoma", 0, 10));

        property4.setFont(new Font("Tahoma", 0, 10));

        property5.setFont(new Font("Tahoma", 0, 10));

        property6.setFont(new Font("Tahoma", 0, 10));

        property7.setFont(new Font("Tahoma", 0, 10));

        property8.setFont(new Font("Tahoma", 0, 10));

        property9.setFont(new Font("Tahoma", 0, 10));

        property10.setFont(new Font("Tahoma", 0, 10));

        removeProperty2.setFont(new Font("Tahoma", 0, 9));
        removeProperty2.setText("-");
        removeProperty2.setMargin(new Insets(0, 0, 0, 0));
        removeProperty2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty2ActionPerformed(evt);
            }
        });

        removeProperty3.setFont(new Font("Tahoma", 0, 9));
        removeProperty3.setText("-");
        removeProperty3.setMargin(new Insets(0, 0, 0, 0));
        removeProperty3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty3ActionPerformed(evt);
            }
        });

        removeProperty4.setFont(new Font("Tahoma", 0, 9));
        removeProperty4.setText("-");
        removeProperty4.setMargin(new Insets(0, 0, 0, 0));
        removeProperty4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty4ActionPerformed(evt);
            }
        });

        removeProperty5.setFont(new Font("Tahoma", 0, 9));
        removeProperty5.setText("-");
        removeProperty5.setMargin(new Insets(0, 0, 0, 0));
        removeProperty5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty5ActionPerformed(evt);
            }
        });

        removeProperty6.setFont(new Font("Tahoma", 0, 9));
        removeProperty6.setText("-");
        removeProperty6.setMargin(new Insets(0, 0, 0, 0));
        removeProperty6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty6ActionPerformed(evt);
            }
        });

        removeProperty7.setFont(new Font("Tahoma", 0, 9));
        removeProperty7.setText("-");
        removeProperty7.setMargin(new Insets(0, 0, 0, 0));
        removeProperty7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty7ActionPerformed(evt);
            }
        });

        removeProperty8.setFont(new Font("Tahoma", 0, 9));
        removeProperty8.setText("-");
        removeProperty8.setMargin(new Insets(0, 0, 0, 0));
        removeProperty8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty8ActionPerformed(evt);
            }
        });

        removeProperty9.setFont(new Font("Tahoma", 0, 9));
        removeProperty9.setText("-");
        removeProperty9.setMargin(new Insets(0, 0, 0, 0));
        removeProperty9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty9ActionPerformed(evt);
            }
        });

        removeProperty10.setFont(new Font("Tahoma", 0, 9));
        removeProperty10.setText("-");
        removeProperty10.setMargin(new Insets(0, 0, 0, 0));
        removeProperty10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProperty10ActionPerformed(evt);
            }
        });

        // jPanel7 places the ten property rows, each a 147-wide field beside a 12-wide button, in
        // one column, with the Y combo and plus button in the last row; hidden rows collapse, so
        // the Y combo sits directly under the last shown row.
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(property1, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(yAxis, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property8, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property7, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property10, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property9, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property3, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property4, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property5, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property6, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property2, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(AddProperty, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty10, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty8, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty7, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty6, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty5, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0))
        );
        jPanel7Layout.setVerticalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel7Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty5, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property5, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty6, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property6, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(removeProperty7, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(property7, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(property8, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty8, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(property9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(property10, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeProperty10, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(AddProperty, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(yAxis, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
        );

        jLabel2.setFont(new Font("Tahoma", 0, 10));
        jLabel2.setText("Y axis:");

        jLabel1.setFont(new Font("Tahoma", 0, 10));
        jLabel1.setText("X axis:");

        xAxis.setFont(new Font("Tahoma", 0, 10));
        xAxis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xAxisActionPerformed(evt);
            }
        });

        AddProperty4.setFont(new Font("Tahoma", 0, 9));
        AddProperty4.setMargin(new Insets(0, 0, 0, 0));
        AddProperty4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddProperty4ActionPerformed(evt);
            }
        });

        jLabel7.setFont(new Font("Tahoma", 0, 10));
        jLabel7.setText("Z axis:");

        zAxis.setFont(new Font("Tahoma", 0, 10));
        // zAxis has both an item listener and an action listener; a Z change reaches the chart
        // only at the next rebuild.
        zAxis.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                zAxisItemStateChanged(evt);
            }
        });
        zAxis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zAxisActionPerformed(evt);
            }
        });

        AddProperty1.setFont(new Font("Tahoma", 0, 9));
        AddProperty1.setMargin(new Insets(0, 0, 0, 0));
        AddProperty1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddProperty1ActionPerformed(evt);
            }
        });

        // jPanelAxis is the block setPanelAxisVisible toggles: X on top, the Y column in jPanel7
        // in the middle and Z below, each with a 50-wide caption.
        GroupLayout jPanelAxisLayout = new GroupLayout(jPanelAxis);
        jPanelAxis.setLayout(jPanelAxisLayout);
        jPanelAxisLayout.setHorizontalGroup(
                jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelAxisLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanelAxisLayout.createSequentialGroup()
                                                .addGroup(jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                                .addGap(4, 4, 4)
                                                .addGroup(jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(jPanelAxisLayout.createSequentialGroup()
                                                                .addComponent(zAxis, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, 0)
                                                                .addComponent(AddProperty1, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(jPanelAxisLayout.createSequentialGroup()
                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(xAxis, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, 0)
                                                .addComponent(AddProperty4, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)))
                                .addGap(0, 0, 0))
        );
        jPanelAxisLayout.setVerticalGroup(
                jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelAxisLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(AddProperty4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(xAxis, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanelAxisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(zAxis, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(AddProperty1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jLabel7, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
        );

        // jPanel4 stacks the plot row (mode, update and copy buttons), the axis block, then
        // series, grid, filter and colours.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel4Layout.createSequentialGroup()
                                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel26, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel22, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                                .addGap(4, 4, 4)
                                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(colors, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(jPanel4Layout.createSequentialGroup()
                                                                .addComponent(split, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, 0)
                                                                .addComponent(AddProperty3, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(filter, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(jPanel4Layout.createSequentialGroup()
                                                                .addComponent(mode, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(update, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(displaySubPanel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel4Layout.createSequentialGroup()
                                                                .addComponent(series, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, 0)
                                                                .addComponent(AddProperty2, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))))
                                        .addComponent(jPanelAxis, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(5, 5, 5))
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(displaySubPanel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(update, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(mode, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addComponent(jPanelAxis, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(series, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(AddProperty2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(split, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(AddProperty3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(filter, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel26, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(colors, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel22, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2))
        );

        jScrollGraph.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        // Drags on the graph pane reach a handler that does nothing.
        jScrollGraph.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                jScrollGraphMouseDragged(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        // Options scroll only vertically; the right column keeps its fixed 225 width.
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jPanelOptions.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(204, 204, 204)));

        jLabelCbOption1.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption1.setText("option1:");

        jCheckBox1.setFont(new Font("Tahoma", 0, 10));
        // The starting selections of jCheckBox1, 3 and 5 are overwritten by setControls from the
        // mode's defaults.
        jCheckBox1.setSelected(true);
        jCheckBox1.setMargin(new Insets(0, 0, 0, 0));
        jCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jLabelCbOption2.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption2.setText("option1:");

        jCheckBox2.setFont(new Font("Tahoma", 0, 10));
        jCheckBox2.setMargin(new Insets(0, 0, 0, 0));
        jCheckBox2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });

        jLabelCbOption3.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption3.setText("option1:");

        jCheckBox3.setFont(new Font("Tahoma", 0, 10));
        jCheckBox3.setSelected(true);
        jCheckBox3.setMargin(new Insets(0, 0, 0, 0));
        jCheckBox3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox3ActionPerformed(evt);
            }
        });

        jLabelCbOption4.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption4.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption4.setText("option1:");

        jCheckBox4.setFont(new Font("Tahoma", 0, 10));
        jCheckBox4.setMargin(new Insets(0, 0, 0, 0));
        jCheckBox4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox4ActionPerformed(evt);
            }
        });

        jLabelCbOption5.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption5.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption5.setText("option1:");

        jLabelCbOption6.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption6.setText("option1:");

        jCheckBox5.setFont(new Font("Tahoma", 0, 10));
        jCheckBox5.setSelected(true);
        jCheckBox5.setMargin(new Insets(0, 0, 0, 0));
        jCheckBox5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox5ActionPerformed(evt);
            }
        });

        jCheckBox6.setFont(new Font("Tahoma", 0, 10));
        jCheckBox6.setMargin(new Insets(0, 0, 0, 0));
        jCheckBox6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox6ActionPerformed(evt);
            }
        });

        jLabelCbOption7.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption7.setText("Legend:");

        legend.setFont(new Font("Tahoma", 0, 10));
        legend.setMargin(new Insets(0, 0, 0, 0));
        legend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                legendActionPerformed(evt);
            }
        });

        jLabelCbOption8.setFont(new Font("Tahoma", 0, 10));
        jLabelCbOption8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelCbOption8.setText("Legend:");

        legend1.setFont(new Font("Tahoma", 0, 10));
        legend1.setMargin(new Insets(0, 0, 0, 0));
        legend1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                legend1ActionPerformed(evt);
            }
        });

        // jPanelOptions puts the legend row on top, then the six checkboxes in three rows of two:
        // 1 and 4, 2 and 5, 3 and 6.
        GroupLayout jPanelOptionsLayout = new GroupLayout(jPanelOptions);
        jPanelOptions.setLayout(jPanelOptionsLayout);
        jPanelOptionsLayout.setHorizontalGroup(
                jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelCbOption2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabelCbOption1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabelCbOption3, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                                .addGap(4, 4, 4)
                                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                                                .addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(5, 5, 5)
                                                                .addComponent(jLabelCbOption4, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(jCheckBox4, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                                                .addComponent(jCheckBox2, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(5, 5, 5)
                                                                .addComponent(jLabelCbOption5, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(jCheckBox5, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                                                .addComponent(jCheckBox3, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(5, 5, 5)
                                                                .addComponent(jLabelCbOption6, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(jCheckBox6, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                                .addComponent(jLabelCbOption7, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(legend, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                                .addGap(5, 5, 5)
                                                .addComponent(jLabelCbOption8, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(legend1, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)))
                                .addGap(5, 5, 5))
        );
        jPanelOptionsLayout.setVerticalGroup(
                jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelOptionsLayout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(legend, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCbOption7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(legend1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCbOption8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelCbOption1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCbOption4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelCbOption2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCbOption5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanelOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelCbOption6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCbOption3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2))
        );

        jLabelOption1.setFont(new Font("Tahoma", 0, 10));
        jLabelOption1.setText("X");

        jLabelOption2.setFont(new Font("Tahoma", 0, 10));
        jLabelOption2.setText("Y");

        jLabelOption3.setFont(new Font("Tahoma", 0, 10));
        jLabelOption3.setText("Z");

        option1a.setFont(new Font("Tahoma", 0, 10));
        option1a.setHorizontalAlignment(SwingConstants.RIGHT);
        option1a.setText("auto");
        option1a.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option1aActionPerformed(evt);
            }
        });

        option1b.setFont(new Font("Tahoma", 0, 10));
        option1b.setHorizontalAlignment(SwingConstants.RIGHT);
        option1b.setText("auto");
        option1b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option1bActionPerformed(evt);
            }
        });

        option2b.setFont(new Font("Tahoma", 0, 10));
        option2b.setHorizontalAlignment(SwingConstants.RIGHT);
        option2b.setText("auto");
        option2b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option2bActionPerformed(evt);
            }
        });

        option2a.setFont(new Font("Tahoma", 0, 10));
        option2a.setHorizontalAlignment(SwingConstants.RIGHT);
        option2a.setText("auto");
        option2a.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option2aActionPerformed(evt);
            }
        });

        option3a.setFont(new Font("Tahoma", 0, 10));
        option3a.setHorizontalAlignment(SwingConstants.RIGHT);
        option3a.setText("auto");
        option3a.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option3aActionPerformed(evt);
            }
        });

        option3b.setFont(new Font("Tahoma", 0, 10));
        option3b.setHorizontalAlignment(SwingConstants.RIGHT);
        option3b.setText("auto");
        option3b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option3bActionPerformed(evt);
            }
        });

        jLabelOption7.setFont(new Font("Tahoma", 0, 10));
        jLabelOption7.setText("#Bin :");

        jLabelOption8.setFont(new Font("Tahoma", 0, 10));
        jLabelOption8.setText("#Bin :");

        jLabelOption9.setFont(new Font("Tahoma", 0, 10));
        jLabelOption9.setText("#Bin :");

        jLabelOption10.setFont(new Font("Tahoma", 0, 10));
        jLabelOption10.setText("range :");

        jLabelOption11.setFont(new Font("Tahoma", 0, 10));
        jLabelOption11.setText("range :");

        jLabelOption12.setFont(new Font("Tahoma", 0, 10));
        jLabelOption12.setText("range :");

        jLabelOption4.setFont(new Font("Tahoma", 0, 10));
        jLabelOption4.setText("Z method :");

        option4.setFont(new Font("Tahoma", 0, 10));

        jLabelOption5.setFont(new Font("Tahoma", 0, 10));
        jLabelOption5.setText("X range :");

        option5a.setFont(new Font("Tahoma", 0, 10));
        option5a.setHorizontalAlignment(SwingConstants.RIGHT);
        option5a.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option5aActionPerformed(evt);
            }
        });

        jLabelOption6.setFont(new Font("Tahoma", 0, 10));
        jLabelOption6.setText("Y range :");

        option5b.setFont(new Font("Tahoma", 0, 10));
        option5b.setHorizontalAlignment(SwingConstants.RIGHT);
        option5b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option5bActionPerformed(evt);
            }
        });

        jLabelOption13.setFont(new Font("Tahoma", 0, 10));
        jLabelOption13.setText("Width :");

        option6.setFont(new Font("Tahoma", 0, 10));
        option6.setHorizontalAlignment(SwingConstants.RIGHT);
        // This "2" is replaced by "1" when the constructor's setParameters(null) runs.
        option6.setText("2");
        option6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                option6ActionPerformed(evt);
            }
        });

        // jPanel5 holds, top to bottom, the option4 combo, the X, Y and Z option rows, the two
        // range fields and the width field.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addComponent(jLabelOption13, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(option6, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addComponent(jLabelOption6, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(option5b, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addComponent(jLabelOption5, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(option5a, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jLabelOption1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabelOption2, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabelOption3, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 0, 0)
                                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(GroupLayout.Alignment.LEADING, jPanel5Layout.createSequentialGroup()
                                                                .addComponent(jLabelOption7, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(option1a, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabelOption8, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(jLabelOption9, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                                                .addGap(4, 4, 4)
                                                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(option2a, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(option3a, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))))
                                                .addGap(5, 5, 5)
                                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                                .addComponent(jLabelOption10, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(option1b, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                                .addComponent(jLabelOption11, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(option2b, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                                .addComponent(jLabelOption12, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(option3b, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addComponent(jLabelOption4, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(option4, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(option4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelOption1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(option1a, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption10, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(option1b, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(1, 1, 1)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelOption2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(option2a, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption11, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(option2b, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(1, 1, 1)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelOption3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption9, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(option3a, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption12, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(option3b, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(option5a, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(option5b, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(option6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelOption13, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        // jPanel2 stacks the checkbox panel over the numeric options and is the view of
        // jScrollPane1.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanelOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addComponent(jPanelOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(1, 1, 1)
                                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(5, 5, 5))
        );

        jScrollPane1.setViewportView(jPanel2);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The graph pane stretches horizontally from a preferred width of 504, while the right
        // column stays at its preferred widths; vertically jScrollPane1 takes the height jPanel4
        // leaves.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jScrollGraph, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                                .addGap(2, 2, 2)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(2, 2, 2)
                                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE))
                                        .addComponent(jScrollGraph))
                                .addGap(0, 0, 0))
        );
    }
    // </editor-fold>//GEN-END:initComponents

    private void xAxisActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xAxisActionPerformed

    }//GEN-LAST:event_xAxisActionPerformed

    /**
     * A series change takes effect only at the next rebuild, which reads the combo through
     * getParameters.
     */
    private void seriesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_seriesActionPerformed
    }//GEN-LAST:event_seriesActionPerformed

    /**
     * A mode chosen from the menu reshapes the controls at once; the chart for the new mode
     * appears on the next update.
     */
    private void modeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_modeActionPerformed
        setControls(getMode());
    }//GEN-LAST:event_modeActionPerformed

    private void zAxisItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_zAxisItemStateChanged
    }//GEN-LAST:event_zAxisItemStateChanged

    private void zAxisActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zAxisActionPerformed
    }//GEN-LAST:event_zAxisActionPerformed

    /**
     * The update button rebuilds even when nothing has changed, reading every control anew.
     */
    private void updateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_updateActionPerformed
        updateGraph();
        // After a rebuild the icon switches from the starting test_panel_mini to refresh_small.
        update.setIcon(MJ.getIcon("refresh_small"));
    }//GEN-LAST:event_updateActionPerformed

    private void splitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_splitActionPerformed
    }//GEN-LAST:event_splitActionPerformed

    /**
     * Nothing happens before the first chart is built. gPanel itself stays with this panel; the
     * result receives what duplicate returns.
     */
    private void displaySubPanelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_displaySubPanelActionPerformed
        if (gPanel != null) {
            result.addPanel(gPanel.duplicate());
        }
    }//GEN-LAST:event_displaySubPanelActionPerformed

    private void colorsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_colorsActionPerformed
    }//GEN-LAST:event_colorsActionPerformed

    private void jScrollGraphMouseDragged(MouseEvent evt) {//GEN-FIRST:event_jScrollGraphMouseDragged
    }//GEN-LAST:event_jScrollGraphMouseDragged

    private void jCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    private void jCheckBox4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox4ActionPerformed
    }//GEN-LAST:event_jCheckBox4ActionPerformed

    private void jCheckBox2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox2ActionPerformed
    }//GEN-LAST:event_jCheckBox2ActionPerformed

    private void jCheckBox3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox3ActionPerformed
    }//GEN-LAST:event_jCheckBox3ActionPerformed

    private void jCheckBox5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox5ActionPerformed
    }//GEN-LAST:event_jCheckBox5ActionPerformed

    private void jCheckBox6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox6ActionPerformed
    }//GEN-LAST:event_jCheckBox6ActionPerformed

    private void option1bActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option1bActionPerformed
    }//GEN-LAST:event_option1bActionPerformed

    private void option1aActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option1aActionPerformed
    }//GEN-LAST:event_option1aActionPerformed

    private void option2bActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option2bActionPerformed
    }//GEN-LAST:event_option2bActionPerformed

    private void option2aActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option2aActionPerformed
    }//GEN-LAST:event_option2aActionPerformed

    private void option3bActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option3bActionPerformed
    }//GEN-LAST:event_option3bActionPerformed

    private void option3aActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option3aActionPerformed
    }//GEN-LAST:event_option3aActionPerformed

    private void legendActionPerformed(ActionEvent evt) {//GEN-FIRST:event_legendActionPerformed
    }//GEN-LAST:event_legendActionPerformed

    private void option5aActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option5aActionPerformed
    }//GEN-LAST:event_option5aActionPerformed

    private void option5bActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option5bActionPerformed
    }//GEN-LAST:event_option5bActionPerformed

    private void legend1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_legend1ActionPerformed
    }//GEN-LAST:event_legend1ActionPerformed

    /**
     * refreshControl may disable series and reset it to "*none*" when rows exist.
     */
    private void yAxisActionPerformed(ActionEvent evt) {//GEN-FIRST:event_yAxisActionPerformed
        refreshControl();
    }//GEN-LAST:event_yAxisActionPerformed

    private void property1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_property1ActionPerformed
    }//GEN-LAST:event_property1ActionPerformed

    /**
     * Each remove handler passes its row's one-based number to removeProperty.
     */
    private void removeProperty1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty1ActionPerformed
        removeProperty(1);
    }//GEN-LAST:event_removeProperty1ActionPerformed

    /**
     * The plus button's only action; addProperty decides whether anything is added.
     */
    private void AddPropertyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AddPropertyActionPerformed
        addProperty();
    }//GEN-LAST:event_AddPropertyActionPerformed

    private void property2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_property2ActionPerformed
    }//GEN-LAST:event_property2ActionPerformed

    private void removeProperty2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty2ActionPerformed
        removeProperty(2);
    }//GEN-LAST:event_removeProperty2ActionPerformed

    private void removeProperty3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty3ActionPerformed
        removeProperty(3);
    }//GEN-LAST:event_removeProperty3ActionPerformed

    private void removeProperty4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty4ActionPerformed
        removeProperty(4);
    }//GEN-LAST:event_removeProperty4ActionPerformed

    private void removeProperty5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty5ActionPerformed
        removeProperty(5);
    }//GEN-LAST:event_removeProperty5ActionPerformed

    private void removeProperty6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty6ActionPerformed
        removeProperty(6);
    }//GEN-LAST:event_removeProperty6ActionPerformed

    private void removeProperty7ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty7ActionPerformed
        removeProperty(7);
    }//GEN-LAST:event_removeProperty7ActionPerformed

    private void removeProperty8ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty8ActionPerformed
        removeProperty(8);
    }//GEN-LAST:event_removeProperty8ActionPerformed

    private void removeProperty9ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty9ActionPerformed
        removeProperty(9);
    }//GEN-LAST:event_removeProperty9ActionPerformed

    private void removeProperty10ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProperty10ActionPerformed
        removeProperty(10);
    }//GEN-LAST:event_removeProperty10ActionPerformed

    private void AddProperty1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AddProperty1ActionPerformed
    }//GEN-LAST:event_AddProperty1ActionPerformed

    private void AddProperty2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AddProperty2ActionPerformed
    }//GEN-LAST:event_AddProperty2ActionPerformed

    private void AddProperty3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AddProperty3ActionPerformed
    }//GEN-LAST:event_AddProperty3ActionPerformed

    private void AddProperty4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AddProperty4ActionPerformed
    }//GEN-LAST:event_AddProperty4ActionPerformed

    private void option6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_option6ActionPerformed
    }//GEN-LAST:event_option6ActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton AddProperty;
    /**
     * AddProperty1 to AddProperty4 sit beside Z, series, grid and X; setControls keeps them
     * disabled.
     */
    private JButton AddProperty1;
    private JButton AddProperty2;
    private JButton AddProperty3;
    private JButton AddProperty4;
    private JComboBox colors;
    private JButton displaySubPanel;
    private JTextField filter;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox3;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JCheckBox jCheckBox6;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel22;
    private JLabel jLabel26;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabelCbOption1;
    private JLabel jLabelCbOption2;
    private JLabel jLabelCbOption3;
    private JLabel jLabelCbOption4;
    private JLabel jLabelCbOption5;
    private JLabel jLabelCbOption6;
    private JLabel jLabelCbOption7;
    private JLabel jLabelCbOption8;
    private JLabel jLabelOption1;
    private JLabel jLabelOption10;
    private JLabel jLabelOption11;
    private JLabel jLabelOption12;
    private JLabel jLabelOption13;
    private JLabel jLabelOption2;
    private JLabel jLabelOption3;
    private JLabel jLabelOption4;
    private JLabel jLabelOption5;
    private JLabel jLabelOption6;
    private JLabel jLabelOption7;
    private JLabel jLabelOption8;
    private JLabel jLabelOption9;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel7;
    /**
     * The block shown or hidden by setPanelAxisVisible.
     */
    private JPanel jPanelAxis;
    private JPanel jPanelOptions;
    /**
     * Viewport for the chart panel; its size sets the chart size, and its resize events trigger
     * redraws.
     */
    private JScrollPane jScrollGraph;
    /**
     * Scrolls the options panel jPanel2; its vertical bar gets the custom UI in the constructor.
     */
    private JScrollPane jScrollPane1;
    private JCheckBox legend;
    private JCheckBox legend1;
    /**
     * Declared as JComboBox but created as JComboBoxMenu in initComponents, as are series, split
     * and the three axis combos, so setComboBoxMenu's casts hold.
     */
    private JComboBox mode;
    private JTextField option1a;
    private JTextField option1b;
    private JTextField option2a;
    private JTextField option2b;
    private JTextField option3a;
    private JTextField option3b;
    private JComboBox option4;
    private JTextField option5a;
    private JTextField option5b;
    private JTextField option6;
    /**
     * The ten row fields are reached through textProperty in the order property1 to property10,
     * not in the sort order of these declarations.
     */
    private JTextField property1;
    private JTextField property10;
    private JTextField property2;
    private JTextField property3;
    private JTextField property4;
    private JTextField property5;
    private JTextField property6;
    private JTextField property7;
    private JTextField property8;
    private JTextField property9;
    /**
     * Reached through removeButton in the order removeProperty1 to removeProperty10; each passes
     * its own number to removeProperty.
     */
    private JButton removeProperty1;
    private JButton removeProperty10;
    private JButton removeProperty2;
    private JButton removeProperty3;
    private JButton removeProperty4;
    private JButton removeProperty5;
    private JButton removeProperty6;
    private JButton removeProperty7;
    private JButton removeProperty8;
    private JButton removeProperty9;
    private JComboBox series;
    private JComboBox split;
    private JButton update;
    private JComboBox xAxis;
    private JComboBox yAxis;
    private JComboBox zAxis;
// End of variables declaration//GEN-END:variables
}
