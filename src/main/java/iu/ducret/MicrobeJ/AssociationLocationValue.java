/*
 * Wraps the relative position of an Association as named sub-values: cartesian, orthogonal,
 * normalized and cylindrical coordinates plus an index. It then resolves dotted keys against them.
 * The constructor fills the fixed array once, and get and get(String) read from it afterwards,
 * falling back to StringValue when there was no position.
 */
package iu.ducret.MicrobeJ;

import java.io.Serializable;

/**
 * Class representing an association location value
 */
public class AssociationLocationValue extends StringValue implements Serializable {
	public final AbstractValue[] coord;
	public final float width, length;

	/**
	 * coord stays filled with nulls and width and length are NaN when no relative position exists;
	 * the value then reads as the empty text.
	 */
	public AssociationLocationValue(Association a){
		RelativePosition pos = a.getRelativePosition();
		coord = new AbstractValue[5];
		if(pos != null){
			coord[0] = new CoordinateValue(pos.cart.x, pos.cart.y);
			coord[1] = new CoordinateValue(pos.rel.x, pos.rel.y, pos.rel.z);
			coord[2] = new CoordinateValue(pos.norm.x, pos.norm.y, pos.norm.z);
			coord[3] = new PolarCoordinateValue(pos.a, pos.r, pos.p, pos.b, pos.l, pos.t);
			coord[4] = new IndexValue(pos.index, pos.indexTotal);
			// Each part gets the long label that has the same index in LABELS.
			for(int i = 0; i < coord.length; i++) coord[i].setName(LABELS[i]);
			length = pos.length;
			width = pos.width;
		}
		else{
			length = width = Float.NaN;
		}
	}
	
	@Override public Object get() {
		return coord[0] != null ? coord[0].get() : super.get();
	}
			
	@Override public Object get(String s) {
		if(coord[0] != null){
			if("length".equals(s)) return length;
			else if("width".equals(s)) return width;
			else if("relative_position".equals(s)) return coord[2].get("x");
			// Only the first five labels are tried here, since length, width and relative_position
			// are answered above. For example, "cyl.r" misses "cylindrical" but matches "cyl", so
			// coord[3].get("r") is returned.
			for(int i = 0; i < coord.length; i++){
				if(s.startsWith(LABELS[i]) ||
					 s.startsWith(LABELS_SHORT[i])){
					if(s.contains(".")){
						int index = s.indexOf(".");
						return coord[i].get(s.substring(index+1));
					}
					else{
						return coord[i];
					}
				}
			}
		}
		return super.get(s);
	}
	
	@Override public String[] getLabels() {
		return LABELS;
	}
	
	public final static String[] LABELS = {
		"cartesian", "orthogonal", "normalized", "cylindrical", "index", "length", "width", "relative_position"
	};
	
	public final static String[] LABELS_SHORT = {
		"cart", "orth", "norm", "cyl", "index"
	};
	
}
