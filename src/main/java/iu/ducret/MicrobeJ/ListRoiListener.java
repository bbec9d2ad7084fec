package iu.ducret.MicrobeJ;

/**
 * Callback for changes to a ListOfRoi.
 */
public interface ListRoiListener {

    public void listRoiChanged();

}
