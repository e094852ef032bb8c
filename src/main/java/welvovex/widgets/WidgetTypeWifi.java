/*
 * Switches Wi-Fi on or off through WifiManager and shows the slot's matching on or off image. No
 * state is kept here, and each icon update asks the system for the live state again.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

class WidgetTypeWifi extends WidgetTypeBase
{

	
 	@Override
	public void handleEvent(Context context, Intent intent,
							SharedPreferences preferences)
	{		
 		// get the wifi state
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The state is read once so that the message shown and the state requested always agree.
		boolean wasWifiEnabled = wm.isWifiEnabled();

		if (wasWifiEnabled)
		{
			showNotification(context, R.string.turning_off_wifi_toast);
		}
		else
		{
			showNotification(context, R.string.turning_on_wifi_toast);
		}
		// setWifiEnabled only starts the change. An icon update run straight after may still see
		// the old state.
		wm.setWifiEnabled(!wasWifiEnabled); 
    }
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin,
							SharedPreferences preferences, int widgetLayoutId,
							RemoteViews updateViews, int widget_id, int button_number) {
		
		// Picks the ON or OFF image of the WIFI skin entry from the current adapter state.
		if (isWifiOn(context))
		{
			setToggleImageColourAndAlpha(preferences, widgetLayoutId, updateViews, widget_id, skin, Skin.WIFI, Skin.ON, button_number);
		}
		else
		{
			setToggleImageColourAndAlpha(preferences, widgetLayoutId, updateViews, widget_id, skin, Skin.WIFI, Skin.OFF, button_number);
		}			
	}

	
	public int getToggleType()
	{
    	return Skin.WIFI;
	}

	
	
	private boolean isWifiOn(Context context)
	{
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);		
		return wm.isWifiEnabled();		
	}
	
	public String getAction()
	{
		return "welvovex.widgets.WIFI_ACTION";
	}
	
}
