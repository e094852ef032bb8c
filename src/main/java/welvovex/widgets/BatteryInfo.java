/*
 * Listens for battery-changed broadcasts and stores the level and status in the shared preferences
 * file. When either value differs from the stored one, it also saves the previous values, the
 * scale and a whole percentage, then starts the widget update service. Any failure is logged and
 * otherwise ignored.
 */
package welvovex.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

class BatteryInfo extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			final String action = intent.getAction();
			if( action.equals( Intent.ACTION_BATTERY_CHANGED ) )
			{
				SharedPreferences settings = context.getSharedPreferences("welvovex.widgets.MightyToggleActivity", Context.MODE_PRIVATE);
				if( settings != null )
				{
					// Defaults of -1 mean the first broadcast after install always counts as a
					// change.
					final int prevLevel = settings.getInt("BatteryLevel", -1);
					final int prevStatus = settings.getInt("BatteryCharging", -1);
					
					final int level = intent.getIntExtra( BatteryManager.EXTRA_LEVEL,0 );
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	
					if( prevLevel != level || prevStatus != status )
					{
						final SharedPreferences.Editor editor = settings.edit();
						editor.putInt("BatteryLevel", level);
						editor.putInt("BatteryCharging", status);
						editor.putInt("BatteryLevelPrev", prevLevel);
						editor.putInt("BatteryStatusPrev", prevStatus);
						
						// The scale defaults to 100 when the extra is absent.
						int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	
						editor.putInt("BatteryScale", scale);
						
						// For example, level 45 with scale 50 gives 90.0, stored as 90. The cast
						// truncates, so 99.6 becomes 99.
						final float batteryPercentFloat = 100f * ((float)level / (float)scale );
						final int batteryPercent = (int) (batteryPercentFloat);
						
						editor.putInt("BATTERY_LEVEL", batteryPercent);
						
						// commit writes synchronously, so the new values are saved before the
						// update service is started.
						editor.commit();
							
	
						// Need to force update, and let the whole widget know about it
						final Intent forceUpIntent = new Intent(context, MightyToggleWidget.UpdateService.class).setAction(action);
						// The received action is passed on so the service can tell what triggered
						// the update.
						context.startService(forceUpIntent);
					}
				}
			}
		}
		catch( Exception ex )
		{
			// Logging here keeps any exception from escaping onReceive.
			Log.e("Awesome", "", ex);
		}
	}
}
