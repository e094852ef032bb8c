/*
 * On every broadcast it receives, sends the app's NEW_WIDGET_INSTANCE_ADDED broadcast. It then
 * passes the shared preferences, under the same name SkinManager uses, to
 * MightyToggleWidget.onPhoneStartup.
 */
package welvovex.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartupReceiver extends BroadcastReceiver {

	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        Intent regBatteryIntent = new Intent("welvovex.widget.NEW_WIDGET_INSTANCE_ADDED");
        regBatteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(regBatteryIntent);
        MightyToggleWidget.onPhoneStartup(context, prefs);     
    }
}
