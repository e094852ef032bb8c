/*
 * Contract for each kind of widget slot: it names the action its slot sends, says whether it
 * handles a given action, handles the event when it arrives, and redraws the slot's button and
 * icon into RemoteViews.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

interface WidgetType {
    public abstract String getAction();

    public abstract boolean doWeHandleAction(String action);

    public abstract int getToggleType();

    public abstract void handleEvent(Context context, Intent intent, SharedPreferences prefs);

    public abstract void updateGfx(Context ctxt, BarWidgetInstanceSkin mySkin, SharedPreferences prefs, int i, RemoteViews views,
            int appWidgetId);

    public abstract void updateWidgetIcon(Context ctxt, BarWidgetInstanceSkin mySkin, SharedPreferences prefs, int currentIcon,
            RemoteViews views, int appWidgetId, int slot);
}
