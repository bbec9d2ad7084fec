package iu.ducret.MicrobeJ;

/**
 * A number with the images that go with it, laid out in rows (one per profile line) of equal
 * length; empty slots are null.
 */
public class ProcessorValue extends Value {

    private final transient ImProcessor[] processors;

    public ProcessorValue(double value, ImProcessor[] processors, int rows) {
        super(value);
        this.processors = processors;
    }
}
