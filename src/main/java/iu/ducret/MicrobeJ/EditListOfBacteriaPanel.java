package iu.ducret.MicrobeJ;

/**
 * The cells (or filaments) of a list, with their area, length and width beside the columns of
 * every list.
 */
public class EditListOfBacteriaPanel extends EditListPanel {

    public EditListOfBacteriaPanel(ListOfParticle list, boolean editMode) {
        super(list, editMode);
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"Name", "Position", "X", "Y", "Accepted", "Parent", "Area", "Length", "Width"};
    }

    @Override
    public Object getValueAt(Particle particle, int column) {
        String[] shape = {"area", "length", "width"};
        // Columns 6 to 8 read the shape measurements by name, so column 7 gives "length"; the
        // first six are those of every list.
        return column >= 6 ? particle.getShapeProperty().get(shape[column - 6]) : super.getValueAt(particle, column);
    }
}
