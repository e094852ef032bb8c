/*
 * Writes levels to a fixed sysfs brightness file and reads the level back, so isOn reflects the
 * hardware, not this process.
 */
package welvovex.widgets.torches;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * HTC's flashlight LED, driven through its brightness file.
 */
public class HtcLedTorch implements Torch {

    private static final File BRIGHTNESS = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");

    public boolean isSupported(Context context) {
        // Supported only when this process may write the file; a missing file also gives false.
        return BRIGHTNESS.canWrite();
    }

    public void setOn(boolean on, Context context) {
        try {
            FileWriter out = new FileWriter(BRIGHTNESS);
            // "128" for on, "0" for off.
            out.write(on ? "128" : "0");
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "HTC flashlight failed", e);
        }
    }

    public boolean isOn(Context context) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(BRIGHTNESS));
            String value = in.readLine();
            in.close();
            // The first line is read as an integer: "128" is on and "0" is off. Unreadable or
            // non-numeric content counts as off.
            return value != null && Integer.parseInt(value.trim()) > 0;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    public int getType() {
        return TYPE_HTC;
    }
}
