/*
 * Handles a finished daily weather request by parsing the JSON reply and writing its values to
 * SharedPreferences. Every key is prefixed with the location, which is passed in as the request
 * state. The current condition is stored first, as entry 0 of the location's "24hour" series. Each
 * forecast day i then goes under location_weather_i_*. All writes go through one editor that is
 * committed at the end, and only then are completion broadcasts sent. A parse failure instead
 * reschedules the update for that location.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DailyWeatherRequestListener extends WeatherRequestListener {

    public DailyWeatherRequestListener(Context context, SharedPreferences prefs) {
        super(context,prefs);
        this.type="daily";
    }

    /**
     * Expects the reply to hold data.weather and data.current_condition arrays, and either one
     * missing throws JSONException. Any exception caught below skips the commit, so none of this
     * call's edits are saved, including those made before the failure.
     */
    @Override
    public void onComplete(String response, Object state) {
        String location = (String) state;
        try {
            JSONObject jResult = new JSONObject(response);
            JSONObject jData = jResult.getJSONObject("data");
            JSONArray jWeather = jData.getJSONArray("weather");
            JSONArray jCurrent = jData.getJSONArray("current_condition");

            SharedPreferences.Editor sharedPrefsWriter = prefs.edit();
            // addCurrentCondition catches its own errors, so a bad current condition does not stop
            // the daily entries.
            addCurrentCondition(jCurrent,sharedPrefsWriter,location);

            int length = jWeather.length();

            for (int i=0;i<length;i++) {
                JSONObject jObject = (JSONObject) jWeather.get(i);

                String maxTempC = jObject.getString("tempMaxC");
                String minTempC = jObject.getString("tempMinC");
                String maxTempF = jObject.getString("tempMaxF");
                String minTempF = jObject.getString("tempMinF");
                String windSpeedKM = jObject.getString("windspeedKmph");
                String windDirection = jObject.getString("winddirection");
                String precipMM = jObject.getString("precipMM");
                int code = jObject.getInt("weatherCode");

                // For location "London" and day 0, the code is stored under
                // "London_weather_0_code".
                sharedPrefsWriter.putInt(location + "_weather_" + i + "_code", code);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_minc", minTempC);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_maxc", maxTempC);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_minf", minTempF);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_maxf", maxTempF);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_windspeedKM",windSpeedKM);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_winddirection",windDirection);
                sharedPrefsWriter.putString(location + "_weather_" + i + "_precipMM",precipMM);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date = df.parse(jObject.getString("date"));
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Pattern "E" gives the short day name in the default locale, such as "Mon".
                SimpleDateFormat dayFormat = new SimpleDateFormat("E");
                String day = dayFormat.format(c.getTime());

                sharedPrefsWriter.putString(location + "_weather_" + i + "_dayname", day);
                // The success flag is set inside the loop, so it is written only when the weather
                // array holds at least one day.
                sharedPrefsWriter.putBoolean(location + "_weather_success", true);
            }

            // The next update time is one hour after now, so a reply handled at 14:20:00 stores
            // 15:20:00 with the same date. Both keys start with the type set in the constructor,
            // "daily".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR,1);
            String nextTime = sdf.format(cal.getTime());
            Date dt = new Date();
            String lastCurrentTime = sdf.format(dt);
            sharedPrefsWriter.putString(type + "_weather_next_time_"+location,nextTime);
            sharedPrefsWriter.putString(type + "_weather_last_current_time_"+location,lastCurrentTime);
            sharedPrefsWriter.commit();

            sendCompleteBroadcasts(this.context);
        } catch (JSONException | NullPointerException | ParseException e) {
            rescheduleUpdate(location);
        }
    }

    /**
     * Only the first current_condition element is used, built into a WeatherEntry stamped with the
     * present time. An empty array or a parse error is printed and swallowed, and the editor then
     * gets no current values.
     */
    public void addCurrentCondition(JSONArray jCurrent,SharedPreferences.Editor sharedPrefsWriter,String location)
    {
        try {
            JSONObject jObject = (JSONObject) jCurrent.get(0);
            WeatherEntry current = new WeatherEntry(context, jObject, new Date());
            sharedPrefsWriter.putInt(location + "24hour" + "_weather_" + 0 + "_code", current.code);
            sharedPrefsWriter.putInt(location + "24hour" + "_weather_" + 0 + "_tempC", current.tempC);
            sharedPrefsWriter.putInt(location + "24hour" + "_weather_" + 0 + "_tempF", current.tempF);
            sharedPrefsWriter.putInt(location + "24hour" + "_weather_" + 0 + "_cloudCover", current.cloudCover);
            sharedPrefsWriter.putInt(location + "24hour" + "_weather_" + 0 + "_humidity", current.humidity);
            sharedPrefsWriter.putFloat(location + "24hour" + "_weather_" + 0 + "_rainfall", current.rainfall);
            sharedPrefsWriter.putInt(location + "24hour" + "_weather_" + 0 + "_pressure", current.pressure);
            sharedPrefsWriter.putString(location + "24hour" + "_weather_" + 0 + "_time", current.timeString);
            // Marks this entry as belonging to the current day.
            sharedPrefsWriter.putBoolean(location + "24hour" + "_weather_" + 0 + "_sameascurrentday",true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sharedPrefsWriter.putString("current_weather_last_current_time_" + location, sdf.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
