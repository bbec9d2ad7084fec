import ij.plugin.PlugIn;

import iu.ducret.MicrobeJ.AnalysisWindow;
import iu.ducret.MicrobeJ.ListOfBacteria;
import iu.ducret.MicrobeJ.ListOfFilament;
import iu.ducret.MicrobeJ.ListOfMaxima;

/**
 * Opens the main window, with the settings of the cells, of the spots and of the filaments; its
 * Run button analyses the current image.
 */
public class Bacteria_Analysis implements PlugIn {

	@Override public void run(String arg) {
		// Each call builds new lists and a new window, so nothing is kept from one call to the
		// next.
		new AnalysisWindow(new ListOfBacteria(), new ListOfMaxima(), new ListOfFilament()).setVisible(true);
	}
}
