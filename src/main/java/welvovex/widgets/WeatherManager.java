/*
 * Decides for each location whether to request a new forecast, using timestamps kept in
 * SharedPreferences. Both methods follow the same steps with their own key prefix and request
 * parameters. They read the stored next-time value and request when it is missing or already
 * passed. Otherwise they check that the stored last-current time is not ahead of the device clock.
 * Requests go through Utils.asyncOpenUrl with a listener for the reply; this class itself writes
 * the timestamps only in the clock-reset branch.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class WeatherManager {
	private static final String BASE_WEATHER_URL = "http://free.worldweatheronline.com/feed/weather.ashx";
	private static final String BASE_24_WEATHER_URL = "http://www.worldweatheronline.com/feed/premium-weather-v2.ashx";

	public static void fetch5DayWeather(Context context,
			SharedPreferences prefs, String weatherLocation) {
		boolean shouldGetWeather;
		// Stored times must match this pattern, the same one the adapter parses for its
		// last-update text.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nextTime = prefs.getString("daily_weather_next_time_"
				+ weatherLocation, null);
		try {

			// No stored next time, for example on first use of a location, means fetch now.
			if (nextTime != null) {
				Date timeToRun = parser.parse(nextTime);
				Date now = new Date();
				// after is strict, so a next time equal to now does not fetch yet.
				shouldGetWeather = now.after(timeToRun);
			} else {
				shouldGetWeather = true;
			}

			if (shouldGetWeather) {
				Bundle parameters = new Bundle();
				parameters.putString("q", weatherLocation);
				parameters.putString("format", "json");
				// Five days for the daily feed; the hourly method asks for two.
				parameters.putString("num_of_days", "5");
				parameters.putString("key", "YOUR_FREE_API_KEY");
				Utils.asyncOpenUrl(BASE_WEATHER_URL, parameters,
						new DailyWeatherRequestListener(context, prefs),
						weatherLocation, 2 * 60 * 1000);
			} else {
				String lastCurrentDateString = prefs.getString(
						"daily_weather_last_current_time_" + weatherLocation,
						"");
				if (lastCurrentDateString.length() != 0) {
					Date lastTime = parser.parse(lastCurrentDateString);
					Date now = new Date();
					if (now.before(lastTime)) { // device's clock was set back
						SharedPreferences.Editor editor = prefs.edit();
						// Setting both keys to now means any later call fetches, and the
						// last-update text shows the reset time.
						String nowString = parser.format(now);
						editor.putString("daily_weather_next_time_"
								+ weatherLocation, nowString);
						editor.putString("daily_weather_last_current_time_"
								+ weatherLocation, nowString);
						editor.commit();
					}
				}
			}
		} catch (ParseException e) {
			// An unparsable stored time ends the method here without a request.
			e.printStackTrace();
		}
	}

	public static void fetch24HourWeather(Context context,
			SharedPreferences prefs, String weatherLocation) {
		boolean shouldGetWeather;
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nextTime = prefs.getString("24hour_weather_next_time_"
				+ weatherLocation, null);
		try {

			// Same throttle as the daily method, but on the 24hour_ keys.
			if (nextTime != null) {
				Date timeToRun = parser.parse(nextTime);
				Date now = new Date();
				shouldGetWeather = now.after(timeToRun);
			} else {
				shouldGetWeather = true;
			}

			if (shouldGetWeather) {

				Bundle parameters = new Bundle();
				parameters.putString("q", weatherLocation);
				parameters.putString("format", "json");
				parameters.putString("num_of_days", "2");
				parameters.putString("feedkey", "YOUR_PREMIUM_FEED_KEY");
				parameters.putString("key", "YOUR_PREMIUM_API_KEY");
				Utils.asyncOpenUrl(BASE_24_WEATHER_URL, parameters,
						new TwentyFourHourWeatherListener(context, prefs),
						weatherLocation, 2 * 60 * 1000);
			} else {
				String lastCurrentDateString = prefs.getString(
						"24hour_weather_last_current_time_" + weatherLocation,
						"");
				if (lastCurrentDateString.length() != 0) {
					Date lastTime = parser.parse(lastCurrentDateString);
					Date now = new Date();
					if (now.before(lastTime)) { // device's clock was set back
						SharedPreferences.Editor editor = prefs.edit();
						String nowString = parser.format(now);
						// Same reset as the daily method, applied to the hourly keys.
						editor.putString("24hour_weather_next_time_"
								+ weatherLocation, nowString);
						editor.putString("24hour_weather_last_current_time_"
								+ weatherLocation, nowString);
						editor.commit();
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
