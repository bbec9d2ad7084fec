package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * One step of the threshold mask calculator (THRESHOLD_CALCULATOR_ACTIONS).
 */
public class ImMaskAction implements Serializable {
}
