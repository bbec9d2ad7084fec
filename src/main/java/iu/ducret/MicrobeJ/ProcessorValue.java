package iu.ducret.MicrobeJ;

import ij.process.ImageProcessor;

/**
 * A number with the images that go with it, laid out in rows (one per profile line) of equal
 * length; empty slots are null.
 */
public class ProcessorValue extends Value {

    private final transient ImProcessor[] processors;
    public final int rows;

    public ProcessorValue(double value, ImProcessor[] processors, int rows) {
        super(value);
        this.processors = processors;
        this.rows = rows;
    }

    public ImageProcessor getProcessor(int i) {
        return processors[i] != null ? processors[i].getProcessor() : null;
    }
}
