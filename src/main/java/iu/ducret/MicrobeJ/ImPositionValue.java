package iu.ducret.MicrobeJ;

/**
 * A position in a stack, with its slice, frame and channel as entries.
 */
public class ImPositionValue extends IntegerValue {

    /**
     * Slice, frame and channel are added as entries by the setters below.
     */
    public ImPositionValue(int position) {
        super(position);
    }

    public void setSlice(int slice) {
        set("slice", slice);
    }

    public void setFrame(int frame) {
        set("frame", frame);
    }

    public void setChannel(int channel) {
        set("channel", channel);
    }
}
