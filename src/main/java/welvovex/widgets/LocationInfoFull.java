package welvovex.widgets;

/**
 * A data object that is intended to be placed within the locations list, this is the full
 * string version.  This is used to display the full location string.
 * 
 * @see LocationInfo
 */
public class LocationInfoFull extends LocationInfo {

	public LocationInfoFull(String loc, String shortLoc, String link,
			float timezone) {
		super(loc, shortLoc, link, timezone);
	}

	@Override
	public String toString(){
		// Sort order and fields match LocationInfo. Only the displayed text changes to the full
		// name.
		return location;
	}
}
