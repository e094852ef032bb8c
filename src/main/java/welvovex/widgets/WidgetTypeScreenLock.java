/*
 * Screen lock toggle that disables and re-enables the keyguard on tap through a KeyguardLock from
 * KeyguardManager. The state lives in static fields shared by all instances and is reset when the
 * process restarts. lockGuarded starts true, and the icon reflects only that flag, not the
 * device's actual keyguard state.
 */
package welvovex.widgets;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeScreenLock extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		// The flag is flipped first; false means this tap disables the keyguard.
		lockGuarded = !lockGuarded;
		if (lockGuarded == false) 
		{
			showNotification( context, R.string.screen_lock_disabled_toast );
			
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE );
			// A new lock is created on each disable; the string is its tag.
			keyguardLock = keyguardManager.newKeyguardLock("WelvovexStuff");
			keyguardLock.disableKeyguard();
		} 
		else if (keyguardManager != null && keyguardLock != null) 
		{
			showNotification( context, R.string.screen_lock_enabled_toast );
			
			keyguardLock.reenableKeyguard();
			// Cleared so the next disable creates a fresh lock.
			keyguardLock = null;
		}
	}
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		if (lockGuarded) 
		{
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.LOCK, Skin.ON, index );
		} 
		else 
		{
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.LOCK, Skin.OFF, index );
		}
	}
	
	@Override
	public int getToggleType() 
	{	
		return Skin.LOCK;
	}
	
	
	@Override
	public String getAction() 
	{
		return "welvovex.widgets.LOCK_ACTION";
	}
	
	//PRIVATE MEMBERS
	private static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private static boolean lockGuarded = true;
}
