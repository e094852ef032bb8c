/*
 * Looks up the hidden hardware service by reflection on every call. It switches the flashlight
 * through setFlashlightEnabled and reads it back with getFlashlightEnabled, falling back to the
 * last value set.
 */
package welvovex.widgets.torches;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Motorola's Android 2.1 flashlight, switched through the hidden hardware service.
 */
public class Moto21LedTorch implements Torch {

    /**
     * The last value setOn applied successfully, shared by all instances; isOn falls back to it
     * only when reading from the service fails.
     */
    private static boolean on = false;

    private static Object hardwareService() throws Exception {
        // ServiceManager.getService("hardware") returns the raw binder, which
        // IHardwareService.Stub.asInterface turns into the service object.
        Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
        IBinder binder = (IBinder) getService.invoke(null, "hardware");
        Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
        return stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
    }

    public boolean isSupported(Context context) {
        try {
            Object service = hardwareService();
            // getMethod throws NoSuchMethodException rather than returning null when the method is
            // missing, and the catch turns that into false.
            return service != null && service.getClass().getMethod("setFlashlightEnabled", boolean.class) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void setOn(boolean on, Context context) {
        try {
            Object service = hardwareService();
            service.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(service, on);
            // Updated only after the call succeeds, so a failure keeps the earlier value.
            Moto21LedTorch.on = on;
        } catch (Exception e) {
            Log.e(TAG, "Motorola flashlight failed", e);
        }
    }

    public boolean isOn(Context context) {
        try {
            Object service = hardwareService();
            return (Boolean) service.getClass().getMethod("getFlashlightEnabled").invoke(service);
        } catch (Exception e) {
            return on;
        }
    }

    public int getType() {
        return TYPE_MOTO21;
    }
}
