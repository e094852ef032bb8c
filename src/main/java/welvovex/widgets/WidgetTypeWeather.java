/*
 * Draws one weather slot of a bar widget from forecast data already saved in preferences.
 * updateWidgetIcon empties the slot's container, reads this widget's unit and daily-or-hourly
 * choice, then calls update5dayWeather or update24hourWeather. Each of these builds a
 * single_weather_item view with an icon and temperature text. It then wires the tap through
 * registerWeatherUrl and adds the view to the container, so a slot with no usable data is left
 * empty. handleEvent does nothing.
 */
package welvovex.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//------------------------------------------------------------------------------
// Widget Type Weather.
//------------------------------------------------------------------------------
public class WidgetTypeWeather extends WidgetTypeBase
{
	/**
	 * Sets the inherited weUseText flag for this type.
	 */
	public WidgetTypeWeather() { weUseText = true; }
	
	public void handleEvent(Context context, Intent intent, SharedPreferences preferences)
	{
        // Nothing to handle
	}	

	public String getAction()
	{
		return "welvovex.widgets.WEATHER_ACTION";
	}
	
	public int getToggleType()
	{
		return Skin.WEATHER;		
	}

	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin,
			SharedPreferences preferences, int widgetLayoutId,
			RemoteViews updateViews, int widgetId, int button_number) 
	{
		// The container is looked up by name, so button 3 maps to the id widgetSlot3. It is
		// cleared first because each update adds a fresh child, and without this repeated updates
		// would stack items.
		int fullButtonResource = context.getResources().getIdentifier("widgetSlot" + button_number, "id", context.getPackageName());
      	updateViews.removeAllViews(fullButtonResource);

      	boolean celsius = preferences.getBoolean("weather_temp_in_c" + widgetId, true);
        // Keys place the widget id differently, so widget 12, button 3 reads "125_day_weather3".
        // Both flags default to true, meaning Celsius and daily view.
        boolean showDayWeather = preferences.getBoolean(widgetId + "5_day_weather" + button_number, true);	
		String location = preferences.getString("weather_location_" + widgetId, "");
		
		if (showDayWeather)
		{			
			update5dayWeather(context, skin, preferences, updateViews,
					widgetId, button_number, fullButtonResource, celsius, location);
		}
		else
		{
			update24hourWeather(context, skin, preferences, updateViews,
					widgetId, button_number, fullButtonResource, celsius, location);									
		}			
	}


	public void update24hourWeather(Context context, BarWidgetInstanceSkin skin,
			SharedPreferences preferences, RemoteViews updateViews,
			int widgetId, int button_number, int fullButtonResource, boolean celsius, String location) 
	{
		// get the hourly weather entries and show the one chosen for this slot
		String type = "24hour";
		WeatherTimes weather = new WeatherTimes(preferences, location, type);
		List<WeatherEntry> weatherList = weather.getFirstFive(new Date());
		Uri uri = null;
		// The slot's setting is HOURWEATHER0 plus an index into the hourly list. For HOURWEATHER0
		// + 2 the third entry is shown, so the list must hold at least three entries.
		int weatherType = preferences.getInt(widgetId + "weather_widget_type_" + button_number, -1);

		SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
		
		if (!weatherList.isEmpty() && weatherType >= WeatherConfig.HOURWEATHER0 && weatherList.size() > weatherType - WeatherConfig.HOURWEATHER0)
		{
			WeatherEntry we = weatherList.get(weatherType - WeatherConfig.HOURWEATHER0);

			// A code of -1 marks an entry without data, and the cleared slot then stays blank.
			if (we.code != -1)
			{
				String temp, tempLabel;
				if (celsius)
				{
					temp = Integer.toString(we.tempC);  							
					tempLabel = "C";
				}
				else
				{
					temp = Integer.toString(we.tempF);
					tempLabel = "F";
				}
				// Joins the number, a degree sign and the unit letter, so 21 becomes "21°C".
				String tempString = temp + "\u00B0" + tempLabel;

				RemoteViews newView = new RemoteViews(context.getPackageName(), R.layout.single_weather_item);
				newView.setTextViewText(R.id.tempField0, tempString);
				newView.setTextViewText(R.id.dayField0, we.timeString);

				// Starts from now and, unless the entry is labelled as the current time, copies
				// its HH:mm onto today's date. For example, "18:00" becomes today at 18:00. A
				// parse failure is logged and keeps the current time. The result only decides
				// whether a night icon is used.
				Date theTime = new Date(); 
				if (!we.timeString.equals(context.getString(R.string.current_time)))
				{
					try
					{
						Date d = parser.parse(we.timeString);
						theTime.setHours(d.getHours());
						theTime.setMinutes(d.getMinutes());
					}
					catch (ParseException e)
					{
						Log.e(LOGTAG, "Error parsing hourly weather timestring :", e);
					}
				}

				boolean isNight = Utils.isNight(preferences, location, theTime);
				uri = skin.getWeatherIconUri(preferences, widgetId, we.code, isNight);
				newView.setImageViewUri(R.id.widgetIcon0, uri);
				// Passes false so the detail screen opens with day offset 0.
				registerWeatherUrl(context, preferences, newView, R.id.widgetSlot0, widgetId, button_number, location, false);
				updateViews.addView(fullButtonResource, newView);
			}
		}		
	}

	
	public void update5dayWeather(Context context, BarWidgetInstanceSkin skin,
			SharedPreferences preferences, RemoteViews updateViews,
			int widgetId, int button_number, int fullButtonResource,
			boolean celsius, String location) 
	{
		RemoteViews newView;
		Uri uri = null;
		int weatherType = preferences.getInt(widgetId + "weather_widget_type_" + button_number, -1);
        Log.i(LOGTAG, "WeatherType:" + weatherType + " Slot:" + button_number);
		// Here the slot setting is the day index itself and is used inside the keys. Location
		// "home" with index 2 reads "home_weather_2_code".
		int code = preferences.getInt(location + "_weather_" + weatherType + "_code", -1);
		if (code != -1)
		{
			newView = new RemoteViews(context.getPackageName(), R.layout.single_weather_item);
			
			// Daily icons are always requested in their day form.
			uri = skin.getWeatherIconUri(preferences, widgetId, code, false);
			newView.setImageViewUri(R.id.widgetIcon0, uri);
			      							
			String minTemp = "";
			String maxTemp = "";
			String tempLabel = "";								
			if (celsius)
			{
				// Temperatures are stored as strings, and a missing value shows as "error". A full
				// result reads like "12/20°C".
				minTemp = preferences.getString(location + "_weather_" + weatherType + "_minc", "error");
				maxTemp = preferences.getString(location + "_weather_" + weatherType + "_maxc", "error");
				tempLabel = "C";
			}
			else
			{
				minTemp = preferences.getString(location + "_weather_" + weatherType + "_minf", "error");
				maxTemp = preferences.getString(location + "_weather_" + weatherType + "_maxf", "error");
				tempLabel = "F";
			}
			String tempString = minTemp + "/" + maxTemp + "\u00B0" + tempLabel;
			newView.setTextViewText(R.id.tempField0, tempString); 									    			     
			
			String weatherDay = preferences.getString(location + "_weather_" + weatherType + "_dayname", "");
			newView.setTextViewText(R.id.dayField0, weatherDay);
			registerWeatherUrl(context, preferences, newView, R.id.widgetSlot0, widgetId, button_number, location, true);
			updateViews.addView(fullButtonResource, newView);
		}
	}
	
    private void registerWeatherUrl(Context context, SharedPreferences preferences, RemoteViews view, int button, int widgetId, int button_number, String location, boolean showDayWeather) 
    {
    	// Reads the slot setting again. For daily slots it becomes the day offset, and hourly
    	// slots keep offset 0.
    	int weatherType = preferences.getInt(widgetId + "weather_widget_type_" + button_number, -1);
    	
		int dayDelta = 0;

		if (showDayWeather)
		{
			dayDelta = weatherType;
		}

		// The location's stored URL gets "?day=" plus the offset, for example "...?day=2". Setting
		// it as the intent data makes intents for different days compare as different. Intent
		// matching ignores extras, so with FLAG_UPDATE_CURRENT two slots whose intents match would
		// share one PendingIntent, and the later extras would replace the earlier ones.
		String weatherUrl = preferences.getString("weather_url_" + location, "") + 
			"?day=";

		Intent notificationIntent = new Intent(context, WeatherDetailActivity.class);
		notificationIntent.putExtra("location", location);
		notificationIntent.putExtra("widgetId", widgetId);
		notificationIntent.putExtra("dayDelta", dayDelta);
   		notificationIntent.setData(Uri.parse(weatherUrl + dayDelta));
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(button, pendingIntent);		
	}

        
	/**
	 * Returns false for weather slots. Their tap handling is set on each inflated item in
	 * registerWeatherUrl.
	 */
	public boolean getRegisterActionAsButton()
	{
		return false;
	}
}
