package iu.ducret.MicrobeJ;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The program's table: whole rows are selected, several at a time, and the table fills the
 * height of its scroll pane.
 */
public class MicrobeJTable extends JTable {

    public MicrobeJTable(TableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setRowSelectionAllowed(true);
        setFillsViewportHeight(true);
    }
}
