package iu.ducret.MicrobeJ;

/**
 * The rank of a spot among the spots of its cell (1 to total), read as the index itself and
 * "total".
 */
public class IndexValue extends IntegerValue {

	/**
	 * The index is the value itself; the total is held as an entry.
	 */
	public IndexValue(int index, int total) {
		super(index);
		set("total", total);
	}
}
