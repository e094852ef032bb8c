/*
 * Drives the clock widget's configure screen under Robolectric and checks what the saved widget
 * draws and stores. Tests build the screen with configure, set skins and colours through select
 * and pickColour, and press the add button. saveClock bundles those steps and is also called from
 * other test classes. Everything shares one preferences file, and the main looper is idled after
 * each step so posted work settles before views or preferences are read. Drawn images are read
 * back through digit, which takes the file name from each image view's URI.
 */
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

import com.sun.net.httpserver.HttpServer;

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

	/**
	 * Opaque yellow in ARGB form: alpha, red and green are 0xFF and blue is 0, so pickColour sets
	 * the sliders to 255, 255, 255 and 0.
	 */
	private static final int YELLOW = 0xFFFFFF00;
	private Application app;
	/**
	 * The same preferences file the widget code writes to, so tests can read keys such as the
	 * chosen location and text colour.
	 */
	private SharedPreferences prefs;
	private AppWidgetManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(MightyToggleWidget.PREFS_NAME, 0);
		manager = AppWidgetManager.getInstance(app);
	}

	/**
	 * Opens the configure screen for an existing widget id. With editMode true it loads that
	 * widget's saved settings, as the edit tests check. setup runs create, start and resume, and
	 * idling the looper lets work the screen posted finish before the caller looks at views.
	 */
	private AwesomeClockActivity configure(int id, boolean editMode) {
		Intent intent = new Intent(app, AwesomeClockActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.putExtra("Edit Mode", editMode);
		AwesomeClockActivity activity = Robolectric.buildActivity(AwesomeClockActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Sets the picker's alpha, red, green and blue sliders to the colour, and presses Ok. */
	static void pickColour(Activity activity, int button, int colour) {
		activity.findViewById(button).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		// The picker keeps its sliders in a private field, read here by reflection; the loop
		// assumes four of them in alpha, red, green, blue order.
		SeekBar[] sliders = ReflectionHelpers.getField(picker, "channels");
		// The shift takes one byte per slider from the top down, and >>> binds tighter than &. For
		// YELLOW, i = 0 gives (0xFFFFFF00 >>> 24) & 0xFF = 255, and i = 3 gives 0xFFFFFF00 & 0xFF
		// = 0.
		for (int i = 0; i < 4; i++)
			sliders[i].setProgress(colour >>> (24 - 8 * i) & 0xFF);
		// Pressing the positive button is what applies the colour to the chooser button; idling
		// lets the dialog's result be handled before the next step.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Checks every item, so with duplicate names the last match wins, and with no match the
	 * selection stays as it was. Items are cast to Skin, so the spinner must hold only skins.
	 */
	static void select(Activity activity, int combo, String skinName) {
		Spinner spinner = (Spinner) activity.findViewById(combo);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((Skin) spinner.getItemAtPosition(i)).skinName.equals(skinName))
				spinner.setSelection(i);
		}
	}

	/**
	 * Returns the file name of the image the widget view was given, read from the ImageView's
	 * private mUri field; a view with no URI set makes this throw on null.
	 */
	static String digit(View clock, int id) {
		Uri uri = ReflectionHelpers.getField(clock.findViewById(id), "mUri");
		return uri.getLastPathSegment();
	}

	private void assertShowsTimeNow(View clock) {
		// Follows the device's 12 or 24 hour setting, as the widget does; with hhmm, 13:05 becomes
		// 0105.
		String format = DateFormat.is24HourFormat(app) ? "HHmm" : "hhmm";
		String before = new SimpleDateFormat(format).format(new Date());
		String shown = "";
		// Each digit image is named like number_7.png, so stripping the prefix and suffix leaves
		// the digit, and the four joined give, say, 0945.
		for (int id : new int[] { R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2 })
			shown += digit(clock, id).replace("number_", "").replace(".png", "");
		// Formatting the time before and after reading the digits lets the check pass when the
		// minute rolls over between reads. For example, 1059 shown with before 1059 passes, and so
		// does 1100 with after 1100.
		String after = new SimpleDateFormat(format).format(new Date());
		assertTrue(shown + " at " + before, shown.equals(before) || shown.equals(after));
	}

	/**
	 * Creates and saves a fully configured clock and returns its widget id. It needs the location
	 * that addLocation stores. It picks fixed skins, a background with alpha 0x80, the given text
	 * colour, Fahrenheit and kph, then presses add. The asserts check for RESULT_OK with the
	 * widget id, which is how the home screen learns the widget was set up.
	 */
	int saveClock(int textColour) {
		BarWidgetTest.addLocation(prefs);
		int id = shadowOf(manager).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity activity = configure(id, false);
		select(activity, R.id.iconSkinCombo, "No logo");
		select(activity, R.id.backgroundSkinCombo, "Default");
		select(activity, R.id.numbersSkinCombo, "Default");
		select(activity, R.id.weatherSkinCombo, "Default");
		// Lets the spinners' selection changes be handled before the colour dialogs open.
		ShadowLooper.idleMainLooper();
		pickColour(activity, R.id.backgroundColourButton, 0x80102030);
		pickColour(activity, R.id.textColourButton, textColour);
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
		int id = saveClock(YELLOW);
		// The location key is weather_location_ plus the widget id.
		assertEquals("London, United Kingdom", prefs.getString("weather_location_" + id, null));
		// This unit key has no separator before the id; false here means Fahrenheit was stored.
		assertFalse(prefs.getBoolean("weather_temp_in_c" + id, true));
		View clock = BarWidgetTest.widgetView(id);
		assertShowsTimeNow(clock);
		// The date line is a weekday, month, day and year in the default locale.
		assertEquals(new SimpleDateFormat("E, MMM d, yyyy").format(new Date()),
				((TextView) clock.findViewById(R.id.clockDate)).getText().toString());
		// Only the short place name is drawn, not the country.
		assertEquals("London", ((TextView) clock.findViewById(R.id.clockLocation)).getText().toString());
		assertNotNull(((android.widget.ImageView) clock.findViewById(R.id.mainBackground)).getDrawable());
	}

	@Test
	public void withoutALocationTheClockIsNotAdded() {
		// No location is added in this test, so pressing add must show a toast, keep the screen
		// open and leave RESULT_CANCELED, so the widget stays unconfigured.
		int id = shadowOf(manager).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity activity = configure(id, false);
		activity.findViewById(R.id.addWidget).performClick();
		assertEquals("Please add a weather location", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void editModeReloadsTheClock() {
		int id = saveClock(YELLOW);
		// Reopening in edit mode must restore the skin, units and location that saveClock stored.
		AwesomeClockActivity activity = configure(id, true);
		assertEquals("No logo", ((Skin) ((Spinner) activity.findViewById(R.id.iconSkinCombo)).getSelectedItem()).skinName);
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_fahrenheit)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_kph)).isChecked());
		assertEquals("London", ((LocationInfo) ((Spinner) activity.findViewById(R.id.locationSpinner)).getSelectedItem()).shortLocation);
	}

	@Test
	public void updatingAClockKeepsItsOwnTextColour() {
		// Two clocks with different text colours share the preferences file. The keys are per
		// widget id, so editing the first must show and keep yellow, not the colour saved last.
		int first = saveClock(YELLOW);
		saveClock(0xFF00FFFF);
		AwesomeClockActivity editor = configure(first, true);
		assertEquals(YELLOW, ((TintChooserButton) editor.findViewById(R.id.textColourButton)).getTintColour());
		editor.findViewById(R.id.addWidget).performClick();
		ShadowLooper.idleMainLooper();
		// The colour is stored as text under WidgetTextColour_ plus the id, and the redrawn
		// widget's date text uses it.
		assertEquals(Utils.toColourString(YELLOW), prefs.getString("WidgetTextColour_" + first, null));
		assertEquals(YELLOW, ((TextView) BarWidgetTest.widgetView(first).findViewById(R.id.clockDate)).getCurrentTextColor());
	}

	@Test
	public void anUntouchedBackgroundColourIsKeptForEdits() {
		BarWidgetTest.addLocation(prefs);
		int id = shadowOf(manager).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity activity = configure(id, false);
		// The default colour shown on a new screen is saved even when the picker is never opened,
		// so edit mode must show the same value.
		int shown = ((TintChooserButton) activity.findViewById(R.id.backgroundColourButton)).getTintColour();
		activity.findViewById(R.id.addWidget).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(shown, ((TintChooserButton) configure(id, true).findViewById(R.id.backgroundColourButton)).getTintColour());
	}

	@Test
	public void eachMinuteTheLiteClockRedrawsWithTheFeedsDays() throws Exception {
		int id = shadowOf(manager).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity activity = configure(id, false);
		HttpServer server = Servers.start();
		String cairo;
		try {
			cairo = Servers.findPlace(activity, "Cairo");
			Servers.waitFor(() -> prefs.contains(cairo + "_weather_4_code"));
		} finally {
			// Stopping in finally frees the port even when the search or wait fails. The wait for
			// forecast day 4's key ensures the feed's days are stored before the server goes away.
			server.stop(0);
		}
		activity.findViewById(R.id.addWidget).performClick();
		// Adding the clock schedules a repeating alarm every 60 * 1000 = 60000 ms; sending its
		// PendingIntent runs one tick without waiting a minute.
		ShadowAlarmManager.ScheduledAlarm tick = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(60 * 1000, tick.getIntervalMs());
		tick.operation.send();
		ShadowLooper.idleMainLooper();
		View clock = BarWidgetTest.widgetView(id);
		assertShowsTimeNow(clock);
		// Slot 2 reads the <place>_weather_2_ keys. The temperature is drawn as min/max followed
		// by the degree sign and C, e.g. 18/29°C.
		String day = cairo + "_weather_2_";
		assertEquals(prefs.getString(day + "minc", "") + "/" + prefs.getString(day + "maxc", "") + "\u00B0C",
				((TextView) clock.findViewById(R.id.tempField2)).getText().toString());
		assertEquals(prefs.getString(day + "dayname", null), ((TextView) clock.findViewById(R.id.dayField2)).getText().toString());
		// Tapping the slot opens the detail screen for the same place, with dayDelta saying which
		// day from now to show.
		clock.findViewById(R.id.widgetSlot2).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(cairo, detail.getStringExtra("location"));
		assertEquals(2, detail.getIntExtra("dayDelta", -1));
	}
}
