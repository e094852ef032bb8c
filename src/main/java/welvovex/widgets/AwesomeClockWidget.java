/*
 * Draws every clock widget instance into RemoteViews and keeps the instances current. Three entry
 * points lead to updateAllClocks: APPWIDGET_UPDATE through onUpdate, and the two custom broadcasts
 * in onReceive. One of those, CLOCK_TICK, is fired by the repeating alarm that updateAllClocks
 * sets itself. buildClock reads each instance's settings from the shared preferences keyed by
 * widget id, and setWeather fills the slots from forecast values stored there under the location
 * name. onDisabled cancels the alarm once the last clock is removed.
 */
package welvovex.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The clock widget on the home screen: the time as the number skin's digit images, the date,
 * the weather location and five weather slots, over the skin's background. It redraws every
 * minute, on APPWIDGET_UPDATE and whenever a clock is configured or new weather arrives.
 */
public class AwesomeClockWidget extends AppWidgetProvider {

	/**
	 * All per-clock settings live in this one preferences file, with the widget id appended to
	 * each key.
	 */
	static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
	static final String NEW_CLOCK_WIDGET_INSTANCE_ADDED = "welvovex.widget.NEW_CLOCK_WIDGET_INSTANCE_ADDED";
	static final String CLOCK_TICK = "welvovex.widget.CLOCK_TICK";
	private static final String LOGTAG = "Awesome";
	private static final int SLOTS = 5;
	/**
	 * Image view ids in the order of the four characters of the formatted time: two hour digits,
	 * then two minute digits.
	 */
	private static final int[] DIGITS = { R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2 };

