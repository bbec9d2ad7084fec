package iu.ducret.MicrobeJ;

import javax.swing.JPopupMenu;

public class ResultBacteriaPanel extends ResultGraphPanel {
    
    public ResultBacteriaPanel(Result result, boolean scatter) {
        super(result, scatter);
        this.setPanelAxisVisible(false);
    }
    
    @Override
    public JPopupMenu getModeMenu() {
        return ResultChart.getCellGraphMenu();
    }
    
    @Override
    public int getMode() {
        return ResultChart.getCellMode(this.getSelectedItem());
    }

    @Override
    public Property getParameters() {
        return getParameters(new Property());
    }

    /**
     * Modes other than 9 to 11 keep the superclass axes. Keys take the form
     * PARENT.location.<label>.x or .y. In mode 9, selecting checkbox 3 maps x to X_AXIS; otherwise
     * the two axes are swapped. Mode 11 uses label 1 and plots the parent length on X.
     */
    @Override
    public Property getParameters(Property parameters) {
        parameters  = super.getParameters(parameters);
        String data, locationKey = "location."+AssociationLocationValue.LABELS[2];
        switch (getMode()) {
            case 9:
                data = "PARENT." + locationKey;
                if(checkboxes[3].isSelected()) {
                    parameters.set("X_AXIS", data + ".x");
                    parameters.set("Y_AXIS", data + ".y");
                } else {
                    parameters.set("X_AXIS", data + ".y");
                    parameters.set("Y_AXIS", data + ".x");
                }
                break;
            case 10:
                data = "PARENT." + locationKey;
                parameters.set("Y_AXIS", data + ".x");
                break;
            case 11:
                locationKey = "location."+AssociationLocationValue.LABELS[1];
                data = "PARENT." + locationKey;
                parameters.set("X_AXIS", "PARENT.location.length");
                parameters.set("Y_AXIS", data + ".x");
                break;
        }
        
        return parameters;
    }
}
