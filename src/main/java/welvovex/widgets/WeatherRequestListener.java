/*
 * Provides the shared error handling for weather download requests. Each failure callback takes
 * the location string passed as callbackData and schedules the next attempt by storing a
 * next-update timestamp in SharedPreferences. Subclasses set type to choose the preference key
 * prefix, and call sendCompleteBroadcasts when a request finishes.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

abstract class WeatherRequestListener
  implements SkinRequestListener
{
  public WeatherRequestListener(Context context, SharedPreferences prefs)
  {
    this.prefs = prefs;
    this.context = context;
  }
  /**
   * Sends the clock-widget broadcast and then the general widget broadcast, so receivers of either
   * action can refresh.
   */
  protected void sendCompleteBroadcasts(Context context) {
    Intent addedIntent = new Intent("welvovex.widget.NEW_CLOCK_WIDGET_INSTANCE_ADDED");
    context.sendBroadcast(addedIntent);
    addedIntent = new Intent("welvovex.widget.NEW_WIDGET_INSTANCE_ADDED");
    context.sendBroadcast(addedIntent);
  }
  /**
   * All three failure handlers cast callbackData to String, so requests must be issued with the
   * location string as their callback data.
   */
  public void onMalformedURLException(MalformedURLException e, Object callbackData) {
    String location = (String)callbackData;
    rescheduleUpdate(location);
  }

  public void onIOException(IOException e, Object callbackData) {
    String location = (String)callbackData;
    rescheduleUpdate(location);
  }

  public void onFileNotFoundException(FileNotFoundException e, Object callbackData) {
    String location = (String)callbackData;
    rescheduleUpdate(location);
  }

  protected void rescheduleUpdate(String location) {
    // True when no next-update time is stored for this type and location. The first failure then
    // waits 30 minutes, and later failures, once a time exists, wait 5 minutes.
    boolean recenttime = this.prefs.getString(this.type + "_weather_next_time_" + location, "none").equals("none");
    SharedPreferences.Editor editor = this.prefs.edit();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    if (recenttime)
    {
      cal.add(Calendar.MINUTE, 30);
    }
    else {
      cal.add(Calendar.MINUTE, 5);
    }
    Date nextTime = cal.getTime();
    // Stored in local time as "yyyy-MM-dd HH:mm:ss", the same pattern WeatherTimes parses.
    String nextTimeString = sdf.format(nextTime);
    editor.putString(this.type + "_weather_next_time_" + location, nextTimeString);
    editor.commit();
  }

  /**
   * Defaults to empty, giving keys such as "_weather_next_time_<location>" until a subclass sets
   * it.
   */
  protected String type = "";
  protected SharedPreferences prefs;
  protected Context context;
}