	/**
	 * The short name of the clock's weather location, or its full name, or null when none is set.
	 */
	public static String getWeatherLocation(SharedPreferences prefs, int widgetId) {
		// The full name is only the fallback default, so a stored short name always wins;
		// "weather_location_" is also the key the forecast fetch uses.
		return prefs.getString("weather_short_location_" + widgetId, prefs.getString("weather_location_" + widgetId, null));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts to onUpdate and onDisabled; only the two
		// custom actions are handled here.
		super.onReceive(context, intent);
		if (NEW_CLOCK_WIDGET_INSTANCE_ADDED.equals(intent.getAction()) || CLOCK_TICK.equals(intent.getAction())) {
			updateAllClocks(context);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateAllClocks(context);
	}

	@Override
	public void onDisabled(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// tickIntent builds an equal PendingIntent (same component, action and request code 0), so
		// this cancels the alarm set in updateAllClocks.
		alarms.cancel(tickIntent(context));
	}

	private static PendingIntent tickIntent(Context context) {
		Intent tick = new Intent(context, AwesomeClockWidget.class).setAction(CLOCK_TICK);
		return PendingIntent.getBroadcast(context, 0, tick, 0);
	}

	/**
	 * Redraws every clock, asks for the forecasts they show, and sets the alarm that redraws them
	 * at the start of each minute.
	 */
	public static void updateAllClocks(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AwesomeClockWidget.class));
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		int orientation = MightyToggleWidget.getOrientation(context);
		Date now = new Date();
		for (int id : ids) {
			appWidgetManager.updateAppWidget(id, buildClock(context, prefs, id, now, orientation));
			// An empty string means no location is configured, so no forecast is requested for
			// that clock.
			String location = prefs.getString("weather_location_" + id, "");
			if (location.length() > 0) {
				// The 24-hour forecast is fetched only when the full app is installed; the
				// five-day one is always fetched.
				if (Utils.isAwesomeWidgetsFullInstalled(context)) {
					WeatherManager.fetch24HourWeather(context, prefs, location);
				}
				WeatherManager.fetch5DayWeather(context, prefs, location);
			}
		}
		// With no clocks, no alarm is set; an alarm already running is left for onDisabled to
		// cancel.
		if (ids.length > 0) {
			// The first tick falls at the next whole minute: 10:41:37.250 has seconds and
			// milliseconds cleared to 10:41:00.000, and adding a minute gives 10:42:00.000.
			// Setting the alarm again with an equal PendingIntent replaces the earlier alarm
			// rather than adding a second one, and RTC does not wake a sleeping device.
			Calendar nextMinute = Calendar.getInstance();
			nextMinute.set(Calendar.SECOND, 0);
			nextMinute.set(Calendar.MILLISECOND, 0);
			nextMinute.add(Calendar.MINUTE, 1);
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarms.setRepeating(AlarmManager.RTC, nextMinute.getTimeInMillis(), 60 * 1000, tickIntent(context));
		}
	}

	static RemoteViews buildClock(Context context, SharedPreferences prefs, int id, Date now, int orientation) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
		ClockWidgetInstanceSkin wis = new ClockWidgetInstanceSkin(prefs, id);

		// The hour digits follow the system 12/24-hour setting. At 21:05 the 12-hour pattern gives
		// "0905", and subtracting '0' from each character gives the digits 0, 9, 0, 5 for the skin
		// images.
		String time = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HHmm" : "hhmm").format(now);
		for (int i = 0; i < DIGITS.length; i++) {
			Uri digit = wis.getNumberUri(prefs, id, time.charAt(i) - '0');
			// A null image from the skin leaves that digit view as the layout defines it.
			if (digit != null)
				views.setImageViewUri(DIGITS[i], digit);
		}
		// The date is formatted in the default locale.
		views.setTextViewText(R.id.clockDate, new SimpleDateFormat("E, MMM d, yyyy").format(now));
		String location = getWeatherLocation(prefs, id);
		if (location != null)
			views.setTextViewText(R.id.clockLocation, location);

		BarWidgetInstanceSkin backgroundSkin = new BarWidgetInstanceSkin(prefs, id);
		MightyToggleWidget.setWidgetBackground(context, prefs, views, id, backgroundSkin, orientation);
		MightyToggleWidget.setWidgetHighlight(backgroundSkin, views, id, orientation);
		// Setting resource id 0 clears the logo image when the logo is switched off.
		if (wis.logoOn)
			views.setImageViewUri(R.id.clockLogo, wis.logoUri);
		else
			views.setImageViewResource(R.id.clockLogo, 0);
		views.setImageViewUri(R.id.numBackground, wis.numBackgroundUri);

		// Colours are stored as hex without '#': six digits (RRGGBB, white by default) or the
		// eight that Utils.toColourString writes. parseColor throws IllegalArgumentException for
		// anything else.
		int textColour = Color.parseColor("#" + prefs.getString("WidgetTextColour_" + id, "FFFFFF"));
		views.setTextColor(R.id.clockDate, textColour);
		views.setTextColor(R.id.clockLocation, textColour);
		// Every slot's text is coloured, even a slot that setWeather later skips.
		for (int i = 0; i < SLOTS; i++) {
			views.setTextColor(resource(context, "tempField", i), textColour);
			views.setTextColor(resource(context, "dayField", i), textColour);
		}
		setWeather(context, prefs, views, wis, id, now);
		return views;
	}

	private static int resource(Context context, String name, int slot) {
		// Looks up ids such as "tempField3" by name; getIdentifier returns 0 when no such id
		// exists.
		return context.getResources().getIdentifier(name + slot, "id", context.getPackageName());
	}

	/**
	 * Fills the five weather slots from the stored forecast: the next five hourly entries for the
	 * 24-hour kind when the full app fetches them, one a day otherwise. A tap on a slot opens that
	 * day's weather detail.
	 */
	private static void setWeather(Context context, SharedPreferences prefs, RemoteViews views,
			ClockWidgetInstanceSkin wis, int id, Date now) {
		String location = prefs.getString("weather_location_" + id, "");
		// The unit key has no underscore before the id, unlike most keys here.
		String unit = prefs.getBoolean("weather_temp_in_c" + id, true) ? "C" : "F";
		// Without the full app the five-day view is forced, whatever the setting. This matches
		// updateAllClocks, which fetches the 24-hour forecast only for the full app.
		boolean fiveDay = prefs.getBoolean("5_day_weather" + id, true) || !Utils.isAwesomeWidgetsFullInstalled(context);
		// hourly stays null in five-day mode; the else-if below is reached only when fiveDay is
		// false, so the null is never read.
		List<WeatherEntry> hourly = fiveDay ? null : new WeatherTimes(prefs, location, "24hour").getFirstFive(now);
		for (int i = 0; i < SLOTS; i++) {
			int code;
			String temp;
			String day;
			// Each slot gets its own copy of now, so setting an hourly entry's hour and minute
			// moves neither the next slot's time nor the caller's date.
			Date time = (Date) now.clone();
			if (fiveDay) {
				// For location "London", slot 2 and Celsius, the keys are "London_weather_2_minc"
				// and "London_weather_2_maxc", joined as "min/max".
				String key = location + "_weather_" + i;
				code = prefs.getInt(key + "_code", -1);
				temp = prefs.getString(key + "_min" + unit.toLowerCase(), "") + "/"
						+ prefs.getString(key + "_max" + unit.toLowerCase(), "");
				day = prefs.getString(key + "_dayname", "");
			} else if (i < hourly.size()) {
				WeatherEntry we = hourly.get(i);
				code = we.code;
				temp = Integer.toString(unit.equals("C") ? we.tempC : we.tempF);
				day = we.timeString;
				// The current-time entry keeps now; any other label is parsed as "HH:mm" so that
				// isNight judges that hour. For example, "21:00" with sunset 18 gives a night
				// icon. A parse failure is logged and the slot keeps now.
				if (!day.equals(context.getString(R.string.current_time))) {
					try {
						Date d = new SimpleDateFormat("HH:mm").parse(day);
						time.setHours(d.getHours());
						time.setMinutes(d.getMinutes());
					} catch (ParseException e) {
						Log.e(LOGTAG, "Error parsing hourly weather timestring :", e);
					}
				}
			} else {
				code = -1;
				temp = day = "";
			}
			// A missing code (-1) skips the slot entirely, with no icon, text or tap action, so
			// the slot shows what the layout has.
			if (code == -1)
				continue;
			// Night icons are chosen only for hourly entries; five-day slots always pass false.
			Uri icon = wis.getWeatherIconUri(prefs, id, code, !fiveDay && Utils.isNight(prefs, location, time));
			if (icon != null)
				views.setImageViewUri(resource(context, "widgetIcon", i), icon);
			views.setTextViewText(resource(context, "tempField", i), temp + "\u00B0" + unit);
			views.setTextViewText(resource(context, "dayField", i), day);

			Intent detail = new Intent(context, WeatherDetailActivity.class);
			detail.putExtra("location", location);
			detail.putExtra("widgetId", id);
			detail.putExtra("dayDelta", fiveDay ? i : 0);
			// The data differs for each slot, so each gets its own PendingIntent.
			detail.setData(Uri.parse(prefs.getString("weather_url_" + location, "") + "?day=" + i));
			// Every slot uses request code 0; the distinct data keeps the intents apart, and
			// FLAG_UPDATE_CURRENT refreshes an existing intent's extras with this redraw's values.
			views.setOnClickPendingIntent(resource(context, "widgetSlot", i),
					PendingIntent.getActivity(context, 0, detail, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
}
