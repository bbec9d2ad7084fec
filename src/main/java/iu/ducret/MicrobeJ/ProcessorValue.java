package iu.ducret.MicrobeJ;

import ij.process.ImageProcessor;

/**
 * A number with the images that go with it, laid out in rows (one per profile line) of equal
 * length; empty slots are null.
 */
public class ProcessorValue extends Value {

    private final transient ImProcessor[] processors;

    /**
     * rows is not stored. The row layout lives only in how the caller filled processors.
     */
    public ProcessorValue(double value, ImProcessor[] processors, int rows) {
        super(value);
        this.processors = processors;
    }

    /**
     * The images, slot by slot (null where a slot is empty).
     */
    public ImageProcessor[] getProcessors() {
        ImageProcessor[] ip = new ImageProcessor[processors.length];
        // Each call builds a new array. Empty slots stay null instead of being skipped, so index i
        // still names slot i.
        for (int i = 0; i < ip.length; i++) {
            ip[i] = processors[i] != null ? processors[i].getProcessor() : null;
        }
        return ip;
    }
}
