package welvovex.widgets;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A manager for {@link LocationInfo} objects.  This class keeps the
 * stored locations and saves them to the preferences.
 */
class LocationManager {
	
	/**
	 * The array list of all the locations.
	 * 
	 * @see ArrayList
	 */
	private ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();
	
	/**
	 * Load the locations from the preferences.
	 * 
	 * @param prefs containing all of the previous locations.
	 */
	public LocationManager(SharedPreferences prefs){
		loadLocations(prefs);
	}


	/**
	 * Get the locations array list.
	 * 
	 * @return the array list of locations.
	 */
	public ArrayList<LocationInfo> getLocations() {
		// Returns the live list, so changes made through it are what save writes.
		return locations;
	}
	
	/**
	 * Reload all of the locations from the preferences.
	 * 
	 * @param prefs containing the locations.
	 */
	public void reloadLocations(SharedPreferences prefs){
		locations.clear();
		loadLocations(prefs);
	}

	
	private void loadLocations(SharedPreferences prefs){
		int i = 0;
		// Reads consecutive indexes from 0 and stops at the first missing location_ key, so a gap
		// hides every later entry. Missing fields default to empty strings and a zero offset.
		while(true) {
			String loc = prefs.getString("location_" + i, null);
			if (loc == null) {
				break;
			} else {
				String shortLoc = prefs.getString("shortLocation_" + i, "");
				String url = prefs.getString("locationUrl_" + i, "");
				float offset = prefs.getFloat("locationTimeOffset_" + i, 0.0f);
				locations.add(new LocationInfo(loc, shortLoc, url, offset));
			}
			i++;
		}
		
		// Then sort the list.
		Collections.sort(locations);
	}


	/**
	 * Add a new {@link LocationInfo} to the array list.  This object will
	 * be checked against all of the objects currently in the array list, if not
	 * present it will be added, otherwise ignored.
	 *
	 * @param location to add.
	 */
	public void addLocation(LocationInfo location){
		// Duplicates are judged by URL, not by name. The list is re-sorted even when nothing is
		// added.
		if (getIndex(location)==-1){
			locations.add(location);	
		}
		Collections.sort(locations);
	}
	
	/**
	 * Save all of the locations within the objects {@link SharedPreferences}.
	 * 
	 * @param prefs the preferences to save the information to.
	 */
	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		
		// Indexes follow the current sorted order, so an entry's stored index can change after an
		// add.
		int i = 0;
		for (LocationInfo l : locations){
			editor.putString("location_" + i, l.location);
			editor.putString("shortLocation_" + i, l.shortLocation);
			editor.putString("locationUrl_" + i, l.url);
			editor.putFloat("locationTimeOffset_" + i, l.timezone);
			i++;
		}
		// Loading stops at the first missing index, so clearing this one keeps a removed entry
		// from coming back.
		editor.remove("location_" + i);
		
		// commit writes synchronously and returns whether the write succeeded.
		editor.commit();
	}
	
	/**
	 * Get the index of the {@link LocationInfo} object.  This method will
	 * use the URL to identify the object within the array list.
	 * 
	 * @param location the object to identify.
	 * @return the index position of the object, or -1 if not found.
	 */
	public int getIndex(LocationInfo location){
		int i = 0;
		for (LocationInfo l : locations){
			// Returns the first entry whose URL matches.
			if (l.url.equals(location.url)){
				return i;
			}
			i++;
		}
		return -1;
	}
	

	/**
	 * Get the index of the location with the given name.
	 * 
	 * @param name the location name to get the index for.
	 * 
	 * @return the position of the object in the array list, or -1 if not found.
	 */
	public int getIndex(String name){
		int i = 0;
		for (LocationInfo l : locations){
			if (l.location.equals(name)){
				return i;
			}
			i++;
		}
		return -1;
	}

	
	/**
	 * Get the short name of the location.  This is everything before the
	 * last occurrence of a comma, if one exists.
	 * 
	 * @param location to trim.
	 * 
	 * @return the part of the string before the comma.
	 */
	public static String getShortName(String location){
		
		// Only the last comma counts. "Paris, Ile-de-France, France" becomes "Paris,
		// Ile-de-France".
		int index = location.lastIndexOf(',');
		if (index > -1){
			return location.substring(0, index);
		} else {
			return location;
		}
	}

}
