/*
 * Holds one forecast reading (code, temperatures, cloud cover, humidity, rain, pressure and time),
 * either parsed from a JSON object or given field by field. The JSON constructor accepts both
 * tempC/tempF and temp_C/temp_F keys. An entry with no "time" value is labelled with the
 * current-time string and keeps the given date.
 */
package welvovex.widgets;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherEntry {
	public int code;

	public int tempC;

	public int tempF;

	public Date fullDate;

	public String timeString;

	public int cloudCover;
	
	public int humidity;

	public float rainfall;
	
	public int pressure;

	public WeatherEntry(Context context, JSONObject json, Date date)
			throws JSONException, ParseException {
		// isNull is also true for an absent key, so the underscore key is tried next; if both are
		// missing, getInt throws JSONException.
		if (json.isNull("tempC")) {
			tempC = json.getInt("temp_C");
		} else {
			tempC = json.getInt("tempC");
		}
		if (json.isNull("tempF")) {
			tempF = json.getInt("temp_F");
		} else {
			tempF = json.getInt("tempF");
		}
		cloudCover = json.getInt("cloudcover");
		humidity = json.getInt("humidity");
		rainfall = (float) json.getDouble("precipMM");
		pressure = json.getInt("pressure");
		code = json.getInt("weatherCode");

		if (!json.isNull("time")) {
			// pad the time to four digits (HHmm)
			String ts = json.getString("time");
			// Pads to HHmm, so "300" becomes "0300" and is shown as "03:00"; "0" becomes "0000".
			while (ts.length() < 4) {
				ts = "0" + ts;
			}
			SimpleDateFormat parser = new SimpleDateFormat("HHmm");
			Date thisTime = parser.parse(ts);
			thisTime.setDate(date.getDate());

			// A clone, so the caller's date stays unchanged; only hours and minutes are replaced
			// and the seconds come from date.
			this.fullDate = (Date) date.clone();
			this.fullDate.setHours(thisTime.getHours());
			this.fullDate.setMinutes(thisTime.getMinutes());

			SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
			timeString = timeFormatter.format(this.fullDate);
		} else {
			timeString = context.getString(R.string.current_time);
			// Shares the caller's Date object rather than copying it.
			fullDate = date;
		}
	}

	public WeatherEntry(int code, int tempC, int tempF, Date fullDate,
			String timeString, int cloudCover, int humidity, float rainFall, int pressure) {
		super();
		this.code = code;
		this.tempC = tempC;
		this.tempF = tempF;
		this.fullDate = fullDate;
		this.timeString = timeString;
		this.cloudCover = cloudCover;
		this.humidity = humidity;
		this.rainfall = rainFall;
		this.pressure = pressure;
	}
}
