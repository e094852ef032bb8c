/*
 * Reads and writes per-widget settings in SharedPreferences: colours, highlight flags, search
 * type, skin names, unit choices and the items placed in each widget's rows. Helpers taking a
 * Context open the named preference file themselves, while those taking a SharedPreferences or
 * Editor use whatever the caller passes. Colours are stored as hex text without the leading '#',
 * which the loaders add before Color.parseColor; string resources supply the default when no value
 * is stored. loadWidgetPositions rebuilds WidgetInfo entries row by row. For app shortcuts it
 * first calls refreshApplicationIcon, so the icon id it reads back is the current one.
 */
package welvovex.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import java.util.ArrayList;

class WidgetHelper {

	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
	/**
	 * Per-widget keys are this prefix followed by the widget id, e.g. widget 12 stores its off
	 * colour under "offcolour_12".
	 */
	private static final String OFFCOLOUR_PREFIX_KEY = "offcolour_";
	private static final String ONCOLOUR_PREFIX_KEY = "oncolour_";

	/**
	 * Returns the stored on colour as a packed int; Color.parseColor throws
	 * IllegalArgumentException if the stored or default text is not a valid colour.
	 */
	static int loadWidgetOnColourPref(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String prefix = prefs.getString(ONCOLOUR_PREFIX_KEY + widgetId, null);
		if (prefix != null) {
			return Color.parseColor("#" + prefix);
		} else {
			return Color.parseColor("#" + context.getString(R.string.defaultOnColour));
		}
	}	

	/**
	 * Same lookup as the on colour, using the off-colour key and the off-colour default resource.
	 */
	static int loadWidgetOffColourPref(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String prefix = prefs.getString(OFFCOLOUR_PREFIX_KEY + widgetId, null);
		if (prefix != null) {
			return Color.parseColor("#" + prefix);
		} else {
			return Color.parseColor("#" + context.getString(R.string.defaultOffColour));
		}
	}	

	/**
	 * Defaults to true when nothing has been saved.
	 */
	static boolean loadHighlightOnPref(SharedPreferences prefs) {
		return prefs.getBoolean("highlighton",true);
	}	

	static void saveHighlightOnPref(SharedPreferences prefs, boolean highlightOn) {
		prefs.edit().putBoolean("highlighton", highlightOn).commit();
	}	

	/**
	 * The key puts the id first, e.g. widget 4 reads "4_highlightOn"; an absent key gives true.
	 */
	static boolean loadWidgetHighlightOnPref(SharedPreferences prefs, int widgetId) {
		return prefs.getBoolean((widgetId + "_highlightOn"), true);
	}	

	/**
	 * Commits synchronously through the caller's editor, so any other edits pending on that editor
	 * are written too.
	 */
	public static void saveSearchTypePref(SharedPreferences.Editor prefs, int mpos) {
		prefs.putInt("searchType",mpos);
		prefs.commit();
	}

	public static int loadSearchTypePref(SharedPreferences prefs) {
		return prefs.getInt("searchType",0);
	}

	/**
	 * Looks up the skin by the name saved under "Widget_<id>_skinName"; when nothing is saved, the
	 * empty string is passed to findSkin.
	 */
	public static Skin getSkin(SkinManager skinManager, SharedPreferences prefs, int mAppWidgetId) {
		Skin s = skinManager.findSkin(getSkinName(prefs, mAppWidgetId));
		return s;
	}	
	protected static String getSkinName(SharedPreferences prefs, int mAppWidgetId) {
		String skinName = prefs.getString("Widget_" + mAppWidgetId + "_skinName", "");
		return skinName;
	}

	/**
	 * Same as above, but the name comes from the typed key built by the three-argument
	 * getSkinName.
	 */
	public static Skin getSkin(SkinManager skinManager, SharedPreferences prefs, int mAppWidgetId, String type) {
		Skin s = skinManager.findSkin(getSkinName(prefs, mAppWidgetId,type));
		return s;
	}	

