package iu.ducret.MicrobeJ;

/**
 * Told the line thickness picked in a ThicknessSwatch.
 */
public interface ThicknessListener {

    /**
     * Called with the thickness picked, once per pick.
     */
    public void handleThickness(double thickness);
}
