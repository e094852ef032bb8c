/*
 * Keeps one static Camera shared by every instance, subclasses included. setOn opens it in torch
 * mode and releases it, isOn reports whether it is held, and isSupported probes with the held
 * camera or a temporary one.
 */
package welvovex.widgets.torches;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * The camera's flash held in torch mode, as Android 2.2 offers it. The camera stays open while
 * the torch is on.
 */
public class FroyoLedTorch implements Torch {

    /**
     * Non-null exactly while this process holds the camera for the torch. Static state is lost
     * when the process ends, and isOn then reports off.
     */
    private static Camera camera = null;

    public boolean isSupported(Context context) {
        // Reuses the held camera while the torch is on, because a second open would fail; only a
        // probe opened here is released in finally.
        Camera probe = camera;
        try {
            if (probe == null)
                probe = Camera.open();
            // Camera.open returns null on a device without a back-facing camera and throws a
            // RuntimeException when the camera is busy; both count as unsupported.
            if (probe == null)
                return false;
            List<String> modes = probe.getParameters().getSupportedFlashModes();
            return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (RuntimeException e) {
            Log.e(TAG, "No camera flash", e);
            return false;
        } finally {
            if (probe != null && probe != camera)
                probe.release();
        }
    }

    public void setOn(boolean on, Context context) {
        try {
            // Turning on when already on, or off when already off, does nothing.
            if (on && camera == null) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else if (!on && camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera torch failed", e);
        }
    }

    public boolean isOn(Context context) {
        return camera != null;
    }

    public int getType() {
        return TYPE_FROYO;
    }
}
