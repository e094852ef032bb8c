/*
 * Drives a home-screen bar widget with up to twelve toggle slots per instance, each drawn by a
 * WidgetType chosen from per-widget SharedPreferences. Broadcasts reaching the provider are
 * passed, with their action and extras, to the nested UpdateService. That service lets every
 * WidgetType that claims the action handle it, then redraws every instance. Each redraw goes
 * through updateWidgetInstance, which fills or hides the slots, fetches weather once, applies
 * background and highlight for the current orientation, and pushes the RemoteViews to
 * AppWidgetManager.
 */
package welvovex.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class MightyToggleWidget extends AppWidgetProvider {

	/**
	 * Name of the SharedPreferences file that UpdateService opens to read slot, weather and skin
	 * settings.
	 */
	static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
	static final String NEW_WIDGET_INSTANCE_ADDED = "welvovex.widget.NEW_WIDGET_INSTANCE_ADDED";
	static final String LOGTAG = "Awesome";
	static final String BATTERY_LEVEL = "BatteryLevel";
	static final String BATTERY_SCALE = "BatteryScale";
	static final String BATTERY_CHARGING = "BatteryCharging";
	static final String BATTERY_STATUS_PREV = "BatteryStatusPrev";
	static final String BATTERY_LEVEL_PREV = "BatteryLevelPrev";
	/**
	 * Slots run from 0 to 11, and each has a layout view named widgetSlot plus its number.
	 */
	private static final int NUMBER_OF_WIDGET_SLOTS = 12;

	@Override
	public void onEnabled(Context context) {
		MightyToggleWidget.allowReceivingOfMessages(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Returns the component to its manifest default state, undoing the explicit ENABLED set by
		// allowReceivingOfMessages.
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), this.getClass().getName()),
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget callbacks such as onEnabled and onDisabled
		// before the forwarding below runs.
		super.onReceive(context, intent);
		try {
			Log.i(LOGTAG, "action=" + intent.getAction());
			// The new-instance broadcast is only logged here; that instance is drawn directly
			// through newInstanceAdded instead.
			if (!NEW_WIDGET_INSTANCE_ADDED.equals(intent.getAction())) {
				Intent service = new Intent(context, UpdateService.class);
				// Extras are copied only when present, so the service still starts for bare
				// actions.
				if (intent.getExtras() != null) {
					service.putExtras(intent.getExtras());
				}
				// UpdateService chooses its handlers by this action, and it redraws nothing if the
				// action is null.
				service.setAction(intent.getAction());
				context.startService(service);
			}
		} catch (Throwable t) {
			// A null intent makes getAction above throw, so both cases end up in this log.
			if (intent == null) {
				Log.e(LOGTAG, "Error: null intent", t);
			} else {
				Log.e(LOGTAG, "Error: action=" + intent.getAction(), t);
			}
		}
	}

	/**
	 * Each position in this list is a toggle type number: updateWidgetInstance looks up the number
	 * parsed from a slot preference with widgetList.get, so reordering or inserting an entry would
	 * draw the wrong toggle in slots that are already saved.
	 */
	private static ArrayList<WidgetType> createWidgetList() {
		ArrayList<WidgetType> widgetList = new ArrayList<WidgetType>();

		// make sure to maintain this order!! newer items cannot be added into
		// this list out of order
		widgetList.add(new WidgetTypeRinger());
		widgetList.add(new WidgetTypeWifi());
		widgetList.add(new WidgetTypeFlight());
		widgetList.add(new WidgetTypeBlueTooth());
		widgetList.add(new WidgetTypeScreenLock());
		widgetList.add(new WidgetTypeBrightness());
		widgetList.add(new WidgetTypeNewSms());
		widgetList.add(new WidgetTypeNewEmail());
		widgetList.add(new WidgetTypeAutoRotation());
		widgetList.add(new WidgetTypeTorch());
		widgetList.add(new WidgetTypeAutoSync());
		widgetList.add(new WidgetTypeForceLock());
		widgetList.add(new WidgetTypeGPS());
		widgetList.add(new WidgetTypeBattery());
		widgetList.add(new WidgetTypeHotspot());
		widgetList.add(new WidgetTypeAppShortcut());
		widgetList.add(new WidgetTypeSettingsShortcut());
		widgetList.add(new WidgetTypeSpacer());
		widgetList.add(new WidgetTypeWeather());

		return widgetList;
	}

	/**
	 * Draws only the given instance into the RemoteViews the caller supplied, instead of redrawing
	 * every instance.
	 */
	public static void newInstanceAdded(Context context, AppWidgetManager appWidgetManager, RemoteViews views,
			SharedPreferences prefs, int id) {
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), MightyToggleWidget.class.getName());
		int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
		int orientation = getOrientation(context);
		// A count of one means this is the first instance, so the component is switched on to
		// start receiving broadcasts.
		if (ids.length == 1) {
			allowReceivingOfMessages(context);
		}

		ArrayList<WidgetType> widgetList = createWidgetList();

		updateWidgetInstance(context, appWidgetManager, views, prefs, id, widgetList, orientation);
	}

	public static void onPhoneStartup(Context context, SharedPreferences prefs) {
		MightyToggleWidget.allowReceivingOfMessages(context);

		ArrayList<WidgetType> widgetList = createWidgetList();

		updateAllWidgets(context, prefs, widgetList);
	}

	/**
	 * Each instance gets a fresh widget1x4 RemoteViews, so no settings carry over from one
	 * instance to the next.
	 */
	public static void updateAllWidgets(Context context, SharedPreferences prefs, ArrayList<WidgetType> widgetList) {
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), MightyToggleWidget.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);

		int orientation = getOrientation(context);
		// Build the widget update for each widget instance
		for (int id : ids) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1x4);
			updateWidgetInstance(context, appWidgetManager, views, prefs, id, widgetList, orientation);
		}
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Sets the provider component to ENABLED without killing the app; onEnabled, first-instance
	 * creation and phone startup all call it.
	 */
	public static void allowReceivingOfMessages(Context context) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), MightyToggleWidget.class.getName()),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Settings are read per instance: BarWidgetInstanceSkin is built from prefs and the id, and
	 * the slot keys include the id as well.
	 */
	public static void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, RemoteViews views,
			SharedPreferences prefs, int id, ArrayList<WidgetType> widgetList, int orientation) {

		BarWidgetInstanceSkin wis = new BarWidgetInstanceSkin(prefs, id);

		// Makes sure the weather is fetched at most once per redraw, however many weather slots
		// the instance has.
		boolean weatherUpdated = false;

		for (int slot = 0; slot < NUMBER_OF_WIDGET_SLOTS; slot++) {

			// The key is the widget id and slot joined by an underscore, so widget 7, slot 3 reads
			// "7_3"; an empty string means the slot is unused.
			String toggleTypeString = prefs.getString(Integer.toString(id) + "_" + Integer.toString(slot), "");

			if (toggleTypeString.length() > 0) {
				int toggleType = SkinUtils.getToggleTypeFromString(toggleTypeString);
				// The parsed toggle type is used directly as an index into the ordered list from
				// createWidgetList.
				WidgetType wt = widgetList.get(toggleType);

				if (toggleType == Skin.WEATHER) {
					String weatherLocation = prefs.getString("weather_location_" + id, "");
					// The fetch runs only when this instance has a saved weather location, keyed
					// as "weather_location_" plus the id.
					if (!weatherUpdated && weatherLocation.length() > 0) {
						// The 24-hour forecast is fetched only when
						// Utils.isAwesomeWidgetsFullInstalled is true; the 5-day forecast is
						// always fetched.
						if (Utils.isAwesomeWidgetsFullInstalled(context)) {
							WeatherManager.fetch24HourWeather(context, prefs, weatherLocation);
						}
						WeatherManager.fetch5DayWeather(context, prefs, weatherLocation);
						weatherUpdated = true;
					}
				}

				wt.updateGfx(context, wis, prefs, slot, views, id);
			} else {
				// turn off widgets that are not supposed to be in the list
				int layoutResource = context.getResources().getIdentifier("widgetSlot" + Integer.toString(slot), "id",
						context.getPackageName());
				// The slot's view id is found by name at runtime, so widgetSlot0 through
				// widgetSlot11 must exist in the layout.
				views.setViewVisibility(layoutResource, View.GONE);
			}
		}

		// Background and highlight are applied after all slots so they act on the same views
		// object that is then pushed.
		setWidgetBackground(context, prefs, views, id, wis, orientation);
		setWidgetHighlight(wis, views, id, orientation);

		// Nothing reaches the home screen until this call replaces the instance's views.
		appWidgetManager.updateAppWidget(id, views);

	}

	static void setWidgetBackground(Context context, SharedPreferences prefs, RemoteViews views, int widgetId,
			BarWidgetInstanceSkin wis, int orientation) {
		// When the background is off, the background view keeps whatever state the RemoteViews
		// layout gives it.
		if (wis.backgroundOn) { // if background is turned on
			Uri bg;
			// Any orientation other than portrait, including undefined, uses the landscape image.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				bg = wis.backgroundUri;
			} else {
				bg = wis.backgroundLandscapeUri;
			}

			if (bg != null) {
				views.setImageViewUri(R.id.mainBackground, bg);
			}

			if (wis.userBackgroundColourOn) {
				int colour = wis.backgroundColour;
				// The alpha is split out from the colour: 0x80FF0000 gives alpha 128 and an opaque
				// red filter 0xFFFF0000.
				int alpha = Color.alpha(colour);

				colour = Color.rgb(Color.red(colour), Color.green(colour), Color.blue(colour)); // turn
																								// opaque
																								// for
																								// the
																								// colour
																								// filtering
																								// to
																								// work
																								// properly

				views.setInt(R.id.mainBackground, "setColorFilter", colour);
				views.setInt(R.id.mainBackground, "setAlpha", alpha);
			} else {
				// A colour filter of zero leaves the image unfiltered, and the user's transparency
				// value becomes the view's alpha.
				views.setInt(R.id.mainBackground, "setColorFilter", 0x00000000);
				views.setInt(R.id.mainBackground, "setAlpha", wis.userBackgroundTransparency);
			}

		}
	}

	/**
	 * Uses the same orientation rule as the background: portrait gets highlightUri, anything else
	 * gets highlightLandscapeUri.
	 */
	static void setWidgetHighlight(BarWidgetInstanceSkin wis, RemoteViews views, int widgetId, int orientation) {
		if (wis.highlightOn) { // if highlight is turned on
			Uri hl;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				hl = wis.highlightUri;
			} else {
				hl = wis.highlightLandscapeUri;
			}

			if (hl != null) {
				views.setImageViewUri(R.id.highlight, hl);
			}
		} else {
			// Resource id 0 removes any highlight image that is showing.
			views.setImageViewResource(R.id.highlight, 0);
		}
	}

	/**
	 * A started, unbound service: each forwarded broadcast arrives in onStart, while the toggle
	 * list and battery receiver live as long as the service.
	 */
	public static class UpdateService extends Service {
		/**
		 * Built once, on the first onStart, and shared by event handling and redraws.
		 */
		private ArrayList<WidgetType> widgetList = null;
		private BatteryInfo batteryInfo = null;

		@Override
		public void onStart(Intent intent, int startId) {
			try {
				if (widgetList == null) {
					widgetList = createWidgetList();
				}

				// The battery receiver is registered only once per service lifetime, and onDestroy
				// unregisters it.
				if (batteryInfo == null) {
					batteryInfo = new BatteryInfo();

					// battery info
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
					registerReceiver(batteryInfo, intentFilter);
				}

				ComponentName thisAppWidget = new ComponentName(this.getPackageName(),
						MightyToggleWidget.class.getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);

				SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);

				String action = intent.getAction();
				// A null action skips both event handling and redrawing.
				if (action != null) {

					int orientation = getOrientation(this);

					// Every WidgetType that claims the action handles it, before any instance is
					// redrawn, so the redraw shows the new state.
					for (WidgetType wt : widgetList) {
						if (wt.doWeHandleAction(action)) {
							wt.handleEvent(this, intent, prefs);
						}
					}

					// Build the widget update for each widget instance
					String packageName = getApplicationContext().getPackageName();

					// Redraws every instance, not just the one that sent the broadcast.
					for (int id : ids) {
						RemoteViews views = new RemoteViews(packageName, R.layout.widget1x4);
						updateWidgetInstance(this, appWidgetManager, views, prefs, id, widgetList, orientation);
					}
				}
			} catch (Throwable t) {
				// A failure is logged, and the service carries on to the next start.
				if (intent == null) {
					Log.e(LOGTAG, "Error: null intent", t);
				} else {
					Log.e(LOGTAG, "Error: action=" + intent.getAction(), t);
				}
			}
		}

		@Override
		public void onDestroy() {
			// The null check covers a service that is destroyed before any onStart created the
			// receiver.
			if (batteryInfo != null) {
				unregisterReceiver(batteryInfo);
			}
			super.onDestroy();
		}

		/**
		 * Binding is not supported; the service is only used through startService.
		 */
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

}
