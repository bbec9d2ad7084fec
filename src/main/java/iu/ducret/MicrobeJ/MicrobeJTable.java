package iu.ducret.MicrobeJ;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The program's table: whole rows are selected, several at a time (as in any JTable), and the
 * table fills the height of its scroll pane.
 */
public class MicrobeJTable extends JTable {

    public MicrobeJTable(TableModel model) {
        super(model);
        // Without this, the empty area below a short table is not part of the table.
        setFillsViewportHeight(true);
    }
}
