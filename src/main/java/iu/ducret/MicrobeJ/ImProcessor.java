package iu.ducret.MicrobeJ;

import ij.ImagePlus;
import ij.process.ImageProcessor;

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
}
