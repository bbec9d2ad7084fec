package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.process.AutoThresholder;
import ij.process.ImageProcessor;

import java.util.Arrays;

public class ImProcessor {

    /**
     * A copy factor times as wide and as high, resized with the interpolation set on ip.
     */
    public static ImageProcessor resize(ImageProcessor ip, int factor) {
        return ip.resize(ip.getWidth() * factor, ip.getHeight() * factor);
    }

    public static void show(String title, ImageProcessor ip) {
        new ImagePlus(title, ip).show();
    }

    /**
     * The methods of ImageJ's Auto Local Threshold, in its order, named "Local " + its method
     * name so that Mean and Otsu differ from the global methods of AutoThresholder.
     */
    public static final String[] AUTO_LOCAL_METHODS = {"Local Bernsen", "Local Contrast", "Local Mean", "Local Median",
        "Local MidGrey", "Local Niblack", "Local Otsu", "Local Phansalkar", "Local Sauvola"};

    /**
     * The index of an auto-local method in AUTO_LOCAL_METHODS, -1 for any other method.
     */
    public static int getAutoLocalIndex(String method) {
        return Arrays.asList(AUTO_LOCAL_METHODS).indexOf(method);
    }

    public static boolean isAutoLocal(String method) {
        return getAutoLocalIndex(method) >= 0;
    }

    /**
     * The AutoThresholder method to use for method: the method itself when it is one of
     * AutoThresholder's, else "Default".
     */
    public static String getDefaultMethod(String method) {
        return Arrays.asList(AutoThresholder.getMethods()).contains(method) ? method : "Default";
    }
}
