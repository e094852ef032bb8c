/*
 * Device admin receiver that shows a short toast when the system reports that device admin has
 * been enabled for this receiver.
 */
package welvovex.widgets;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceAdminForceLock extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, context.getString(R.string.force_lock_permission_granted));
    }

    void showToast(Context context, CharSequence msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
