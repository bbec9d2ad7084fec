package iu.ducret.MicrobeJ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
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
     * A menu of the headings, after an entry for none.
     */
    public JPopupMenu getObjectMenu(String none) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(none);
        menu.add(new JHeaderSeparator());
        for (String heading : headings) {
            menu.add(heading);
        }
        return menu;
    }

    public ResultData getResultData(String[] headings, String serie, String group, String filter) {
        return new ResultData(this, headings, serie, group, filter);
    }
}
