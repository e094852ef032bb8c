/*
 * Runs the lite bar configuration screen under Robolectric against MightyToggleWidget instances
 * created with the shadow AppWidgetManager. It then checks what is saved to preferences and what
 * the shadow draws for the home screen. Helpers click toggles by their label, open the screen in
 * add or edit mode, and build one fully configured bar that two tests share.
 */
package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import afzkl.development.mColorPicker.ColorPickerDialog;
import welvovex.widgetslite.AwesomeWidgetsBarActivityLite;

@RunWith(RobolectricTestRunner.class)
public class BarWidgetTest {

	private AppWidgetManager manager;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// The same preferences file the widgets read, so tests can seed and check settings
		// directly.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MightyToggleWidget.PREFS_NAME, 0);
	}

	/**
	 * Fills slot 0 of the saved locations; a bar with "Weather today" is refused without one.
	 */
	static void addLocation(SharedPreferences prefs) {
		prefs.edit().putString("location_0", "London, United Kingdom").putString("shortLocation_0", "London")
				.putString("locationUrl_0", "http://weather.example/London").commit();
	}

	/**
	 * EDIT_MODE true opens an existing bar for changes and false a new one. idleMainLooper runs
	 * the work the activity posted during setup.
	 */
	private MightyToggleActivity configure(int id, boolean editMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwesomeWidgetsBarActivityLite.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		intent.putExtra("EDIT_MODE", editMode);
		MightyToggleActivity activity = Robolectric.buildActivity(AwesomeWidgetsBarActivityLite.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static CheckBox checkbox(Activity activity, String label) {
		// The toggle list is the first child of widgetContainer. Only its direct CheckBox children
		// with the exact label match, and the first one found wins.
		ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.widgetContainer)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof CheckBox && label.equals(((CheckBox) v).getText().toString()))
				return (CheckBox) v;
		}
		throw new AssertionError("no checkbox " + label);
	}

	private void tick(Activity activity, String... labels) {
		// performClick toggles, so naming a label twice leaves it unticked.
		for (String label : labels)
			checkbox(activity, label).performClick();
	}

	static View widgetView(int id) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
	}

	static View slot(View widget, int slot) {
		// Ids are resolved in the widgetslite package; getIdentifier yields 0 for an unknown name,
		// and findViewById then finds nothing.
		return widget.findViewById(widget.getResources().getIdentifier("widgetSlot" + slot, "id", "welvovex.widgetslite"));
	}

	/**
	 * Ticking seven toggles and adding a spacer gives eight slots. Unticking Wi-Fi through the
	 * preview leaves seven, the number savedWidgetIsDrawnWithTheTickedSlots expects.
	 */
	int saveBarWidget() {
		addLocation(prefs);
		int id = shadowOf(manager).createWidget(MightyToggleWidget.class, R.layout.widget1x4);
		MightyToggleActivity activity = configure(id, false);
		// The apps group is filled in the background.
		ShadowLooper.idleMainLooper();
		tick(activity, "Ringer", "Wi-Fi", "Battery", "New SMS", "Wi-Fi settings", "Weather today",
				activity.getString(welvovex.widgetslite.R.string.app_name));
		// Ringer fills slot 0, so the preview's slot 1 is Wi-Fi.
		activity.findViewById(R.id.addSpacerButton).performClick();
		// Tapping the second slot of the preview unticks Wi-Fi.
		activity.findViewById(R.id.exampleWidget).findViewById(R.id.widgetSlot1).performClick();
		assertFalse(checkbox(activity, "Wi-Fi").isChecked());

		((Spinner) activity.findViewById(R.id.skinCombo)).setSelection(1);
		// Skin position 1, chosen just before, is the skin saved as "Glass". The tint button opens
		// a colour picker, which is confirmed with the colour it opened on.
		activity.findViewById(R.id.tintColourOn).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One click switches the highlight off, as the saved "_highlightOn" value of false
		// confirms.
		activity.findViewById(R.id.highlightButton).performClick();
		SeekBar slider = (SeekBar) activity.findViewById(R.id.transparencySlider);
		slider.setProgress(55);
		// The listener is called by hand with fromUser true, the value a drag would report.
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 55, true);

		activity.findViewById(R.id.buttonAdding).performClick();
		// A configuration screen must return RESULT_OK with the widget id for the home screen to
		// keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		return id;
	}

	@Test
	public void savedWidgetIsDrawnWithTheTickedSlots() {
		int id = saveBarWidget();
		View widget = widgetView(id);
		// Twelve slots exist; the seven saved toggles fill slots 0 to 6, and the rest are GONE.
		for (int slot = 0; slot < 12; slot++)
			assertEquals("slot " + slot, slot < 7 ? View.VISIBLE : View.GONE, slot(widget, slot).getVisibility());
		// Ringer, the first toggle, is stored under "<id>_0" with its data "SOUND".
		assertEquals("SOUND", prefs.getString(id + "_0", null));
		// The asset provider serves the icon to the home screen.
		assertNotNull(((android.widget.ImageView) widget.findViewById(R.id.widgetIcon0)).getDrawable());
		assertEquals("Glass", prefs.getString("Widget_" + id + "_skinName", null));
		assertFalse(prefs.getBoolean(id + "_highlightOn", true));
		assertEquals(200, prefs.getInt(id + "_userBackgroundTransparency", -1));
	}

	@Test
	public void editModeReloadsTheSavedWidget() throws Exception {
		int id = saveBarWidget();
		// Fahrenheit is written straight to preferences to check that edit mode reads it back.
		prefs.edit().putBoolean("weather_temp_in_c" + id, false).commit();
		// A skin properties file with no name entry. Every entry the weather skin list offers must
		// still have a skinName, including this one if it is listed.
		FileWriter nameless = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "SKINS_x_nameless.properties"));
		nameless.write("GFX_WEATHER_SUNNY=sunny\n");
		nameless.close();
		MightyToggleActivity activity = configure(id, true);
		Spinner weatherSkins = (Spinner) activity.findViewById(R.id.weatherSkinCombo);
		for (int i = 0; i < weatherSkins.getCount(); i++)
			assertNotNull(((Skin) weatherSkins.getItemAtPosition(i)).skinName);
		assertTrue(checkbox(activity, "Ringer").isChecked());
		assertTrue(checkbox(activity, "Weather today").isChecked());
		// Wi-Fi was unticked through the preview before saving, so it must come back unticked.
		assertFalse(checkbox(activity, "Wi-Fi").isChecked());
		assertEquals("Glass", ((Skin) ((Spinner) activity.findViewById(R.id.skinCombo)).getSelectedItem()).skinName);
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.radio_fahrenheit)).isChecked());
	}

	@Test
	public void updatingABarKeepsItsOwnColours() {
		// Two bars get different colours on all three tint buttons. Re-saving the first must keep
		// its orange in both the buttons and its own keys, with none of the second bar's colour.
		int[] buttons = { R.id.tintColourOn, R.id.tintColourOff, R.id.backgroundTintColour };
		String[] keys = { "oncolour_", "offcolour_", "background_colour_" };
		int orange = 0xFFFF8800;
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = shadowOf(manager).createWidget(MightyToggleWidget.class, R.layout.widget1x4);
			MightyToggleActivity activity = configure(ids[i], false);
			tick(activity, "Ringer");
			for (int button : buttons)
				ClockWidgetTest.pickColour(activity, button, i == 0 ? orange : 0xFF00AAFF);
			activity.findViewById(R.id.buttonAdding).performClick();
		}
		MightyToggleActivity editor = configure(ids[0], true);
		editor.findViewById(R.id.buttonAdding).performClick();
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(orange, ((TintChooserButton) editor.findViewById(buttons[i])).getTintColour());
			// Stored values use the 8-digit hex form, "FFFF8800" for orange.
			assertEquals(Utils.toColourString(orange), prefs.getString(keys[i] + ids[0], null));
		}
	}

	private static int count(Activity activity, String label) {
		// Same lookup as checkbox, but counts every match so that duplicates show up.
		ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.widgetContainer)).getChildAt(0);
		int found = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof CheckBox && label.equals(((CheckBox) list.getChildAt(i)).getText().toString()))
				found++;
		}
		return found;
	}

	@Test
	public void appsAreListedOnceAfterACutShortCacheAndARefresh() throws Exception {
		// A hand-written cache file is in place before the screen opens, and the list is then
		// refreshed. Neither the cached load nor the refresh may add the app twice or duplicate
		// the built-in Ringer toggle.
		File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "applist.txt");
		FileWriter cut = new FileWriter(cache);
		cut.write("Widgets\nwelvovex.widgetslite.MainAppActivityLite\nwelvovex.widgetslite\n");
		cut.close();
		MightyToggleActivity activity = configure(shadowOf(manager).createWidget(MightyToggleWidget.class, R.layout.widget1x4), false);
		String appName = activity.getString(welvovex.widgetslite.R.string.app_name);
		// The apps group fills in the background, so the test waits until the app's checkbox
		// appears.
		Servers.waitFor(() -> count(activity, appName) > 0);

		activity.findViewById(R.id.refreshAppList).performClick();
		Servers.waitFor(() -> count(activity, appName) > 0);
		assertEquals(1, count(activity, appName));
		assertEquals(1, count(activity, "Ringer"));
	}

	@Test
	public void removingTheLastBarLeavesItAddable() {
		// The system sends this broadcast when the last bar is removed. The provider component
		// must not end up disabled, or no new bar could be added.
		new MightyToggleWidget().onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		ComponentName provider = new ComponentName(RuntimeEnvironment.getApplication(), MightyToggleWidget.class);
		assertTrue(PackageManager.COMPONENT_ENABLED_STATE_DISABLED != RuntimeEnvironment.getApplication().getPackageManager()
				.getComponentEnabledSetting(provider));
	}

	@Test
	public void theToggleListMatchesGroupsByNameAndEntriesByData() {
		WidgetListConfig list = new WidgetListConfig(RuntimeEnvironment.getApplication(), true);
		int groups = list.numGroups();
		// new String makes a distinct instance, so the group must be found by equals, not by
		// identity.
		String weather = new String(RuntimeEnvironment.getApplication().getString(R.string.widget_group_weather));
		// Adding under an existing group's name must reuse that group rather than create one; the
		// weather group is the last group.
		list.addItem(weather, "SPACER", "Spacer", true, null);
		assertEquals(groups, list.numGroups());
		assertEquals(groups - 1, list.findWidgetGroupIndex(weather));
		list.removeGroup(weather);
		assertEquals(groups - 1, list.numGroups());

		ActivityInfo app = new ActivityInfo();
		app.name = "A";
		app.packageName = "a";
		// APPSHORTCUT entries with and without an ActivityInfo must differ in both directions,
		// while two entries without one are equal despite a different label and ticked state.
		WidgetInfo withApp = new WidgetInfo("A", "APPSHORTCUT", true, app);
		WidgetInfo without = new WidgetInfo("B", "APPSHORTCUT", true, null);
		assertFalse(withApp.equals(without));
		assertFalse(without.equals(withApp));
		assertTrue(without.equals(new WidgetInfo("C", "APPSHORTCUT", false, null)));
	}

	@Test
	public void saveIsRefusedWithoutTogglesWithoutALocationOrPastTwelve() {
		int id = shadowOf(manager).createWidget(MightyToggleWidget.class, R.layout.widget1x4);
		MightyToggleActivity activity = configure(id, false);
		activity.findViewById(R.id.buttonAdding).performClick();
		// With no toggles ticked, saving is refused with this toast.
		assertEquals(activity.getString(R.string.select_some_widgets), ShadowToast.getTextOfLatestToast());

		// With weather ticked and no saved location, saving is refused, the extra options are
		// shown, and the result stays RESULT_CANCELED.
		tick(activity, "Weather today");
		activity.findViewById(R.id.buttonAdding).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("location"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.extraOptions).getVisibility());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// Weather today plus these eleven make twelve, the maximum; the click on a thirteenth is
		// undone, and a toast names the limit.
		tick(activity, "Ringer", "Wi-Fi", "Flight mode", "Bluetooth", "Battery", "New SMS", "New e-mail",
				"Wi-Fi settings", "Location settings", "VPN settings", "APN settings");
		CheckBox thirteenth = checkbox(activity, "Sound settings");
		thirteenth.performClick();
		assertFalse(thirteenth.isChecked());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Maximum of 12"));
	}
}
