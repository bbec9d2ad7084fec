/*
 * Takes the active image's processor, switches it to bilinear interpolation, and shows what
 * ImProcessor.resize returns for factor 2.
 */
import ij.WindowManager;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import iu.ducret.MicrobeJ.ImProcessor;

public class Debug_ImProcessor implements PlugIn{

	@Override public void run(String arg) {
		ImageProcessor ip = WindowManager.getCurrentImage().getProcessor();
		ip.setInterpolationMethod(ImageProcessor.BILINEAR);
		ImProcessor.show("a>", ImProcessor.resize(ip, 2));
	}
}
