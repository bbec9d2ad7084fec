package iu.ducret.MicrobeJ;

/**
 * Cells in a chain, detected as one outline; setChain gives the cells.
 */
public class Chain extends Bacteria {

    public Chain(int mode, String name, Contour c, Parameter parameter) {
        super(mode, name, c, parameter);
    }

    @Override
    public String getTitle() {
        // The title for a chain, in place of the one Bacteria gives.
        return "Chain";
    }
}
