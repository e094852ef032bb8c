/*
 * Checks the toggle bar widget end to end. place writes a widget's slot settings as the configure
 * screen would, tap and send deliver the broadcasts the home screen would, and icon reads back the
 * image each slot now shows. The id field links these helpers, holding the widget placed last.
 * Because the provider hands its work to a service, send also runs every service started, so each
 * assertion sees the redrawn widget.
 */
package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import welvovex.widgets.torches.TorchActivity;

@RunWith(RobolectricTestRunner.class)
public class ToggleTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Widget id of the bar placed last. icon and slot checks read this widget, so a test reassigns
	 * it to look at an earlier one.
	 */
	private int id;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(MightyToggleWidget.PREFS_NAME, 0);
	}

	/** Places a bar widget holding these toggles, stored as the configure screen stores them. */
	private void place(String... types) {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		id = shadowOf(manager).createWidget(MightyToggleWidget.class, R.layout.widget1x4);
		// Icons come from the first bar skin found, so expected names such as wifi_off.png are
		// that skin's files.
		Skin skin = new SkinManager(app, "bar").reloadSkinList().get(0);
		SharedPreferences.Editor editor = prefs.edit();
		for (int slot = 0; slot < types.length; slot++) {
			// Each slot's toggle type goes under <id>_<slot>, and one icon URI per state of that
			// type under <id>_<slot>_<toggle type>_<state>.
			editor.putString(id + "_" + slot, types[slot]);
			for (String state : SkinUtils.getStateListFromType(types[slot]))
				editor.putString(id + "_" + slot + "_" + SkinUtils.getToggleTypeFromString(types[slot]) + "_"
						+ Skin.getToggleStateFromString(state), skin.getToggleAssetUri(types[slot], state).toString());
		}
		editor.commit();
		// newInstanceAdded draws the widget the first time, so icons exist before any tap.
		MightyToggleWidget.newInstanceAdded(app, manager, new android.widget.RemoteViews(app.getPackageName(),
				R.layout.widget1x4), prefs, id);
	}

	/** Sends the intent to the provider as the home screen does, and runs the service it starts. */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		Intent service;
		// Started services are recorded, not run, so each one is built and started here until none
		// are left. A service started while another runs is picked up on the next round.
		while ((service = shadowOf(app).getNextStartedService()) != null)
			Robolectric.buildService(MightyToggleWidget.UpdateService.class, service).create().startCommand(0, 1);
	}

	private void tap(String action) {
		// Actions are welvovex.widgets. plus the toggle's action, sent straight to the provider
		// class.
		send(new Intent(app, MightyToggleWidget.class).setAction("welvovex.widgets." + action));
	}

	private String icon(int slot) {
		// Icon views are named widgetIcon0, widgetIcon1 and so on, so the id is looked up by name.
		View icon = BarWidgetTest.widgetView(id).findViewById(app.getResources().getIdentifier("widgetIcon" + slot, "id",
				app.getPackageName()));
		Uri uri = ReflectionHelpers.getField(icon, "mUri");
		return uri.getLastPathSegment();
	}

	private String startedActivity() {
		Intent started = shadowOf(app).getNextStartedActivity();
		// Explicit intents give a class name; implicit ones, such as the settings or send screens,
		// give their action.
		return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
	}

	@Test
	public void switchesChangeWhatTheyControlAndTheirIcon() {
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
		// States are set before placing so the first drawing shows them: ringer normal, Wi-Fi on,
		// Bluetooth off, sync on, rotation on.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		wifi.setWifiEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		ContentResolver.setMasterSyncAutomatically(true);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		place("SOUND", "WIFI", "FLIGHT", "BLUETOOTH", "LOCK", "ROTATE", "SYNC", "HOTSPOT");
		assertEquals("sound_on.png", icon(0));

		// Sound cycles: the first tap goes from normal to silent, the second to vibrate.
		tap("SOUND_ACTION");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals("sound_off.png", icon(0));
		tap("SOUND_ACTION");
		assertEquals("sound_vibrate.png", icon(0));

		tap("WIFI_ACTION");
		assertFalse(wifi.isWifiEnabled());
		assertEquals("wifi_off.png", icon(1));

		tap("AIR_ACTION");
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		assertEquals("flight_on.png", icon(2));

		tap("BLU_ACTION");
		assertEquals(BluetoothAdapter.STATE_ON, BluetoothAdapter.getDefaultAdapter().getState());
		assertEquals("bluetooth_on.png", icon(3));

		tap("LOCK_ACTION");
		assertEquals("lock_off.png", icon(4));

		// Rotation goes from 1 to 0, and the next tap turns sync off.
		tap("AUTO_ROTATION");
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
		assertEquals("rotate_off.png", icon(5));

		tap("AUTO_SYNC");
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals("sync_off.png", icon(6));

		tap("HOTSPOT_ACTION");
		assertEquals("hotspot_on.png", icon(7));
	}

	@Test
	public void brightnessGpsTorchAndForceLockOpenTheirScreens() {
		// Starts from manual mode with brightness 0. Opening the brightness screen moves it to 127
		// and the icon to the medium one.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		place("BRIGHTNESS", "GPS", "TORCH", "FORCELOCK");
		tap("BRIGHTNESS_ACTION");
		Intent brightness = shadowOf(app).getNextStartedActivity();
		assertEquals(SetBrightnessActivity.class.getName(), brightness.getComponent().getClassName());
		Robolectric.buildActivity(SetBrightnessActivity.class, brightness).setup();
		assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals("brightness_med.png", icon(0));

		tap("GPS_ACTION");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedActivity());

		tap("TORCH");
		assertEquals(TorchActivity.class.getName(), startedActivity());

		tap("FORCE_LOCK_ACTION");
		assertEquals(StartForceLockActivity.class.getName(), startedActivity());
	}

	@Test
	public void shortcutsOpenTheirActivitiesAndBatteryShowsItsLevel() {
		// The start screen names itself as the one a spacer opens.
		Robolectric.setupActivity(welvovex.widgetslite.MainAppActivityLite.class);
		place("SMS", "EMAIL", "SPACER", "BATTERY");
		tap("SMS_ACTION");
		// SMS opens an implicit view intent and email a send intent.
		assertEquals(Intent.ACTION_VIEW, startedActivity());
		tap("EMAIL_ACTION");
		assertEquals(Intent.ACTION_SEND, startedActivity());
		BarWidgetTest.slot(BarWidgetTest.widgetView(id), 2).performClick();
		assertEquals("welvovex.widgetslite.MainAppActivityLite", startedActivity());

		// The battery broadcast goes through send so the service redraws. Level 42 of scale 100
		// shows as 42 in slot 3's text, with the low icon.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		TextView text = (TextView) BarWidgetTest.widgetView(id).findViewById(R.id.textField3);
		assertEquals("42", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("battery_low.png", icon(3));
	}

	@Test
	public void bootRedrawsEveryBarWidget() {
		WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(true);
		// Wi-Fi is on when both bars are first drawn and off before boot, so only a redraw on boot
		// can turn both icons off; the boot intent is limited to this package.
		place("WIFI");
		int first = id;
		place("SOUND", "WIFI");
		wifi.setWifiEnabled(false);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		assertEquals("wifi_off.png", icon(1));
		// The first bar holds Wi-Fi in slot 0 and the second in slot 1.
		id = first;
		assertEquals("wifi_off.png", icon(0));
	}
}
