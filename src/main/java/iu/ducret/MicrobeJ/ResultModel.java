package iu.ducret.MicrobeJ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The table of a Result: one row a Data, one column a heading, in the order the headings first
 * came, with the selection of its rows.
 */
public class ResultModel implements Serializable {

    private final ArrayList<Data> rows = new ArrayList<Data>();
    private final ArrayList<String> headings = new ArrayList<String>();
    private final DefaultListSelectionModel selection = new DefaultListSelectionModel();
    private static final long serialVersionUID = 1L;

    public void add(Data data) {
        rows.add(data);
        for (String heading : data.getHeadings()) {
            if (!headings.contains(heading)) {
                headings.add(heading);
            }
        }
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public DefaultListSelectionModel getSelectionModel() {
        return selection;
    }

    /**
     * The values of each heading, column by column (values[heading][row]). With idParent, only the
     * rows whose parent has that id ("PARENT.id") are given.
     */
    public Object[][] getValues(String[] headings, String idParent) {
        ArrayList<Data> active = new ArrayList<Data>();
        for (Data row : rows) {
            if (idParent == null || idParent.equals(String.valueOf(row.get("PARENT.id")))) {
                active.add(row);
            }
        }
        Object[][] values = new Object[headings.length][active.size()];
        for (int j = 0; j < active.size(); j++) {
            for (int i = 0; i < headings.length; i++) {
                values[i][j] = active.get(j).get(headings[i]);
            }
        }
        return values;
    }

    public Object[] getUniqueValues(String heading) {
        return ResultData.getUniqueObject(getValues(new String[]{heading}, null)[0]);
    }

    public ResultData getResultData(String headingX, String headingY, String headingZ, String serie, String group, String filter) {
        return new ResultData(this, headingX, headingY, headingZ, serie, group, filter);
    }

    /**
     * Selects the rows whose item is one of items, in place of the selection or, with add, in
     * addition to it.
     */
    public void selectItem(Object[] items, boolean add) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Collections.addAll(set, items);
        selection.setValueIsAdjusting(true);
        if (!add) {
            selection.clearSelection();
        }
        for (int i = 0; i < rows.size(); i++) {
            if (set.contains(rows.get(i).get(Data.ITEM))) {
                selection.addSelectionInterval(i, i);
            }
        }
        selection.setValueIsAdjusting(false);
    }

    public void selectItem(Object[] items) {
        selectItem(items, false);
    }

    /**
     * The item of the first selected row, or null.
     */
    public Object getSelectedItem() {
        int i = selection.getMinSelectionIndex();
        return i >= 0 && i < rows.size() ? rows.get(i).get(Data.ITEM) : null;
    }

    /**
     * Removes every row, to fill the table again.
     */
    public void clear() {
        rows.clear();
        selection.clearSelection();
    }

    /**
     * A menu of the headings, after an entry for none. A heading whose value has entries that the
     * rows hold (the labels of the value, and the keys that the particles and their associations
     * list) opens a submenu of them, each chosen by its dotted name, e.g. "PARENT.location.length".
     */
    public JPopupMenu getObjectMenu(String none) {
        Set<String> keys = new LinkedHashSet<String>(Boundary.getListProperty());
        keys.addAll(Association.getListProperty());
        for (Data row : rows) {
            for (String heading : row.getHeadings()) {
                addLabels(keys, heading, row.get(heading));
            }
        }
        ArrayList<String> held = new ArrayList<String>();
        for (String key : keys) {
            for (Data row : rows) {
                if (row.get(key) != null) {
                    held.add(key);
                    break;
                }
            }
        }
        JPopupMenu menu = new JPopupMenu();
        menu.add(none);
        menu.add(new JHeaderSeparator());
        for (String heading : headings) {
            // the row's particle, which no chart plots
            if (!Data.ITEM.equals(heading)) {
                menu.add(getMenuItem(heading, heading, held));
            }
        }
        return menu;
    }

    /**
     * The dotted names of the value's entries and, in turn, of theirs.
     */
    private static void addLabels(Set<String> keys, String key, Object value) {
        if (value instanceof AbstractValue) {
            for (String label : ((AbstractValue) value).getLabels()) {
                keys.add(key + "." + label);
                addLabels(keys, key + "." + label, ((AbstractValue) value).get(label));
            }
        }
    }

    /**
     * The item of key or, when keys hold entries of it, a menu of the key and its entries.
     */
    private static JMenuItem getMenuItem(String key, String text, ArrayList<String> keys) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(key);
        JMenu menu = new JMenu(text);
        for (String k : keys) {
            if (k.startsWith(key + ".") && k.indexOf('.', key.length() + 1) < 0) {
                menu.add(getMenuItem(k, k.substring(key.length() + 1), keys));
            }
        }
        if (menu.getItemCount() == 0) {
            return item;
        }
        menu.insert(item, 0);
        return menu;
    }

    public ResultData getResultData(String[] headings, String serie, String group, String filter) {
        return new ResultData(this, headings, serie, group, filter);
    }
}
