/*
 * Sets the screen brightness from an intent extra, then closes itself half a second later. The
 * value is written to the system setting and also applied to this window, so the change shows at
 * once. Without extras it finishes straight away.
 */
package welvovex.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class SetBrightnessActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing "Brightness" key reads as 0, which stores 0 and gives the window the 25
			// floor below.
			int brightness = extras.getInt("Brightness");
			setBrightness(brightness);
		} else {
			finish();
		}
	}

	private void setBrightness(int brightness) {
		try {
			// The system setting keeps the raw value, even 0; only the window value is raised.
			android.provider.Settings.System.putInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// use a minimum window brightness instead of zero
			if (brightness == 0) {
				brightness = 25; // 10%
			}
			// set the actually brightness
			layoutParams.screenBrightness = (float) brightness / 255f;
			// apply attribute changes to this window
			getWindow().setAttributes(layoutParams);
		} catch (Exception e) {
			// A failure to write is only logged, and the delayed finish still runs.
			Log.d("Bright", "toggleBrightness: " + e);
		}

		final Activity activity = this;
		// Finishing after 500 ms on a separate thread gives the new window brightness time to take
		// effect.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				activity.finish();
			}
		};
		t.start();
	}
}
