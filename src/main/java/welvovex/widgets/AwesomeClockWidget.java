package welvovex.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.SharedPreferences;

/**
 * The clock widget on the home screen.
 */
public class AwesomeClockWidget extends AppWidgetProvider {

	/**
	 * The short name of the clock's weather location, or its full name, or null when none is set.
	 */
	public static String getWeatherLocation(SharedPreferences prefs, int widgetId) {
		return prefs.getString("weather_short_location_" + widgetId, prefs.getString("weather_location_" + widgetId, null));
	}
}
