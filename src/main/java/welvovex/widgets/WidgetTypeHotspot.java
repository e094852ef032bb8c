/*
 * Wi-Fi hotspot toggle that reaches the WifiManager methods getWifiApState and setWifiApEnabled by
 * reflection. A tap reads the current state and requests the opposite. It also records the
 * expected result, so the next icon update shows it at once instead of a state the system may not
 * report yet. Later updates read the state by reflection again; any failure yields -1, which is
 * drawn as off.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

class WidgetTypeHotspot extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		// Every state except enabled, including -1, counts as off, so the tap then requests on.
		boolean wasOn = (getWifiAPState( context ) == WIFI_AP_STATE_ENABLED);
		setWifiApEnabled( !wasOn, context );
		// justSet and isOn are set whatever setWifiApEnabled's outcome, since a failure there is
		// only logged.
		justSet = true;
		isOn = !wasOn;
	}
	
	
	@Override
	public String getAction()
	{	
		return "welvovex.widgets.HOTSPOT_ACTION";
	}
	
	
	@Override
	public int getToggleType()
	{
		return Skin.HOTSPOT;
	}
	
	/**
	 * Only this value counts as enabled; any other state returned by the reflective call is shown
	 * as off. The states moved up by 10 in API level 14.
	 */
	private static final int WIFI_AP_STATE_ENABLED = Build.VERSION.SDK_INT >= 14 ? 13 : 3;
	private static final int WIFI_AP_STATE_UNKNOWN = -1;
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		boolean showEnabled = false;
		// Right after a tap the recorded state wins; the flag is cleared at the end, so only this
		// one update uses it.
		if( justSet )
			showEnabled = isOn;
		else if( getWifiAPState( context ) == WIFI_AP_STATE_ENABLED )
			showEnabled = true;
		
		if( showEnabled )
		{
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.HOTSPOT, Skin.ON, index );
			isOn = true;
		}
		else
		{
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.HOTSPOT, Skin.OFF, index );
			isOn = false;
		}
		
		justSet = false;
	}

	
	/**
	 * Any exception from the lookup, the call or unboxing the result leaves the return value at
	 * -1.
	 */
	private int getWifiAPState( Context context )
	{
	    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    int retState = WIFI_AP_STATE_UNKNOWN;
	    
	    try
	    {
	    	Method method = wm.getClass().getMethod("getWifiApState");
	        retState = (Integer) method.invoke(wm);
	    }
	    catch(Exception e) 
	    {
	    }	    
	    
	    return retState;
	}	
	
	
	
	private void setWifiApEnabled( boolean enabled, Context context ) 
	{
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    
	    // When enabling with connection info present, Wi-Fi is switched off and the calling thread
	    // blocks for 1500 ms before tethering is requested.
	    if (enabled) 
	    { //wifi and tethering are mutually exclusive
	        if (wifiManager.getConnectionInfo() != null) 
	        {
	            wifiManager.setWifiEnabled(false);
	            try 
	            {
	            	Thread.sleep( 1500 );
	            } 
	            catch ( Exception e ) 
	            {} 
	        }
	    }
	
	    try 
	    {
		    // Wi-Fi is switched off on both paths, including when the hotspot is being disabled.
		    wifiManager.setWifiEnabled(false);
	        Method method = wifiManager.getClass().getMethod(
	                "setWifiApEnabled", WifiConfiguration.class, boolean.class);
	        // Invoked with a null configuration and the requested enabled flag.
	        method.invoke(wifiManager, null, enabled);
	    } 
	    catch (Exception e) 
	    {
	        // A failed reflective call is logged and the hotspot state is left as it was.
	        Log.e( LOGTAG, e.getMessage(), e );
	    }
	}
	
	private boolean justSet = false;
	private boolean isOn = false;
}
