/*
 * Loads stored forecast entries for one location and type from SharedPreferences into a list of
 * WeatherEntry objects, each with a full date built from stored times. The constructor reads
 * entries by increasing index until an index has no stored code. The two query methods then select
 * entries from that list: getFirstFive picks those around a given moment, and getWeatherDay picks
 * those for one calendar day. Entry 0 is treated as the current-conditions entry by getFirstFive.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WeatherTimes {
  private Date lastCurrentDate;
  private ArrayList<WeatherEntry> allTimes = new ArrayList<WeatherEntry>();
  private static final String LOGTAG = "Awesome";

  /**
   * If the last-update time for this type is missing, the list stays empty. A ParseException,
   * including one for an empty "current" update time, is printed and stops loading, keeping any
   * entries read so far.
   */
  public WeatherTimes(SharedPreferences prefs, String location, String type) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String lastCurrentDateString = prefs.getString(type + "_weather_last_current_time_" + location, "");
    String currentLastTimeString = prefs.getString("current_weather_last_current_time_" + location, "");
    SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
    try {
      if (lastCurrentDateString.length() > 0) {
        this.lastCurrentDate = sdf.parse(lastCurrentDateString);
        Date currentLastTime = sdf.parse(currentLastTimeString);
        Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.setTime(this.lastCurrentDate);
        // The day after the last update.
        tomorrowCal.add(Calendar.DATE, 1);
        int i = 0;
        while (true) {
          int weCode = prefs.getInt(location + type + "_weather_" + i + "_code", -1);
          if (weCode == -1) break;
          int weTempC = prefs.getInt(location + type + "_weather_" + i + "_tempC", -1);
          int weTempF = prefs.getInt(location + type + "_weather_" + i + "_tempF", -1);
          int weCloudCover = prefs.getInt(location + type + "_weather_" + i + "_cloudCover", -1);
          int weHumidity = prefs.getInt(location + type + "_weather_" + i + "_humidity", -1);
          float weRainfall = prefs.getFloat(location + type + "_weather_" + i + "_rainfall", -1.0F);
          int wePressure = prefs.getInt(location + type + "_weather_" + i + "_pressure", -1);
          String weTimeString = prefs.getString(location + type + "_weather_" + i + "_time", "");
          boolean weSameasCurrent = prefs.getBoolean(location + type + "_weather_" + i + "_sameascurrentday", true);
          // Entries whose time string isn't a clock time use the current conditions update time
          Date weTime = currentLastTime;
          // A time string starting with 0, 1 or 2 is parsed as "HH:mm" (for example "14:00"). Any
          // other string keeps the current-conditions update time.
          if ((weTimeString.charAt(0) == '0') || (weTimeString.charAt(0) == '1') || (weTimeString.charAt(0) == '2')) {
            weTime = timeSdf.parse(weTimeString);
          }
          Date weFullDate;
          // A missing flag defaults to true, placing the entry on the day of the last update
          // rather than the day after.
          if (weSameasCurrent)
            weFullDate = (Date)this.lastCurrentDate.clone();
          else {
            weFullDate = (Date)tomorrowCal.getTime().clone();
          }
          // Only the hour and minute are copied from the parsed time. The day comes from the date
          // chosen above.
          weFullDate.setHours(weTime.getHours());
          weFullDate.setMinutes(weTime.getMinutes());
          WeatherEntry we = new WeatherEntry(weCode, weTempC, weTempF, weFullDate, weTimeString, weCloudCover, weHumidity, weRainfall, wePressure);
          this.allTimes.add(we);
          i++;
        }
      }
    }
    catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a lead entry plus up to five upcoming entries. Example: entry 0 at 10:30, entry 1 at
   * 09:00, entry 2 at 12:00, currentTime 11:00. The loop stops at index 2, and because 10:30 is
   * later than 09:00, entry 0 leads, followed by entries 2 onward. With fewer than two entries the
   * result is empty.
   */
  public List<WeatherEntry> getFirstFive(Date currentTime) {
    ArrayList<WeatherEntry> result = new ArrayList<WeatherEntry>();
    int allSize = this.allTimes.size();
    if (allSize > 1) {
      WeatherEntry next = this.allTimes.get(1);
      int firstTimeIndex = 1;
      while ((firstTimeIndex < allSize) && (currentTime.compareTo(next.fullDate) > 0)) {
        firstTimeIndex++;
        if (firstTimeIndex < allSize)
          next = this.allTimes.get(firstTimeIndex);
      }

      if (firstTimeIndex > 0) {
        Date current = this.allTimes.get(0).fullDate;
        // When every entry from index 1 on lies before currentTime, the index equals allSize and
        // no lead entry is added. The decrement below then leaves only the last entry.
        if (firstTimeIndex < allSize)
        {
          if (current.compareTo(this.allTimes.get(firstTimeIndex - 1).fullDate) > 0)
            result.add(this.allTimes.get(0));
          else {
            result.add(this.allTimes.get(firstTimeIndex - 1));
          }
          // This increment cancels the decrement that follows, so the five-entry window starts at
          // the first entry not before currentTime.
          firstTimeIndex++;
        }
        firstTimeIndex--;
        for (int i = firstTimeIndex; i < firstTimeIndex + 5; i++) {
          if (i < allSize) {
            result.add(this.allTimes.get(i));
          }
        }
      }
    }
    return result;
  }

  public List<WeatherEntry> getWeatherDay(int dayDelta, Context context) {
    return getWeatherDay(dayDelta, context, false);
  }

  /**
   * Matching uses only the day of the month, so an entry from another month with the same day
   * number is also included.
   */
  public List<WeatherEntry> getWeatherDay(int dayDelta, Context context, boolean includePrevious) {
    Calendar selectedDay = Calendar.getInstance();
    // A negative dayDelta moves back in time.
    selectedDay.add(Calendar.DATE, dayDelta);
    ArrayList<WeatherEntry> result = new ArrayList<WeatherEntry>();
    int selectedDate = selectedDay.get(Calendar.DATE);
    Iterator<WeatherEntry> iterator = this.allTimes.iterator();
    while (iterator.hasNext()) {
      WeatherEntry we = iterator.next();
      int weDate = we.fullDate.getDate();
      if (selectedDate == weDate)
        if (includePrevious) {
          result.add(we);
        }
        else {
          // Unless includePrevious is set, entries whose time string equals the localized
          // current-time label are left out.
          String currentString = context.getString(R.string.current_time);
          if (!we.timeString.equals(currentString))
            result.add(we);
        }
    }
    return result;
  }
}