	/**
	 * Stored under a fixed key rather than per widget, so the last value saved from any widget
	 * wins.
	 */
	public static void saveDefaultWindUnits(Context context, boolean areWindUnitsMph) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putBoolean("LAST_WIND_UNITS_MPH", areWindUnitsMph);
		prefs.commit();
	}

	public static void saveDefaultTempUnits(Context context, boolean areWindUnitsC) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putBoolean("LAST_TEMP_UNITS_C", areWindUnitsC);
		prefs.commit();
	}

	/**
	 * Uses the same typed key as getSkin but resolves the name through findWeatherSkin instead.
	 */
	public static Skin getWeatherSkin(SkinManager skinManager, SharedPreferences prefs, int mAppWidgetId, String widgetType) {
		Skin s = skinManager.findWeatherSkin(getSkinName(prefs, mAppWidgetId, widgetType));
		return s;
	}	

	/**
	 * The type is appended directly to the key, so widget 5 with type "X" reads
	 * "Widget_5_skinNameX".
	 */
	protected static String getSkinName(SharedPreferences prefs, int mAppWidgetId, String widgetType) {
		String skinName = prefs.getString("Widget_" + mAppWidgetId + "_skinName" + widgetType, "");
		return skinName;
	}
	
	static void saveWidgetTextColourPref(Context context, int mAppWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString("WidgetTextColour_" + mAppWidgetId, text);
		prefs.commit();
	}	
	
	/**
	 * Expects hex without '#', because loadWidgetOnColourPref prepends one before parsing.
	 */
	static void saveWidgetColourOnPref(Context context, int widgetId, String colourStr) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(ONCOLOUR_PREFIX_KEY+widgetId, colourStr);
		prefs.commit();
	}	
	
	static void saveWidgetColourOffPref(Context context, int widgetId, String colourStr) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(OFFCOLOUR_PREFIX_KEY+widgetId, colourStr);
		prefs.commit();
	}	
	
	/**
	 * Read back by getBackgroundColour under the same "background_colour_<id>" key.
	 */
	static void saveWidgetColourBackgroundPref(Context context, int widgetId, String colourStr) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString("background_colour_" + widgetId, colourStr);
		prefs.commit();
	}

	
	/**
	 * Rows are read in order from index 0, and the loop stops at the first row with no stored
	 * type, so a gap ends the list even if later rows are set. The result has at most numOfRows
	 * entries, each enabled.
	 */
	public static ArrayList<WidgetInfo> loadWidgetPositions(Context context, int numOfRows, int widgetId) {
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

		ArrayList<WidgetInfo> result = new ArrayList<WidgetInfo>();
		for (int i = 0; i < numOfRows; i++) {
			
			// The row type key is "<widgetId>_<row>", e.g. widget 7 row 2 reads "7_2".
			String type = prefs.getString(widgetId + "_" + i, "");
			if (type.equals("")) {
				break;
			}
			Object o = null;
			if (type.equals("APPSHORTCUT")) {
				ActivityInfo ai = new ActivityInfo();
				
				ai.name = prefs.getString(widgetId + "_" + i + "_activity", "");
				ai.packageName = prefs.getString(widgetId + "_" + i + "_package", "");

				// Must run before the icon is read below, because it overwrites the stored icon id
				// with the one the package manager reports now. If the activity can't be found,
				// the previously stored id, or 0, is used.
				refreshApplicationIcon(context, widgetId, prefs, i, ai.packageName, ai.name);
				
				ai.icon = prefs.getInt(widgetId + "_" + i + "_icon", 0);

				o = ai;					
			} else if (type.equals("SETTINGSSHORTCUT")) {
				String action = prefs.getString(widgetId + "_" + i + "_action", "");
				String gt = prefs.getString(widgetId + "_" + i + "_graphictype", "");
				SettingsConfig sc = new SettingsConfig(action,gt);
				o = sc;
			} else if (type.equals("WEATHER")) {
				// This key has no separator after the widget id: widget 7 row 2 reads
				// "7weather_widget_type_2", giving -1 when absent.
				int weatherWidgetType = prefs.getInt(widgetId + "weather_widget_type_" + i, -1);
				o = new WeatherConfig(weatherWidgetType);
			} 
			
			// Types other than the three above keep a null data object.
			WidgetInfo wi = new WidgetInfo("LoadedWidget_" + i, type, true, o);
			result.add(wi);
		}
		return result;
	}

	/**
	 * Writes the activity's icon resource id into prefs under "<widgetId>_<row>_icon". A missing
	 * package or activity only prints the exception and leaves the stored value unchanged.
	 */
	public static void refreshApplicationIcon(Context context, int widgetId, SharedPreferences prefs, int widgetIndex,
			String packageName, String activityClassName 
			) {
		PackageManager pkgMgr = context.getPackageManager();
		ActivityInfo ai;
		try {
			ai = pkgMgr.getActivityInfo(new ComponentName(packageName,activityClassName), 0);
			SharedPreferences.Editor ed = prefs.edit();
			// Fall back to the application icon when the activity has none of its own
			if (ai.icon != 0) {
				ed.putInt(widgetId + "_" + widgetIndex + "_icon", ai.icon);					
			} else {
				ed.putInt(widgetId + "_" + widgetIndex + "_icon", ai.applicationInfo.icon);					
			}
			ed.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the other colour loaders, this one reads from the caller's preferences rather than
	 * opening the file itself.
	 */
	protected static int getBackgroundColour(Context context, SharedPreferences prefs, int mAppWidgetId) {
		String prefix = prefs.getString("background_colour_" + mAppWidgetId, null);
		if (prefix != null) {
			return Color.parseColor("#" + prefix);
		} else {
			return Color.parseColor("#" + context.getString(R.string.defaultBackgroundColour));
		}
	}	

	/**
	 * Maps the skin name saved under key id to its index among the manager's skins; the result is
	 * 0 when nothing is saved or findSkinIndex returns -1.
	 */
	public static int getLastSkinIndexForCombo(Context context, String id, 
			SkinManager skinManager) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

		String lastSavedSkin = prefs.getString(id, "NotFound");
		int savedIndex = 0;
		if (!lastSavedSkin.equals("NotFound")) {
			savedIndex = skinManager.findSkinIndex(lastSavedSkin);
			if (savedIndex == -1) {
				savedIndex = 0;
			}
		}			
		return savedIndex;
	}

	/**
	 * Searches the given list by skinName instead, so the index refers to that list; the first
	 * match wins, and 0 is returned if none matches.
	 */
	public static int getLastSkinIndexForCombo(Context context, String id, SkinManager skinManager, ArrayList<Skin> skinsToSearch) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

		String lastSavedSkin = prefs.getString(id, "NotFound");
		int savedIndex = 0;
		if (!lastSavedSkin.equals("NotFound")) {
			int currentIndex = 0;
			
			for (Skin s : skinsToSearch) {
				if (s.skinName.equals(lastSavedSkin)) {
					savedIndex = currentIndex;
					break;
				}
				currentIndex++;
			}
		}			
		return savedIndex;
	}

}
