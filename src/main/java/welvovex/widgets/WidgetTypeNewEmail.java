/*
 * On tap, starts ACTION_SEND for plain text with no content attached, letting the system resolve
 * an app that accepts it. The icon has no state and is always drawn ON.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeNewEmail extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Needed because the context here need not be an Activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);		
	}

	@Override
	public String getAction()
	{	
		return "welvovex.widgets.EMAIL_ACTION";
	}
	
	@Override
	public int getToggleType()
	{
		return Skin.EMAIL;
	}  
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.EMAIL, Skin.ON, index );
	}
}
