package iu.ducret.MicrobeJ;

import ij.plugin.filter.EDM;

/**
 * Euclidean distance map and its watershed, run on a processor without the plug-in dialog:
 * ImageJ's EDM does the work (toWatershed cuts the nonzero objects of an 8-bit mask in place).
 */
public class EDMSilent extends EDM {
}
