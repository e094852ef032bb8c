/*
 * Toggles the system auto-rotate setting when its action arrives and draws the on or off icon from
 * the setting's current value.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

class WidgetTypeAutoRotation extends WidgetTypeBase {
    @Override
    public void handleEvent(Context context, Intent intent, SharedPreferences prefs) {
        // Reads the current value and writes its opposite; writing system settings needs the
        // WRITE_SETTINGS permission.
        boolean autoOn = getAutoRotateOn(context);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoOn ? 0 : 1);            
    }

    public boolean getAutoRotateOn(Context context) {
        // Stays true when the setting is missing, so the icon shows ON and the first tap writes 0.
        boolean autoOn = true;
        try {
            autoOn = (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1);
        } 
        catch(Settings.SettingNotFoundException ex) {
            Log.e(LOGTAG, "Error getting auto rotation", ex);
        }
        
        return autoOn;
    }

    @Override
    public String getAction() {
        return "welvovex.widgets.AUTO_ROTATION";
    }

    @Override
    public int getToggleType() {
        return Skin.ROTATE;
    }

    @Override
    public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin, SharedPreferences prefs, int iconResource,
            RemoteViews views, int appWidgetId, int slot) {

        // The state is read again on every redraw, so the icon follows changes made outside the
        // widget.
        if (getAutoRotateOn(context))
            setToggleImageColourAndAlpha(prefs, iconResource, views, appWidgetId, skin, Skin.ROTATE, Skin.ON, slot);
        else
            setToggleImageColourAndAlpha(prefs, iconResource, views, appWidgetId, skin, Skin.ROTATE, Skin.OFF, slot);
   }
}
