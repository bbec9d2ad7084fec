/*
 * Holds a name plus up to three optional association sub-values (location, distance,
 * localization). It routes each dotted key to one of them by its leading word and falls back to
 * NameValue for anything else. Each setter renames its sub-value to the key it is stored under;
 * passing null switches that part off.
 */
package iu.ducret.MicrobeJ;

import java.util.HashSet;

/**
 * Class representing an association value
 */
public class AssociationValue extends NameValue {
	private AssociationLocationValue location;
	private AssociationDistanceValue distance;
	private AssociationLocalizationValue localization;

	public AssociationValue(String name){
		super(name);
	}			

	public void setLocation(AssociationLocationValue location){
		this.location = location;
		if(this.location != null) this.location.setName("location");
	}
	
	public void setDistance(AssociationDistanceValue distance){
		this.distance = distance;
		if(this.distance != null) this.distance.setName("distance");
	}
	
	public void setLocalization(AssociationLocalizationValue localization){
		this.localization = localization;
		if(this.localization != null) this.localization.setName("localization");
	}
	
	public boolean isLocationActive(){
		return this.location != null;
	}

	/**
	 * Only the text after the first dot is passed on, so "location.cylindrical.r" reaches
	 * location.get("cylindrical.r") and from there its cylindrical part. A prefix whose sub-value
	 * is null falls through to super.get.
	 */
	@Override public Object get(String s) {
		if(location != null && s.startsWith("location")){
			if(s.contains(".")){
				int index = s.indexOf(".");
				return location.get(s.substring(index+1));
			}
			else{
				return location;
			}
		}
		else if(distance != null && s.startsWith("distance")){
			if(s.contains(".")){
				int index = s.indexOf(".");
				return distance.get(s.substring(index+1));
			}
			else{
				return distance;
			}
		}
		else if (localization != null && s.startsWith("localization")){
			if(s.contains(".")){
				int index = s.indexOf(".");
				return localization.get(s.substring(index+1));
			}
			else{
				return localization;
			}
		}
		return super.get(s);
	}
	
	@Override public String[] getLabels(){
		// Because a HashSet is used, the returned labels come in no fixed order.
		HashSet<String> cat = new HashSet<String>();
		cat.add("name");
		cat.add("id");
		if(location != null) cat.add("location");
		if(distance != null) cat.add("distance");
		if(localization != null) cat.add("localization");
		return cat.toArray(new String[0]);
	}

}
