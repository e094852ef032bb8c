/*
 * Toggles the master auto-sync switch on each event and draws the on or off icon from its current
 * state.
 */
package welvovex.widgets;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeAutoSync extends WidgetTypeBase {
    @Override
    public void handleEvent(Context context, Intent intent, SharedPreferences prefs) {
        // Reverse the current sync state
        boolean currentlySyncing = ContentResolver.getMasterSyncAutomatically();
        ContentResolver.setMasterSyncAutomatically(!currentlySyncing);
    }

    @Override
    public String getAction() {
        return "welvovex.widgets.AUTO_SYNC";
    }

    @Override
    public int getToggleType() {
        return Skin.SYNC;
    }

    @Override
    public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin, SharedPreferences prefs, int iconResource,
            RemoteViews views, int appWidgetId, int slot) {
        // Show the icon for the current sync state
        if (ContentResolver.getMasterSyncAutomatically())
            setToggleImageColourAndAlpha(prefs, iconResource, views, appWidgetId, skin, Skin.SYNC, Skin.ON, slot);
        else
            setToggleImageColourAndAlpha(prefs, iconResource, views, appWidgetId, skin, Skin.SYNC, Skin.OFF, slot);
    }
}
