/*
 * Fills a widget slot with a blank icon and handles no events of its own. Tapping the slot still
 * opens an activity in this package, chosen by the MAIN_ACTIVITY_CLASS preference.
 */
package welvovex.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeSpacer extends WidgetTypeBase
{
	//------------------------------------------------------------------------------
	// There's nothing to handle for this widget type.. it does nothing.
	//------------------------------------------------------------------------------
	@Override
	public void handleEvent(Context context, Intent intent,
			SharedPreferences preferences) {
	}
	
	public String getAction()
	{
		return "NONE";
	}
	
	public int getToggleType()
	{
		return Skin.SPACER;
	}

	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin,
			SharedPreferences preferences, int widgetLayoutId,
			RemoteViews updateViews, int widget_id, int button_number) {
		
		// Passes resource id 0 so the slot's image view is left without a drawable, which keeps
		// the gap empty.
		updateViews.setImageViewResource(widgetLayoutId, 0);
	}
	
	@Override
	public void matchButtonToAction(Context context, SharedPreferences preferences, RemoteViews updateViews, String action, int buttonID, int widgetID, int button_slot) 
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Falls back to welvovex.widgets.MainAppActivity when the preference is unset, so a spacer
		// is never left without a target. The class is always resolved inside this app's own
		// package.
		String activity = preferences.getString("MAIN_ACTIVITY_CLASS", "welvovex.widgets.MainAppActivity");
		intent.setClassName(context.getPackageName(), activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);		            	
		updateViews.setOnClickPendingIntent(buttonID, pendingIntent);					
	    
	}
	
	

}
