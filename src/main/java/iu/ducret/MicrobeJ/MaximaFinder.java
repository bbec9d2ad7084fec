package iu.ducret.MicrobeJ;

import ij.plugin.filter.MaximumFinder;

/**
 * Finds the local maxima of an image and the watershed lines between them: ImageJ's
 * MaximumFinder does the work (getMaxima gives the points, findMaxima the output image).
 */
public class MaximaFinder extends MaximumFinder {
}
