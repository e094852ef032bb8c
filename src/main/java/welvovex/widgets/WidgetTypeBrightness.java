/*
 * Cycles screen brightness through four steps on each tap: low, medium, full and automatic. It
 * then draws the icon that matches the current step. The step lives in the static
 * brightnessSetting, which all instances share. A value of -1 means it has not been read yet, and
 * the first call to handleEvent or updateWidgetIcon fills it from system settings through
 * getBrightnessFromSettings. Manual steps are applied by starting SetBrightnessActivity with the
 * step as the "Brightness" extra; the automatic step is applied by switching the system brightness
 * mode.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

class WidgetTypeBrightness extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		int autoBrightness;
		
		try 
		{
			autoBrightness = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} 
		catch (Settings.SettingNotFoundException e) 
		{
			// Without a readable mode setting the tap is ignored and the step does not advance.
			return;
		}

		// Only the side effect on brightnessSetting is used; the return value is dropped.
		if(brightnessSetting == -1)
			getBrightnessFromSettings( context );
		
		// Rotate brightness
		brightnessSetting = brightnessSetting + 127;
		// Steps are 127 apart, so taps walk 0 -> 127 -> 254 -> 381, and 381 + 127 = 508 exceeds
		// 381 and wraps back to 0.
		if (brightnessSetting > 381)
			brightnessSetting = 0;
		
		// Leaving automatic for a manual step first sets the system mode to manual, so the level
		// set by the activity applies.
		if (autoBrightness == 1 && brightnessSetting != AUTO_BRIGHTNESS)
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		
		// Switching to automatic only writes the mode; no activity is started in that case.
		if (brightnessSetting == AUTO_BRIGHTNESS && autoBrightness != 1)
		{
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} 
		else 
		{
			Intent intentBrightness = new Intent(context, SetBrightnessActivity.class);
			intentBrightness.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentBrightness.putExtra("Brightness", brightnessSetting);
			context.startActivity(intentBrightness);
		}

		switch (brightnessSetting) 
		{
			case LOW_BRIGHTNESS:
				Toast.makeText(context, context.getString(R.string.low_brightness_toast), Toast.LENGTH_SHORT).show();
				break;
			case MED_BRIGHTNESS:
				Toast.makeText(context, context.getString(R.string.medium_brightness_toast), Toast.LENGTH_SHORT).show();
				break;
			case FULL_BRIGHTNESS:
				Toast.makeText(context, context.getString(R.string.high_brightness_toast), Toast.LENGTH_SHORT).show();
				break;
			case AUTO_BRIGHTNESS:
				Toast.makeText(context, context.getString(R.string.auto_brightness_toast), Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
{
		// Seeds the shared step on first use, so the icon can be drawn before any tap.
		if(brightnessSetting == -1)
			getBrightnessFromSettings( context );
		
		// There is no default case, so a value outside the four steps draws nothing.
		switch (brightnessSetting) 
		{
			case LOW_BRIGHTNESS:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BRIGHTNESS, Skin.LOW, index );
				break;
				
			case MED_BRIGHTNESS:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BRIGHTNESS, Skin.MED, index );
				break;
				
			case FULL_BRIGHTNESS:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BRIGHTNESS, Skin.HIGH, index );
				break;
				
			case AUTO_BRIGHTNESS:
				setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BRIGHTNESS, Skin.AUTO, index );
				break;
		}
	}
	
	
	@Override
	public int getToggleType() 
	{	
		return Skin.BRIGHTNESS;
	}
	
	
	@Override
	public String getAction() 
	{
		return "welvovex.widgets.BRIGHTNESS_ACTION";
	}
	
	
	/**
	 * Maps system state to a step. Automatic mode gives 381. Otherwise the raw brightness is
	 * bucketed: below 64 gives 0, 64 to 195 gives 127, and 196 and up gives 254. For example, a
	 * raw value of 100 gives 127 (medium).
	 */
	private int getBrightnessFromSettings( Context context )
	{
		int autoBrightness = 0;
		try 
		{
			autoBrightness = Settings.System.getInt( context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE );
		} 
		catch (Settings.SettingNotFoundException e) 
		{
			// A missing mode setting is treated as automatic.
			autoBrightness = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			brightnessSetting = AUTO_BRIGHTNESS;
		}
		
		if ( autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC )
			brightnessSetting = AUTO_BRIGHTNESS;
		else
		{
			try 
			{
				brightnessSetting = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} 
			catch (Settings.SettingNotFoundException e) 
			{
				// If the raw brightness is missing, brightnessSetting keeps its previous value and
				// is bucketed as that value; on the first read -1 is below 64 and becomes
				// LOW_BRIGHTNESS.
				Log.e(LOGTAG, "Brightness Setting Wasn't Found");
			}
			
			if (brightnessSetting < 64)
				brightnessSetting = LOW_BRIGHTNESS;
			else if (brightnessSetting < 196)
				brightnessSetting = MED_BRIGHTNESS;
			else
				brightnessSetting = FULL_BRIGHTNESS;
		}
		
		return brightnessSetting;
	}
	
	
	//STATIC CONSTANTS
	private static final String LOGTAG = "Awesome";
	/**
	 * Step values serve both as switch labels and as the extra sent to SetBrightnessActivity;
	 * being 127 apart, the +127 rotation in handleEvent lands on each one in turn.
	 */
	private static final int LOW_BRIGHTNESS = 0;
	private static final int MED_BRIGHTNESS = 127;
	private static final int FULL_BRIGHTNESS = 254;
	private static final int AUTO_BRIGHTNESS = 381;
	/**
	 * The field is static, so every brightness toggle in the process shares one step.
	 */
	private static int brightnessSetting = -1;
}
