/*
 * Makes a widget slot launch an app chosen by the user instead of toggling a setting. The package,
 * activity and icon id are read from preferences under keys of the form
 * "<appWidgetId>_<slot>_...". handleEvent does nothing, because the click goes straight to the
 * activity.
 */
package welvovex.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

class WidgetTypeAppShortcut extends WidgetTypeBase {
    @Override
    public void handleEvent(Context context, Intent intent, SharedPreferences prefs) {
        
    }

    @Override
    public String getAction() {
        // No broadcast is sent for this type, so doWeHandleAction only matches the literal string
        // NONE.
        return "NONE";
    }

    @Override
    public int getToggleType() {
        return Skin.APPSHORTCUT;
    }

    @Override
    public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin, SharedPreferences prefs, int iconResource,
            RemoteViews views, int appWidgetId, int slot) {
        // Get the app icon
        int appIcon = prefs.getInt(appWidgetId + "_" + slot + "_icon", 0);
        String activityPackage = prefs.getString(appWidgetId + "_" + slot + "_package", "");
        
        Uri toggleUri = Uri.parse("android.resource://" + activityPackage + "/" + appIcon);
        views.setImageViewUri(iconResource, toggleUri);

        // Need to reset the colour to zero, as otherwise this will be colourised
        views.setInt(iconResource, "setColorFilter", 0x00000000);

        // And need to reset the alpha to 255 for the same reason
        views.setInt(iconResource, "setAlpha", 255);
    }
    
    /**
     * Overrides the base class binding: the button starts an activity directly instead of
     * broadcasting to the widget provider.
     */
    @Override
    public void matchButtonToAction(Context context, SharedPreferences prefs, RemoteViews views, String action, int button, int appWidgetId, int slot) {
        // Fire an activity intent that the user specifies
        String activityPackage = prefs.getString(appWidgetId + "_" + slot + "_package", "");
        String targetActivity = prefs.getString(appWidgetId + "_" + slot + "_activity", "");
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(activityPackage, targetActivity);
        // NEW_TASK is needed because the activity is started from a widget, outside any activity's
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        views.setOnClickPendingIntent(button, pendingIntent);        
    }
}
