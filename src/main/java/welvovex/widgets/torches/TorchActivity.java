/*
 * Shows a full-screen layout at near-maximum brightness when opened from the widget. onCreate
 * records the system brightness mode and level into the two fields before raising the brightness,
 * and onPause writes them back and closes the activity half a second later on a separate thread.
 * setBrightness changes both the system-wide brightness setting and this window's brightness, so
 * it serves both for raising the brightness and for restoring manual mode.
 */
package welvovex.widgets.torches;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import welvovex.widgets.R;

public class TorchActivity extends Activity {
    private static final String LOGTAG = "Awesome";
    /**
     * Sentinel meaning no saved brightness level; it is kept apart from real levels 0 to 255.
     */
    private static final int AUTO_BRIGHTNESS = -1;
    private int brightnessSetting;
    private boolean autoBrightness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // finish() only schedules closing, so the rest of onCreate still runs after it.
        if (intent == null || intent.getBooleanExtra("CALLED_FROM_WIDGET", false) == false) {
            finish();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setBrightness, which overwrites the system level that is being saved.
        saveBrightnessSetting(this);
        // Gives a window brightness of 254/255, about 0.996.
        setBrightness(254);
        setContentView(R.layout.torch_layout);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        restoreBrightnessSetting(this);
        // Waits 500 ms and then calls finish() from this background thread; an interrupt during
        // the wait skips the finish.
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(500);
                    finish();
                } catch (InterruptedException ie) {
                }
            }
        };
        t.start();
    }

    private void restoreBrightnessSetting(Context context) {

        // In automatic mode the mode is written back, and the level saved with it when there was one.
        if (autoBrightness) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            // The level is written only if saveBrightnessSetting could read one, because the
            // sentinel -1 is not a valid level.
            if (brightnessSetting != AUTO_BRIGHTNESS) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        brightnessSetting);
            }
        } else {
            // In manual mode the saved level passes through setBrightness, which restores the
            // system setting and the window value together.
            setBrightness(brightnessSetting);
        }
    }

    private void setBrightness(int brightness) {
        try {            
            android.provider.Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,
                    brightness);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // A window brightness of 0 would turn the screen off, so use a low minimum instead
            lp.screenBrightness = (brightness == 0 ? 25 : brightness) / 255.0f;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.d(LOGTAG, "toggleBrightness: " + e);
        }
    }
    
    private void saveBrightnessSetting(Context context) {
        int brightnessMode;
        try {
            brightnessMode = Settings.System.getInt(context
                    .getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (SettingNotFoundException snfe) {
            // A missing mode setting is treated as automatic, with the sentinel level.
            brightnessSetting = AUTO_BRIGHTNESS;
            brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        }

        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            // In automatic mode, a missing level falls back to the sentinel instead of throwing.
            brightnessSetting = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, AUTO_BRIGHTNESS);
            autoBrightness = true;
        } else {
            try {
                brightnessSetting = Settings.System.getInt(context
                        .getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                autoBrightness = false;
            } catch (SettingNotFoundException e) {
                // The fields then keep their earlier values, which are 0 and false on the first
                // call, so restoring would apply level 0.
                Log.e(LOGTAG, "Brightness Setting Wasn't Found");
            }
        }
    }
}
