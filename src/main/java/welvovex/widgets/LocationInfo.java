package welvovex.widgets;

/**
 * A data object that is intended to be placed within the Locations list.
 */
class LocationInfo implements Comparable<LocationInfo> {
	String location;
	String shortLocation;
	String url;
	float  timezone;
	
	public LocationInfo(String loc, String shortLoc, String link, float timezone){
		location = loc;
		shortLocation = shortLoc;
		url = link;
		this.timezone = timezone;
	}

	@Override
	public int compareTo(LocationInfo arg0) {
		// Sorts by the full location name, although toString shows only the short name.
		return location.compareTo(arg0.location);
	}
	
	@Override
	public String toString(){
		return shortLocation;
	}
	
}
