/*
 * Battery toggle that draws a level icon and a numeric text from the battery level stored in the
 * shared preferences under "BATTERY_LEVEL". A tap on its own click action opens the system power
 * usage summary. registerBattery attaches a caller-supplied receiver for battery-changed
 * broadcasts, and doWeHandleAction accepts both those broadcasts and the click action.
 * updateWidgetIcon only reads the stored level and never writes it.
 */
package welvovex.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

class WidgetTypeBattery extends WidgetTypeBase
{

    public WidgetTypeBattery()
    {
        weUseText = true;
    }

	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs )
	{
		// Battery-changed broadcasts are also routed here by doWeHandleAction, but only the click
		// action starts an activity; any other action falls through with no effect.
		if(intent.getAction().equals(getAction()) )
		{
		    Intent intentBatteryUsage = new Intent( Intent.ACTION_POWER_USAGE_SUMMARY );
		    // The context here need not be an Activity, and starting an activity from such a
		    // context requires FLAG_ACTIVITY_NEW_TASK.
		    intentBatteryUsage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity( intentBatteryUsage );
	    }
	}
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		// When no level is stored the default is -1; both -1 and 0 take the off branch below.
		int batteryLevel = prefs.getInt( "BATTERY_LEVEL", -1);
		
		String mainAppPackage = context.getPackageName();
		
		if (batteryLevel > 0) 
		{
			// Thresholds are strict: 91 draws HIGH but 90 draws MED, 51 draws MED but 50 draws
			// LOW, and 21 draws LOW but 20 draws EMPTY.
			if( batteryLevel > 90 )
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BATTERY, Skin.HIGH, index );
			else if( batteryLevel > 50 )
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BATTERY, Skin.MED, index );
			else if( batteryLevel > 20 )
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BATTERY, Skin.LOW, index );
			else 
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BATTERY, Skin.EMPTY, index );
			
			// The text view is found by name, so index 2 looks up "textField2" in this app's
			// package.
			int field = context.getResources().getIdentifier( "textField"+index, "id", mainAppPackage );
			
			// A full battery shows "F" instead of three digits; 57 shows "57".
			updateViews.setTextViewText( field, (batteryLevel == 100 )?"F":Integer.toString(batteryLevel) );
			updateViews.setViewVisibility( field, View.VISIBLE );
		} 
		else 
		{
			int field = context.getResources().getIdentifier( "textField"+index, "id", mainAppPackage );
			
			// Only the text is cleared; the field's visibility is not changed on this path.
			updateViews.setTextViewText( field, "" );
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BATTERY, Skin.OFF, index );
		}
	}
	
	
	//STATIC CONSTANTS
    private static final String LOGTAG = "Awesome";
	
	@Override
	public int getToggleType()
	{
		return Skin.BATTERY;
	}
	
	public void registerBattery( Context context, BroadcastReceiver batteryReceiver )
	{	
	    IntentFilter batteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // The receiver is registered on the application context rather than on the context passed
	    // in.
	    context.getApplicationContext().registerReceiver( batteryReceiver, batteryChanged);
		Log.i(LOGTAG,"Battery Registered");
	}
	
	
	@Override
	public String getAction() 
	{
		return "welvovex.widgets.BATTERYCLICK_ACTION";
	}
	

	@Override
	public boolean doWeHandleAction(String action)
	{
		// Both the system battery-changed broadcast and this toggle's click action are claimed.
		return (action.equals(Intent.ACTION_BATTERY_CHANGED)) || (action.equals(getAction()));
	}
}
