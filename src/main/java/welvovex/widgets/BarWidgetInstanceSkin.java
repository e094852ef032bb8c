/*
 * Reads one widget's appearance settings from SharedPreferences, using keys built from the widget
 * id. The constructor loads everything once: on/off flags, background and highlight image URIs,
 * the background colour and the on and off icon colours. Other methods look up per-slot
 * toggle-state images and weather icons on demand, and a static helper tells whether a time falls
 * between sunset and sunrise.
 */
package welvovex.widgets;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import java.util.Date;

class BarWidgetInstanceSkin
{
	boolean highlightOn;
	public int widgetId;
	Uri highlightUri;
	public Uri highlightLandscapeUri;

	int backgroundColour;
	
	boolean userIconColourOn;
	boolean userBackgroundColourOn;
	boolean backgroundOn;
	Uri backgroundUri;
	public Uri backgroundLandscapeUri;

	public int onIconColour;
	public int offIconColour;

	public int userBackgroundTransparency;

	
	public BarWidgetInstanceSkin(SharedPreferences prefs, int widgetId)
	{
		backgroundOn = 		prefs.getBoolean(widgetId + "_backgroundOn", false);
		highlightOn = 		prefs.getBoolean(widgetId + "_highlightOn", false);

		userIconColourOn = 	prefs.getBoolean(widgetId + "_userIconColourOn", false);
		userBackgroundColourOn = prefs.getBoolean(widgetId + "_userBackgroundColourOn", false);
		// When the key is unset, transparency defaults to 255.
		userBackgroundTransparency = prefs.getInt(widgetId + "_userBackgroundTransparency", 255);
		
		// A missing key yields a URI parsed from an empty string rather than null, so callers test
		// its contents, not null.
		backgroundUri = 		Uri.parse(prefs.getString(widgetId + "_backgroundUri", ""));
		backgroundLandscapeUri= Uri.parse(prefs.getString(widgetId + "_backgroundLandscapeUri", ""));
		
		highlightUri = 		Uri.parse(prefs.getString(widgetId + "_highlightUri", ""));
		highlightLandscapeUri = Uri.parse(prefs.getString(widgetId + "_highlightLandscapeUri", ""));

		this.widgetId = widgetId;
		
		
		// Colours are stored without the leading '#', so a stored "80FF0000" is parsed as
		// "#80FF0000". This key puts the widget id last, unlike the keys above. An unparseable
		// value throws IllegalArgumentException out of the constructor, while the icon colours
		// below fall back to defaults.
		final String backgroundColourString = prefs.getString("background_colour_" + widgetId, null);
		if( backgroundColourString != null )
		{
			this.backgroundColour = Color.parseColor("#" + backgroundColourString);
		}
		else
		{
			this.backgroundColour = Color.TRANSPARENT;
		}
		
				
		
		this.offIconColour = loadOffColour(prefs, widgetId);
		this.onIconColour = loadOnColour(prefs, widgetId);
		

	}

	public Uri getToggleStateUri(SharedPreferences prefs, int slot, int toggleType, int toggleState)
	{
		// The key joins widget id, slot, toggle type and state with underscores: widget 12, slot
		// 3, type 5, state 1 gives "12_3_5_1".
		Uri uri = Uri.parse(prefs.getString(widgetId + "_" + slot + "_" + toggleType + "_" + toggleState, ""));
		return uri;
	}

	public Uri getSettingsToggleStateUri(SharedPreferences prefs, int slot, String toggleType, String toggleState)
	{
		Uri uri = Uri.parse(prefs.getString(widgetId + "_" + slot + "_" + toggleType + "_" + toggleState, ""));
		return uri;
	}


	private int loadOnColour(SharedPreferences prefs, int appWidgetId)
	{
		final String colourString = prefs.getString("oncolour_" + appWidgetId, null);
		if( colourString != null )
		{
			try
			{
				return Color.parseColor("#" + colourString);
			}
			catch (IllegalArgumentException e)
			{
				// bad colour value passed, do nothing
			}
		}
		// The default is reached both when the key is missing and when the stored string does not
		// parse.
		return Color.parseColor("#CCFFFFFF");
	}
	
	private int loadOffColour(SharedPreferences prefs, int appWidgetId)
	{
		final String colourString = prefs.getString("offcolour_" + appWidgetId, null);
		if( colourString != null )
		{
			try
			{
				return Color.parseColor("#" + colourString);
			}
			catch (IllegalArgumentException e)
			{
				// bad colour value passed, do nothing
			}
		}
		return Color.parseColor("#66FFFFFF");
	}
	


	/**
	 * Returns true only when now is strictly after sunsetTime and strictly before sunRiseTime, so
	 * sunRiseTime must be the later instant. With sunset at 18:00, the next sunrise at 06:00 and
	 * now at 23:00, the result is true.
	 */
	public static boolean isNight(Date sunRiseTime, Date sunsetTime, Date now)
	{
		boolean night = false;
		if( now.after(sunsetTime) && now.before(sunRiseTime) )
		{
			night = true;
		}
		return night;
	}


	public Uri getWeatherIconUri(SharedPreferences prefs, int appWidgetId, int weatherCode, boolean isNight)
	{
		final String prop = WeatherProps.weatherCodeToProp(weatherCode, isNight);
		// The widget id and the property string are joined with no separator. Unlike the other URI
		// getters, this one returns null when nothing is stored.
		final String pref = prefs.getString(appWidgetId + prop, null);
		return pref != null ? Uri.parse(pref) : null;
	}

}
