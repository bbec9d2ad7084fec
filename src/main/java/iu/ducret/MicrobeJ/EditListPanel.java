/*
 * Shows a particle list in a table, one row per particle, from a snapshot of the list that refresh
 * reloads. Selecting a row outlines that particle on the list's image. In edit mode, a Remove
 * button deletes the selected particles from the list and then reloads the snapshot. Subclasses
 * add columns by overriding getColumnNames and getValueAt, which the table model calls.
 */
package iu.ducret.MicrobeJ;

import ij.ImagePlus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * A list's particles in a table, a row each, to review them: a selected particle is outlined on
 * its image. In edit mode the selected particles can be removed from the list.
 */
public class EditListPanel extends JPanel {

    private final ListOfParticle list;
    /**
     * Snapshot of the list that row indices point into, so it must be reloaded whenever the list
     * changes under the table.
     */
    private final ArrayList<Particle> particles = new ArrayList<Particle>();
    private final AbstractTableModel model;
    private final JTable table;

    public EditListPanel(ListOfParticle list, boolean editMode) {
        super(new BorderLayout());
        this.list = list;
        // The model hands column names and cell values to the overridable methods, so a subclass's
        // extra columns appear without a model of its own.
        model = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return particles.size();
            }

            @Override
            public int getColumnCount() {
                return getColumnNames().length;
            }

            @Override
            public String getColumnName(int column) {
                return getColumnNames()[column];
            }

            @Override
            public Object getValueAt(int row, int column) {
                return EditListPanel.this.getValueAt(particles.get(row), column);
            }
        };
        table = new JTable(model);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                showSelected();
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        if (editMode) {
            JButton bRemove = new JButton("Remove");
            bRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    removeSelected();
                }
            });
            add(bRemove, BorderLayout.SOUTH);
        }
        refresh();
    }

    public String[] getColumnNames() {
        return new String[]{"Name", "Position", "X", "Y", "Accepted", "Parent"};
    }

    public Object getValueAt(Particle particle, int column) {
        switch (column) {
            case 0:
                return particle.getName();
            case 1:
                // Positions are 0-based in the particle but shown from 1, so position 0 appears as
                // 1.
                return particle.getPosition() + 1;
            case 2:
                return particle.getX();
            case 3:
                return particle.getY();
            case 4:
                return particle.isAccepted();
            // Column 5 and any later column a subclass passes up land here.
            default:
                // the cell that holds it, once associated
                return particle.properties.get("PARENT");
        }
    }

    /**
     * Reads the list's particles again.
     */
    private void refresh() {
        particles.clear();
        for (Particle particle : list.toArray()) {
            particles.add(particle);
        }
        // Makes the table read the row count and every cell again from the new snapshot.
        model.fireTableDataChanged();
    }

    private void showSelected() {
        int row = table.getSelectedRow();
        // getSelectedRow gives -1 when no row is selected, so nothing is outlined then.
        if (row >= 0) {
            show(list.getParameters().getImage(), particles.get(row));
        }
    }

    /**
     * Outlines the particle on the image, at its slice and frame.
     */
    public static void show(ImPlus image, Particle particle) {
        if (image != null) {
            ImagePlus imp = image.getImagePlus();
            // Slice and frame are 0-based but ImagePlus positions start at 1, and the current
            // channel is kept; slice 0, frame 2 becomes setPosition(channel, 1, 3).
            imp.setPosition(imp.getChannel(), particle.getSlice() + 1, particle.getFrame() + 1);
            imp.setRoi(particle.getRoi());
        }
    }

    private void removeSelected() {
        // Indices point into the snapshot, which stays unchanged while particles leave the list,
        // so each row still finds its particle; refresh runs once after all removals.
        for (int row : table.getSelectedRows()) {
            list.remove(particles.get(row));
        }
        refresh();
    }
}
