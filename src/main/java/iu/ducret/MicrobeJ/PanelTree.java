package iu.ducret.MicrobeJ;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Base of the parameter panels: an active flag that the panel checks before doing costly work,
 * updatePanel to refresh it, and helpers for its combo boxes.
 */
public abstract class PanelTree extends JPanel {

    /**
     * False until setActive is called.
     */
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public abstract void updatePanel();

    /**
     * Sets every control from p, or to its default when p is null.
     */
    public abstract void setParameters(Property p);

    /**
     * The selected item as a string, "" when nothing is selected.
     */
    public String getComboBoxSelectedItem(JComboBox cb) {
        Object o = cb.getSelectedItem();
        return o != null ? o.toString() : "";
    }

    /**
     * The heading a combo box item stands for: "*none*" when nothing is chosen.
     */
    public String getLabel(String item) {
        // Covers both null and empty items.
        return item == null || item.isEmpty() ? "*none*" : item;
    }

    /**
     * Gives cb the new list and keeps its selected item when the new list holds it, without firing
     * an action event.
     */
    public void setComboBoxModel(JComboBox cb, DefaultComboBoxModel model) {
        Object selected = cb.getSelectedItem();
        // The old selection is kept only when the new list holds it. Otherwise the new model's own
        // selection stands.
        if (selected != null && model.getIndexOf(selected) >= 0) {
            model.setSelectedItem(selected);
        }
        cb.setModel(model);
    }
}
