/*
 * Locks the screen immediately on tap when this app is an active device admin through
 * DeviceAdminForceLock. Otherwise it starts StartForceLockActivity to obtain that admin role. The
 * policy manager and admin component are fetched on the first tap and kept in instance fields. The
 * icon has no state and is always drawn ON.
 */
package welvovex.widgets;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeForceLock extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs )
	{
		// Both fields are set together, so checking dpm alone also covers deviceAdminSample.
		if( dpm == null )
		{
			dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		    deviceAdminSample = new ComponentName( context, DeviceAdminForceLock.class );
		}
		
		// lockNow requires an active admin, hence the check before calling it.
		if( dpm.isAdminActive(deviceAdminSample) )
		{
			dpm.lockNow();
		}
		else
		{
			//launch the activity to get permissions to enable policy management
	    	Intent getAdminIntent = new Intent(context, StartForceLockActivity.class);
	    	getAdminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity( getAdminIntent );
		}		
	}
	
	
	@Override
	public String getAction()
	{	
		return "welvovex.widgets.FORCE_LOCK_ACTION";
	}
	
	
	@Override
	public int getToggleType() 
	{
		return Skin.FORCELOCK;
	}  
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.FORCELOCK, Skin.ON, index );
	}
	
	
	private DevicePolicyManager dpm = null;
    private ComponentName deviceAdminSample;
}
