package iu.ducret.MicrobeJ;

import ij.process.ImageProcessor;

/**
 * The channels of one position of an image, with the background statistics of each, against
 * which particle signals are measured.
 */
public class ImSignal {

    private final ImPlus imPlus;
    private final ImageProcessor[] channels;
    private final Statistics[] background;

    /**
     * The background of each channel is found with the given ImageJ threshold method.
     */
    public ImSignal(ImPlus imPlus, int position, boolean darkBackground, String method) {
        this.imPlus = imPlus;
        // One processor per channel at the given position; each channel's background is measured
        // once here, and measurements reuse it.
        channels = new ImageProcessor[imPlus.nbChannel];
        background = new Statistics[channels.length];
        for (int c = 0; c < channels.length; c++) {
            channels[c] = imPlus.getProcessorP(c, position);
            background[c] = ImStatistics.getBackgroundStatistics(channels[c], darkBackground, method);
        }
    }

    /**
     * This is the array itself, not a copy, so writes through it change this signal.
     */
    public ImageProcessor[] getChannels() {
        return channels;
    }

    public Statistics getBackgroundStatistics(int c) {
        return background[c];
    }

    public ImPlus getImPlus() {
        return imPlus;
    }
}
