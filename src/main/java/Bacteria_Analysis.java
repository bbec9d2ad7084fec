import ij.plugin.PlugIn;

import iu.ducret.MicrobeJ.AnalysisWindow;
import iu.ducret.MicrobeJ.ListOfBacteria;
import iu.ducret.MicrobeJ.ListOfMaxima;

/**
 * Opens the main window, with the settings of the cells and of the spots; its Run button analyses
 * the current image.
 */
public class Bacteria_Analysis implements PlugIn {

	@Override public void run(String arg) {
		new AnalysisWindow(new ListOfBacteria(), new ListOfMaxima()).setVisible(true);
	}
}
