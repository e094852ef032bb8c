/*
 * Parses a JSON weather response holding current conditions and per-day hourly forecasts, and
 * stores it for one location as a flat, indexed list in shared preferences. onComplete gathers the
 * current entry and every hourly entry into one list, writes sunrise and sunset for the first day,
 * and writes each entry's fields under keys built from the location, type and index. It then
 * records when to refresh next, commits, and broadcasts. All writes go through one editor that is
 * committed at the end, and a parse failure reschedules the update instead.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwentyFourHourWeatherListener extends WeatherRequestListener {

	SimpleDateFormat shortDateParser = new SimpleDateFormat("yyyy-MM-dd");
	// The feed writes sunrise and sunset with English AM and PM, whatever the device language.
	SimpleDateFormat astronomyParser = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
	SimpleDateFormat fullDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public TwentyFourHourWeatherListener(Context context, SharedPreferences prefs) {
		super(context, prefs);
		// The inherited type field becomes part of every per-entry key written below.
		type = "24hour";
	}

	@Override
	public void onComplete(String response, Object state) {
		String location = (String) state;
		try {
			JSONObject result = new JSONObject(response);
			JSONObject dataObj = result.getJSONObject("data");
			JSONArray currentArr = dataObj.getJSONArray("current_condition");
			JSONArray weatherArr = dataObj.getJSONArray("weather");

			JSONObject current = (JSONObject) currentArr.get(0);

			ArrayList<WeatherEntry> weatherList = new ArrayList<WeatherEntry>();

			// Index 0 is always the current conditions, stamped with the fetch time; the hourly
			// entries follow, day by day, in feed order.
			WeatherEntry weatherEntry = new WeatherEntry(context, current, new Date());
			weatherList.add(weatherEntry);

			SharedPreferences.Editor editor = prefs.edit();

			Date nowDate = new Date();
			int today = nowDate.getDay();

			int len = weatherArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject o = (JSONObject) weatherArr.get(i);
				Date thisDate = shortDateParser.parse(o.getString("date"));
				JSONObject astronomyObj = (JSONObject) o.getJSONArray("astronomy").get(0);

				// Only the first day's astronomy is stored, since the sunrise and sunset keys
				// carry no day index.
				if (i == 0) {
					String sunrise = astronomyObj.getString("sunrise");
					String sunset = astronomyObj.getString("sunset");
					writeSunriseAndSetTimes(thisDate, location, sunrise, sunset, editor, i);
				}

				JSONArray hoursArray = o.getJSONArray("hourly");
				int hoursArrayLen = hoursArray.length();

				for (int j = 0; j < hoursArrayLen; j++) {
					JSONObject hoursObj = (JSONObject) hoursArray.get(j);
					WeatherEntry weatherEntry1 = new WeatherEntry(context, hoursObj, thisDate);
					weatherList.add(weatherEntry1);
				}
			}

			int i = 0;
			for (WeatherEntry w : weatherList) {
				editor.putInt(location + type + "_weather_" + i + "_code", w.code);
				editor.putInt(location + type + "_weather_" + i + "_tempC", w.tempC);
				editor.putInt(location + type + "_weather_" + i + "_tempF", w.tempF);
				editor.putInt(location + type + "_weather_" + i + "_cloudCover", w.cloudCover);
				editor.putInt(location + type + "_weather_" + i + "_humidity", w.humidity);
				editor.putFloat(location + type + "_weather_" + i + "_rainfall", w.rainfall);
				editor.putInt(location + type + "_weather_" + i + "_pressure", w.pressure);
				editor.putString(location + type + "_weather_" + i + "_time", w.timeString);
				// getDay returns the day of the week, so this flag compares the weekday numbers of
				// the entry and of the fetch time.
				if (w.fullDate.getDay() == today) {
					editor.putBoolean(location + type + "_weather_" + i + "_sameascurrentday", true);
				} else {
					editor.putBoolean(location + type + "_weather_" + i + "_sameascurrentday", false);
				}
				i++;
			}

			if (!weatherList.isEmpty()) {
				editor.putBoolean(location + type + "_weather_success", true);
			}

			Calendar now = Calendar.getInstance();
			// The next refresh is set four hours after now, so a fetch at 13:00 gives 17:00.
			now.add(Calendar.HOUR, 4);
			String nextTime = fullDateParser.format(now.getTime());
			String lastCurrentTime = fullDateParser.format(nowDate);
			editor.putString(type + "_weather_next_time_" + location, nextTime);
			editor.putString(type + "_weather_last_current_time_" + location, lastCurrentTime);

			editor.putString("current_weather_last_current_time_" + location, lastCurrentTime);

			editor.commit();

			sendCompleteBroadcasts(context);

		} catch (JSONException |NullPointerException| ParseException e) {
			// This runs before commit, so none of the edits made above are saved.
			rescheduleUpdate(location);
		}
	}

	private void writeSunriseAndSetTimes(Date thisDate, String location, String sunrise, String sunset,
			SharedPreferences.Editor editor, int day) throws ParseException {
		// The parser yields times on the epoch day, so the date fields are copied from the
		// forecast day below.
		Date sunriseTime = astronomyParser.parse(sunrise);
		Date sunsetTime = astronomyParser.parse(sunset);

		sunriseTime.setDate(thisDate.getDate());
		sunriseTime.setMonth(thisDate.getMonth());
		sunriseTime.setYear(thisDate.getYear());
		sunsetTime.setDate(thisDate.getDate());
		sunsetTime.setMonth(thisDate.getMonth());
		sunsetTime.setYear(thisDate.getYear());

		// A sunrise that falls before the forecast day's own timestamp is moved one day ahead.
		if (thisDate.after(sunriseTime)) {
			Calendar c = Calendar.getInstance();
			c.setTime(sunriseTime);
			c.add(Calendar.DATE, 1);
			sunriseTime = c.getTime();
		}

		fullDateParser.format(sunriseTime);
		fullDateParser.format(sunsetTime);

		// Times are stored as fractional hours: 06:45 AM gives 6 + 45/60 = 6.75, and 07:30 PM
		// gives 19.5.
		float sunriseFloat = sunriseTime.getHours() + (sunriseTime.getMinutes() / 60.0f);
		float sunsetFloat = sunsetTime.getHours() + (sunsetTime.getMinutes() / 60.0f);
		editor.putFloat(location + "_weather_sunrise", sunriseFloat);
		editor.putFloat(location + "_weather_sunset", sunsetFloat);

	}

}
