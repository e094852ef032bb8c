/*
 * Opens the system screen that asks the user to enable DeviceAdminForceLock as a device
 * administrator, with an explanation string. It then finishes itself half a second later from a
 * background thread, so only the system screen remains.
 */
package welvovex.widgets;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class StartForceLockActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        ComponentName deviceAdminSample = new ComponentName(this, DeviceAdminForceLock.class);
        Intent installIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        installIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminSample);
        installIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.add_admin_extra_desc));
        startActivity(installIntent);
        final Activity activity = this;
        Thread t = new Thread() {
            public void run() {
                try {
                    // An interrupt only cuts the wait short; finish still runs.
                    sleep(500);
                } catch (InterruptedException e) {
                }
                activity.finish();
            }
        };
        t.start();
    }
}
