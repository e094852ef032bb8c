package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import afzkl.development.mColorPicker.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

	private Application app;
	private SharedPreferences prefs;
	private AppWidgetManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(MightyToggleWidget.PREFS_NAME, 0);
		manager = AppWidgetManager.getInstance(app);
	}

	private AwesomeClockActivity configure(int id, boolean editMode) {
		Intent intent = new Intent(app, AwesomeClockActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.putExtra("Edit Mode", editMode);
		AwesomeClockActivity activity = Robolectric.buildActivity(AwesomeClockActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void pickColour(Activity activity, int button) {
		activity.findViewById(button).performClick();
		((ColorPickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void select(Activity activity, int combo, String skinName) {
		Spinner spinner = (Spinner) activity.findViewById(combo);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((Skin) spinner.getItemAtPosition(i)).skinName.equals(skinName))
				spinner.setSelection(i);
		}
	}

	private static String digit(View clock, int id) {
		Uri uri = ReflectionHelpers.getField(clock.findViewById(id), "mUri");
		return uri.getLastPathSegment();
	}

	private void assertShowsTimeNow(View clock) {
		String format = DateFormat.is24HourFormat(app) ? "HHmm" : "hhmm";
		String before = new SimpleDateFormat(format).format(new Date());
		String shown = "";
		for (int id : new int[] { R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2 })
			shown += digit(clock, id).replace("number_", "").replace(".png", "");
		String after = new SimpleDateFormat(format).format(new Date());
		assertTrue(shown + " at " + before, shown.equals(before) || shown.equals(after));
	}

	int saveClock() {
		BarWidgetTest.addLocation(prefs);
		int id = shadowOf(manager).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity activity = configure(id, false);
		select(activity, R.id.iconSkinCombo, "No logo");
		select(activity, R.id.backgroundSkinCombo, "Default");
		select(activity, R.id.numbersSkinCombo, "Default");
		select(activity, R.id.weatherSkinCombo, "Default");
		ShadowLooper.idleMainLooper();
		pickColour(activity, R.id.backgroundColourButton);
		pickColour(activity, R.id.textColourButton);
		activity.findViewById(R.id.radio_fahrenheit).performClick();
		activity.findViewById(R.id.radio_kph).performClick();
		activity.findViewById(R.id.addWidget).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		return id;
	}

	@Test
	public void savedClockShowsTheTimeDateAndPlace() {
		int id = saveClock();
		assertEquals("London, United Kingdom", prefs.getString("weather_location_" + id, null));
		assertFalse(prefs.getBoolean("weather_temp_in_c" + id, true));
		View clock = BarWidgetTest.widgetView(id);
		assertShowsTimeNow(clock);
		assertEquals(new SimpleDateFormat("E, MMM d, yyyy").format(new Date()),
				((TextView) clock.findViewById(R.id.clockDate)).getText().toString());
		assertEquals("London", ((TextView) clock.findViewById(R.id.clockLocation)).getText().toString());
		assertNotNull(((android.widget.ImageView) clock.findViewById(R.id.mainBackground)).getDrawable());
	}

	@Test
	public void withoutALocationTheClockIsNotAdded() {
		int id = shadowOf(manager).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity activity = configure(id, false);
		activity.findViewById(R.id.addWidget).performClick();
		assertEquals("Please add a weather location", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void editModeReloadsTheClock() {
		int id = saveClock();
		AwesomeClockActivity activity = configure(id, true);
		assertEquals("No logo", ((Skin) ((Spinner) activity.findViewById(R.id.iconSkinCombo)).getSelectedItem()).skinName);
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_fahrenheit)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_kph)).isChecked());
		assertEquals("London", ((LocationInfo) ((Spinner) activity.findViewById(R.id.locationSpinner)).getSelectedItem()).shortLocation);
		assertEquals(prefs.getString("WidgetTextColour_" + id, null),
				Utils.toColourString(((TintChooserButton) activity.findViewById(R.id.textColourButton)).getTintColour()));
	}

	@Test
	public void eachMinuteTheClockRedrawsWithTheStoredWeather() throws Exception {
		int id = saveClock();
		prefs.edit().putBoolean("5_day_weather" + id, true).putInt("London, United Kingdom_weather_2_code", 113)
				.putString("London, United Kingdom_weather_2_minf", "50").putString("London, United Kingdom_weather_2_maxf", "61")
				.putString("London, United Kingdom_weather_2_dayname", "Wed").commit();
		ShadowAlarmManager.ScheduledAlarm tick = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(60 * 1000, tick.getIntervalMs());
		tick.operation.send();
		ShadowLooper.idleMainLooper();
		View clock = BarWidgetTest.widgetView(id);
		assertShowsTimeNow(clock);
		assertEquals("50/61\u00B0F", ((TextView) clock.findViewById(R.id.tempField2)).getText().toString());
		assertEquals("Wed", ((TextView) clock.findViewById(R.id.dayField2)).getText().toString());
		assertEquals("sunny.png", digit(clock, R.id.widgetIcon2));
		clock.findViewById(R.id.widgetSlot2).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("dayDelta", -1));
	}
}
