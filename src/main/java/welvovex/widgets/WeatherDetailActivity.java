/*
 * Full-screen pager showing weather details for one widget's location. It reads the location,
 * widget id and starting day from the launching intent, loads that widget's unit settings from
 * preferences, passes them to the pager adapter, and opens on the requested day. Leaving the
 * screen finishes the activity.
 */
package welvovex.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Window;

public class WeatherDetailActivity extends Activity {

	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
	private LayoutInflater inflater;
	private SharedPreferences prefs;

	private boolean tempInC;
	private String location;
	private int widgetId;

	private ViewPager awesomePager;

	private int selectedDay;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This is done on attach, when the window exists, so the window uses 8 bits per channel
		// including alpha.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_detail_pager);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = getSharedPreferences(PREFS_NAME, 0);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		location = intent.getStringExtra("location");
		widgetId = intent.getIntExtra("widgetId", -1);
		// dayDelta picks the first page shown; without it the pager opens on page 0.
		selectedDay = intent.getIntExtra("dayDelta", 0);

		if (location == null || widgetId == -1) {
			// need a location and widget id to proceed
			finish();
		}

		// Unit settings are stored per widget by adding the id to the key, and both default to
		// true when unset.
		tempInC = prefs.getBoolean("weather_temp_in_c" + widgetId, true);
		boolean windInMph = prefs.getBoolean("weather_wind_in_mph" + widgetId, true);

		WeatherDetailAdapter wda = new WeatherDetailAdapter(this, inflater, location, widgetId, tempInC, windInMph,
				prefs);

		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(wda);
		awesomePager.setCurrentItem(selectedDay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

}
