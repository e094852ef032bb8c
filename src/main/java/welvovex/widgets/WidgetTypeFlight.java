/*
 * Airplane mode toggle that writes Settings.System.AIRPLANE_MODE_ON and broadcasts
 * ACTION_AIRPLANE_MODE_CHANGED; the icon is drawn from that same setting. handleEvent reads the
 * current state once, shows the matching toast, then asks setAirplaneMode for the opposite state.
 * setAirplaneMode reads the setting again and writes only when it differs from the requested
 * state.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.RemoteViews;

class WidgetTypeFlight extends WidgetTypeBase
{

	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		// Reading once keeps the toast and the requested state consistent with each other.
		boolean currentlyOn = isAirplaneModeOn( context );
		if( currentlyOn )
			showNotification( context, R.string.turning_off_flight_mode_toast );
		else
			showNotification( context, R.string.turning_on_flight_mode_toast );
		
		setAirplaneMode( context, !currentlyOn );
		
	}
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		if( isAirplaneModeOn( context ))
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.FLIGHT, Skin.ON, index );
		else
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.FLIGHT, Skin.OFF, index );
	}
	
	
	@Override
	public int getToggleType() 
	{	
		return Skin.FLIGHT;
	}
	
	
	@Override
	public String getAction() 
	{
		return "welvovex.widgets.AIR_ACTION";
	}
	
	
	private boolean isAirplaneModeOn(Context context) 
	{
		// A missing setting defaults to 0, which means off; any nonzero value counts as on.
		return Settings.System.getInt(context.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}


	private void setAirplaneMode( Context context, boolean desiredState ) 
	{
		final boolean currentState = isAirplaneModeOn( context );
		
		// Returns without writing or broadcasting when the setting already matches the desired
		// state.
		if( (currentState && desiredState) || (!currentState && !desiredState))
			return;
	
		if( currentState && !desiredState )
		{
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	
			// Post an intent to reload
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			// The extra carries the newly written value as an int: 0 here and 1 in the branch
			// below.
			intent.putExtra("state", 0);
			context.sendBroadcast(intent);
		}
		else if( !currentState && desiredState )
		{
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
	
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", 1);
			context.sendBroadcast(intent);
		}
	}
}
