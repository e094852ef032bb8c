/*
 * On tap, sendSMS starts a view of the MIME type vnd.android-dir/mms-sms, which opens the
 * messaging app; this code sends nothing itself. The icon has no state and is always drawn ON.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeNewSms extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{
		sendSMS( context );		
	}
	
	@Override
	public String getAction()
	{	
		return "welvovex.widgets.SMS_ACTION";
	}
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.SMS, Skin.ON, index );
	}
	
	@Override
	public int getToggleType()
	{
		return Skin.SMS;
	}  
	
	private void sendSMS(Context context)
	{
	    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	    sendIntent.setType("vnd.android-dir/mms-sms");
	    // Needed because the context here need not be an Activity.
	    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    
	    context.startActivity(sendIntent);
	}
}
