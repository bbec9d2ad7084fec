package iu.ducret.MicrobeJ;

import javax.swing.ImageIcon;

/**
 * A parameter panel with a test button: while a test runs the button shows the stop icon, and
 * the icon it had is kept aside to be put back.
 */
public abstract class ParticlePanel extends ParameterPanel {

    /**
     * Loaded once per panel when it is created, not at each test.
     */
    protected final ImageIcon stopIcon = MJ.getIcon("stop_mini");
    /**
     * Null until setTempIcon is called. It holds the icon to put back once a test stops.
     */
    private ImageIcon tempIcon;

    public ParticlePanel(ParentPanel parent, boolean on) {
        super(parent, on);
    }

    public ImageIcon getTempIcon() {
        return tempIcon;
    }

    public void setTempIcon(ImageIcon icon) {
        tempIcon = icon;
    }
}
