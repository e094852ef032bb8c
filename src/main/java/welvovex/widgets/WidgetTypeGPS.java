/*
 * GPS toggle. Below API level 9, a tap broadcasts to the Settings app's widget provider to flip
 * GPS directly and records the expected new state. From level 9 on, it opens the location source
 * settings screen instead. updateWidgetIcon shows the recorded state once, right after such a
 * flip; afterwards it asks LocationManager whether the GPS provider is enabled.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

class WidgetTypeGPS extends WidgetTypeBase
{	
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		
		if( SDK_VERSION < 9 )
		{
			int GPS_WIDGET = 3;
			
			Intent gpsIntent = new Intent();
			gpsIntent.setClassName(SETTINGS_PACKAGE, SETTINGS_PACKAGE
					+ ".widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			gpsIntent.setData(Uri.parse(String.valueOf(GPS_WIDGET)));
			context.sendBroadcast(gpsIntent);
			
			// justSet makes the next icon update trust the flipped isOn instead of the provider,
			// which may not yet reflect the broadcast.
			justSet = true;
			isOn = !isOn;
		}
		else
		{
			Intent intentSettings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentSettings);
		}
		
	}
	
	
	@Override
	public String getAction()
	{	
		return "welvovex.widgets.GPS_ACTION";
	}
	
	
	@Override
	public int getToggleType()
	{
		return Skin.GPS;
	}
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		// The location manager is fetched lazily on the first icon update and kept for later ones.
		if( locManager == null )
			locManager = (android.location.LocationManager)context.getSystemService( android.content.Context.LOCATION_SERVICE );
		
		boolean showEnabled = false;
		if( justSet )
			showEnabled = isOn;
		else			
			showEnabled = locManager.isProviderEnabled( android.location.LocationManager.GPS_PROVIDER );
		
		// isOn is refreshed from whatever is drawn, so the next legacy flip inverts the state the
		// user sees.
		if( showEnabled )
		{
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.GPS, Skin.ON, index );
			isOn = true;
		}
		else
		{
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.GPS, Skin.OFF, index );
			isOn = false;
		}
		
		// The flag is cleared so only one update uses the expected state.
		justSet = false;
	}
	
	
	//Private Members
	private android.location.LocationManager locManager;
	private final static String SETTINGS_PACKAGE = "com.android.settings";
	/**
	 * Read once when the class loads.
	 */
	private static int SDK_VERSION = Build.VERSION.SDK_INT;
	
	//Used so that we don't have a lag between action and reaction when just switching
	private boolean justSet = false;
	private boolean isOn = false;
}
