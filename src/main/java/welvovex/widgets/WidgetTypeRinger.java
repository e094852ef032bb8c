/*
 * Ringer toggle that cycles the AudioManager ringer mode on each tap and draws the current mode.
 * The mode is read from AudioManager on every call, so there is no cached state. AudioManager
 * numbers the modes silent 0, vibrate 1 and normal 2. The icon maps them to OFF, VIBRATE and ON.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.RemoteViews;

class WidgetTypeRinger extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs )
	{
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int newRinger = am.getRingerMode();
		// Modulo 3 rotates through the modes: normal 2 becomes silent 0, silent 0 becomes vibrate
		// 1, and vibrate 1 becomes normal 2.
		newRinger = (newRinger + 1)% 3;
		
		// The toast names the mode about to be set, before setRingerMode is called.
		switch( newRinger )
		{
		case AudioManager.RINGER_MODE_SILENT:
			showNotification( context, R.string.sound_off_toast );
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			showNotification( context, R.string.vibrate_on_toast );
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			showNotification( context, R.string.sound_on_toast );
			break;
			
		default:
			break;
		}

		am.setRingerMode( newRinger );
	}
	
	@Override
	public String getAction()
	{	
		return "welvovex.widgets.SOUND_ACTION";
	}
	
	@Override
	public int getToggleType()
	{
		return Skin.SOUND;
	}
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		
		// There is no default case, so any other mode value leaves the icon unchanged.
		switch (ringerMode)
		{
			case AudioManager.RINGER_MODE_SILENT:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.SOUND, Skin.OFF, index );
				
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.SOUND, Skin.VIBRATE, index );
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.SOUND, Skin.ON, index );
				break;
		}
	}
}
