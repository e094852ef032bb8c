package welvovex.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

//------------------------------------------------------------------------------
// This type is used for user configurable shortcuts to applications and other 
// intent actions.
//------------------------------------------------------------------------------
class WidgetTypeSettingsShortcut extends WidgetTypeBase
{
	//------------------------------------------------------------------------------
	// There's nothing to handle for this widget type
	//------------------------------------------------------------------------------
	@Override
	public void handleEvent(Context context, Intent intent,
			SharedPreferences preferences) {
		
	}
	
	public String getAction()
	{
		return "welvovex.widgets.SETTINGS_ACTION";
	}
	
	public int getToggleType()
	{
		return Skin.SETTINGSSHORTCUT;
	}

	//------------------------------------------------------------------------------
	// Sets the icon from the uri stored in the preferences and, if the skin
	// uses a user icon colour, applies that colour and its alpha
	//------------------------------------------------------------------------------
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin,
			SharedPreferences preferences, int widgetLayoutId,
			RemoteViews updateViews, int widget_id, int button_number) {
				
		// Preference key is "<widget_id>_<button_number>_uri". For example, widget 12 button 3
		// reads "12_3_uri". A missing key gives "".
		String uriString = preferences.getString(widget_id + "_" + button_number + "_uri", "");
		Uri iconUri = Uri.parse(uriString);
		if (iconUri != null)
		{
			updateViews.setImageViewUri(widgetLayoutId, iconUri);
		}
		
		if (skin.userIconColourOn)
		{
			// The colour is set without its alpha, so the returned user alpha is applied here as a
			// separate step.
			int userAlpha = setButtonColourWithoutAlpha(skin, preferences, updateViews, widget_id, widgetLayoutId, true);
			updateViews.setInt(widgetLayoutId, "setAlpha", userAlpha);
		}
	}

	@Override
	public void matchButtonToAction(Context context, SharedPreferences preferences, RemoteViews updateViews, String action, int buttonID, int widgetID, int button_slot) 
	{
		// The action string stored under "<widgetID>_<button_slot>_action" becomes the intent
		// action. It is "" when the slot was never configured.
		String intentString = preferences.getString(widgetID + "_" + button_slot + "_action", "");			        	
		Intent intent = new Intent(intentString);
		// NEW_TASK is needed because the activity is launched from the widget host, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
		// With request code 0 and no flags, slots that store the same action share one
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);		            	
		updateViews.setOnClickPendingIntent(buttonID, pendingIntent);					
	    
	}				

}
