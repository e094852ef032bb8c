/*
 * Runs the configuration screen for a home-screen bar widget. The user picks toggles from a
 * grouped list and arranges them in the slots of a live preview inflated from the widget's own
 * layout. They also choose skins, tint colours, transparency, highlight, weather units and
 * location, and on confirmation everything is written to one SharedPreferences file keyed by the
 * widget id before the host is told placement succeeded. The ordered widgetList is the shared
 * state: list clicks, slot taps and the spacer button change it, and each change reruns
 * pushWidgetsIntoFirstXSlots and skinExamples to redraw the preview. App shortcuts arrive later
 * through detailsFetched, so their checkboxes are ticked separately from all others.
 */
package welvovex.widgets;

import afzkl.development.mColorPicker.drawables.AlphaPatternDrawable;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MightyToggleActivity extends Activity implements DetailsFetchedListener,
		WidgetListBuilder.WidgetClickedListener {

	/**
	 * One preferences file holds both per-widget keys, which embed the widget id, and global
	 * values such as DEFAULT_ON_COLOUR, LAST_SKIN and LAST_LOCATION.
	 */
	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";

	private static final String LOGTAG = "Awesome";

	/**
	 * Cap on widgetList size, checked when a list item is ticked and when a spacer is added;
	 * entries past the preview's slot count are neither drawn nor saved.
	 */
	private static final int MAX_TOGGLES = 12;

	/**
	 * Request codes passed to startActivityForResult and told apart again in onActivityResult.
	 */
	protected static final int DOWNLOAD_SKIN = 0;

	protected static final int FIND_LOCATION = 1;
	
	/**
	 * Boolean intent extra; when true the screen loads and edits the stored settings of an
	 * existing widget instead of starting from defaults.
	 */
	protected static final String EDIT_MODE = "EDIT_MODE";

	/**
	 * Widget id from the host intent, part of almost every preference key written here; it stays
	 * at the int default of 0 when the intent carries no extras.
	 */
	private int mAppWidgetId;

	private Button mAddButton;

	private TintChooserButton mColourOnButton;

	private TintChooserButton mColourOffButton;

	private LinearLayout tintButtons;

	private Button highlightButton;

	private TextView highlightButtonText;

	/**
	 * Bar skin driving the preview and every asset URI saved for the widget; dereferenced without
	 * null checks once set.
	 */
	private Skin currentSkin = null;

	/**
	 * Skin that supplies weather icons; saveSkinToPrefs reads a URI from it for every weather
	 * property.
	 */
	private Skin currentWeatherSkin;

	private ImageButton downloadButton;

	private SkinManager barSkinManager;

	private ArrayAdapter<Skin> skinComboAdapter;

	private ArrayAdapter<Skin> weatherSkinComboAdapter;

	/**
	 * Second child of the inflated widget layout; its children are the toggle slots, and its child
	 * count is the slot count used throughout.
	 */
	private LinearLayout exampleWidgetLayout;

	private Spinner weatherSkinCombo;

	private String mainAppPackage;

	private AppListCache appListCache;

	/**
	 * Ordered toggles chosen so far; entry i is shown in, and saved for, slot i.
	 */
	private ArrayList<WidgetInfo> widgetList = new ArrayList<WidgetInfo>();

	private SharedPreferences prefs;

	private boolean highlightOn = true;

	private Spinner spinner;

	private ArrayAdapter<LocationInfo> adapter;

	private LocationInfo currentLocation;

	private Button addLocationButton;

	private LocationManager locationManager;

	private Spinner skinCombo;

	private View refreshAppsButton;

	/**
	 * Set while checkboxes are ticked from code, so any onWidgetClicked call made during that time
	 * leaves widgetList unchanged instead of adding duplicates.
	 */
	private boolean settingCheckboxes = false;

	/**
	 * Catalogue of selectable items by group, used to map a WidgetInfo back to the GroupPosition
	 * of its checkbox.
	 */
	private WidgetListConfig wlc;

	private Button extraOptionsButton;

	private ViewGroup extraOptionsGroup;

	private TintChooserButton backgroundColourButton;

	private RadioButton degreesC;

	private RadioButton degreesF;

	private RadioButton windMph;

	private RadioButton windKph;

	private Button addSpacerButton;

	/**
	 * Tint colours are ARGB ints; the alpha byte is split off by separateColourAlpha and applied
	 * separately from the RGB filter.
	 */
	private int onTintColour;

	private int backgroundTintColour;

	private int offTintColour;
	
	/**
	 * Alpha 0 to 255 for skins without a user background colour, 255 meaning opaque; the slider
	 * shows 255 minus this value.
	 */
	private int backgroundTransparency;

	/**
	 * Root of the inflated widget layout, holding the background and highlight image views above
	 * the slot row.
	 */
	private RelativeLayout exampleWidgetLayoutParent;

	private boolean editMode;

	private ScrollView widgetListContainer;

	private WidgetListBuilder widgetListBuilder;

	private SeekBar transparencySlider;

	private TextView transparencyHeader;

	@Override
	public void onResume() {
		super.onResume();

		// Returning to a widget the user has since removed leaves nothing to configure, so the
		// screen closes.
		if (!doesWidgetIdExist(this, mAppWidgetId)) {
			// we resumed, but the widget has been removed so finish this
			// activity
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set the view layout resource to use.
		setContentView(R.layout.configure);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Mode 0 is MODE_PRIVATE; every other preferences lookup in this class uses the same name,
		// so they all share this file.
		prefs = getSharedPreferences(PREFS_NAME, 0);

		mainAppPackage = getPackageName();

		// Must run before loadWidgetPositions, which is given the slot count from
		// exampleWidgetLayout that this call creates.
		loadWidgetLayout();

		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing; the lookup in
			// doesWidgetIdExist then fails and edit mode finishes.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			editMode = intent.getBooleanExtra(EDIT_MODE, false);
			
			if (editMode) {
				// finish only schedules the close; the remaining setup still runs before the
				// activity goes away.
				if (!doesWidgetIdExist(this, mAppWidgetId)) {
					// the widget has been removed so finish this activity
					finish();
				}

				// Replaces the empty list with the stored layout of this widget, read for as many
				// slots as the preview has.
				widgetList = WidgetHelper.loadWidgetPositions(this, exampleWidgetLayout.getChildCount(), mAppWidgetId);
			}
		}

		degreesC = (RadioButton) findViewById(R.id.radio_celsius);
		degreesF = (RadioButton) findViewById(R.id.radio_fahrenheit);

		windMph = (RadioButton) findViewById(R.id.radio_mph);
		windKph = (RadioButton) findViewById(R.id.radio_kph);

		// isLite is overridable, so a subclass can change which items the catalogue offers.
		wlc = new WidgetListConfig(this, isLite());

		Typeface font = Typeface.createFromAsset(getAssets(), "boogersbb.ttf");

		widgetListBuilder = new WidgetListBuilder(this);
		widgetListBuilder.setFont(font);

		extraOptionsButton = (Button) findViewById(R.id.customiseButton);
		extraOptionsGroup = (ViewGroup) findViewById(R.id.extraOptions);

		mColourOnButton = (TintChooserButton) findViewById(R.id.tintColourOn);
		mColourOffButton = (TintChooserButton) findViewById(R.id.tintColourOff);

		mAddButton = (Button) findViewById(R.id.buttonAdding);

		tintButtons = (LinearLayout) findViewById(R.id.tintButtons);

		backgroundColourButton = (TintChooserButton) findViewById(R.id.backgroundTintColour);
		highlightButton = (Button) findViewById(R.id.highlightButton);
		highlightButtonText = (TextView) findViewById(R.id.highlightButtonText);

		widgetListContainer = (ScrollView) findViewById(R.id.widgetContainer);

		skinCombo = (Spinner) findViewById(R.id.skinCombo);

		addSpacerButton = (Button) findViewById(R.id.addSpacerButton);

		// Left empty here; refreshSkinList fills it from the skin manager.
		skinComboAdapter = new ArrayAdapter<Skin>(this, android.R.layout.simple_spinner_item);
		skinComboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		skinCombo.setAdapter(skinComboAdapter);

		locationManager = new LocationManager(prefs);

		spinner = (Spinner) findViewById(R.id.locationSpinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setCurrentLocationFromSelection();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Each location is drawn into the bottomtext view of the location_list_item row.
		adapter = new ArrayAdapter<LocationInfo>(this, R.layout.location_list_item, R.id.bottomtext);
		adapter.setDropDownViewResource(R.layout.list_item_dark);

		// Fill the spinner, then copy its initial selection into currentLocation; with no stored
		// locations currentLocation stays null and the spinner is hidden.
		setLocationsData();
		setCurrentLocationFromSelection();

		if (adapter.getCount() == 0) {
			spinner.setVisibility(View.GONE);
		}

		addLocationButton = (Button) findViewById(R.id.addLocation);
		addLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(MightyToggleActivity.this, FindLocationActivity.class), FIND_LOCATION);
			}
		});

		barSkinManager = new SkinManager(getApplicationContext(), "bar");

		weatherSkinCombo = (Spinner) findViewById(R.id.weatherSkinCombo);

		weatherSkinComboAdapter = new ArrayAdapter<Skin>(this, android.R.layout.simple_spinner_item);
		weatherSkinComboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weatherSkinCombo.setAdapter(weatherSkinComboAdapter);

		// Must precede the weather combo setup and the bar skin restore below, because selecting
		// an index needs the adapters already filled.
		refreshSkinList();

		// Restores the weather combo from LAST_SKIN_WEATHER and attaches its listener; the
		// returned skin becomes the starting weather skin.
		currentWeatherSkin = registerSkinComboChange(weatherSkinCombo, "WEATHER",
				barSkinManager.getWeatherSkins());

		// restore the previous setting
		skinCombo.setSelection(WidgetHelper.getLastSkinIndexForCombo(this, "LAST_SKIN", barSkinManager));
		// currentSkin is taken straight from the restored selection, before this combo has a
		// listener of its own.
		currentSkin = (Skin) skinCombo.getSelectedItem();
		skinCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// A new bar skin updates tint and background controls, redraws the preview and
				// records the skin name under Widget_<id>_skinName.
				setCurrentSkin((Skin) skinCombo.getSelectedItem(), "BAR");

				saveWidgetSkinName(MightyToggleActivity.this, mAppWidgetId, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The activity is passed as the DetailsFetchedListener, so the installed apps come back
		// through detailsFetched.
		appListCache = new AppListCache(this, this);
		populateWidgetList(wlc);

		// Bind the action for the save button.
		mAddButton.setOnClickListener(mOnClickListener);

		LinearLayout ll = (LinearLayout) findViewById(R.id.exampleWidget);
		// The inflated preview has no parent until it is placed here, inside the exampleWidget
		// container.
		ll.addView(exampleWidgetLayoutParent);

		// A new widget starts from the last-used defaults, an edited one from its own colours.
		onTintColour = editMode ? WidgetHelper.loadWidgetOnColourPref(this, mAppWidgetId) : loadDefaultColourOn(this);
		mColourOnButton.setTintColour(onTintColour);
		// The second argument is false only when the on colour is dark by isDark, so the
		// checkerboard behind the preview follows the on colour.
		ll.setBackgroundDrawable(new AlphaPatternDrawable(10, !isDark(onTintColour)));

		String colourString = Utils.toColourString(onTintColour);
		// A new widget writes its starting colour at once, so the per-widget key exists even if
		// the user never opens the colour chooser; edit mode keeps the stored value.
		if (!editMode)
			WidgetHelper.saveWidgetColourOnPref(this, mAppWidgetId, colourString);
		mColourOnButton.colourChangeListener = new TintChooserButton.OnColourChangeListener() {
			@Override
			public void onColourChange(int colour) {

				onTintColour = mColourOnButton.getTintColour();
				String colourString = Utils.toColourString(onTintColour);
				// Each change is stored both for this widget and as the global default, so the
				// next new widget starts from the latest choice.
				WidgetHelper.saveWidgetColourOnPref(MightyToggleActivity.this, mAppWidgetId, colourString);
				saveDefaultColourOn(MightyToggleActivity.this, onTintColour);

				skinExamples();

				ll.setBackgroundDrawable(new AlphaPatternDrawable(10, !isDark(onTintColour)));
			}
		};

		offTintColour = editMode ? WidgetHelper.loadWidgetOffColourPref(this, mAppWidgetId) : loadDefaultColourOff(this);
		mColourOffButton.setTintColour(offTintColour);
		colourString = Utils.toColourString(offTintColour);
		if (!editMode)
			WidgetHelper.saveWidgetColourOffPref(this, mAppWidgetId, colourString);
		mColourOffButton.colourChangeListener = new TintChooserButton.OnColourChangeListener() {
			@Override
			public void onColourChange(int colour) {

				offTintColour = mColourOffButton.getTintColour();
				String colourString = Utils.toColourString(offTintColour);
				WidgetHelper.saveWidgetColourOffPref(MightyToggleActivity.this, mAppWidgetId, colourString);
				saveDefaultColourOff(MightyToggleActivity.this, offTintColour);

				skinExamples();
			}
		};

		backgroundTintColour = editMode ? WidgetHelper.getBackgroundColour(this, prefs, mAppWidgetId)
				: loadDefaultBackgroundColour(this);

		// Global highlight choice; edit mode later replaces it with the widget's own setting.
		highlightOn = WidgetHelper.loadHighlightOnPref(prefs);

		backgroundColourButton.setTintColour(backgroundTintColour);
		colourString = Utils.toColourString(backgroundTintColour);
		if (!editMode)
			WidgetHelper.saveWidgetColourBackgroundPref(this, mAppWidgetId, colourString);
		backgroundColourButton.colourChangeListener = new TintChooserButton.OnColourChangeListener() {
			@Override
			public void onColourChange(int colour) {

				backgroundTintColour = backgroundColourButton.getTintColour();
				String colourString = Utils.toColourString(backgroundTintColour);
				WidgetHelper.saveWidgetColourBackgroundPref(MightyToggleActivity.this, mAppWidgetId, colourString);
				saveDefaultBackgroundColour(MightyToggleActivity.this, backgroundTintColour);

				skinExamples();
			}
		};
		
		transparencySlider = (SeekBar) findViewById(R.id.transparencySlider);
		transparencyHeader = (TextView) findViewById(R.id.transparencyHeader);
		
		// Defaults to 255 (opaque) when unset; edit mode replaces it with the per-widget value
		// below.
		backgroundTransparency = loadDefaultBackgroundTransparency(this);

		transparencySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count; the setProgress call in edit mode reports fromUser as
				// false and so does not recompute the value. Progress 55 gives 255 - 55 = 200.
				if (fromUser) {
					backgroundTransparency = 255 - seekBar.getProgress();
					skinExamples();
				}
			}
		});

		downloadButton = (ImageButton) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MightyToggleActivity.this, DownloadSkinActivity.class);
				startActivityForResult(i, DOWNLOAD_SKIN);
			}
		});

		addSpacerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Spacers skip the duplicate check in saveToggleEnabled, so several can sit in the
				// list, up to MAX_TOGGLES entries in all.
				if (widgetList.size() < MAX_TOGGLES) {
					WidgetInfo wi = new WidgetInfo("Spacer", "SPACER", true, null);
					widgetList.add(wi);
					pushWidgetsIntoFirstXSlots(MightyToggleActivity.this);
					skinExamples();
				}
			}
		});

		refreshAppsButton = findViewById(R.id.refreshAppList);
		refreshAppsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The apps group is dropped first; detailsFetched adds it back when the refreshed
				// list is delivered.
				widgetListBuilder.removeGroup(getString(R.string.apps_group_name));
				appListCache.refreshAppList();
			}
		});

		highlightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				highlightOn = !highlightOn;
				// Only the background and highlight images depend on this flag, so the toggle
				// icons are not redrawn.
				setBackground(currentSkin);
				setHighlightButtonText();
			}
		});
		
		extraOptionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean wasVisible = extraOptionsGroup.getVisibility() == View.VISIBLE;
				
				if (wasVisible) {
					extraOptionsGroup.setVisibility(View.GONE);
					extraOptionsButton.setText(getString(R.string.show_extra_options));
				} else {
					extraOptionsGroup.setVisibility(View.VISIBLE);
					extraOptionsButton.setText(getString(R.string.hide_extra_options));
				}
			}
		});

		if (editMode) {
			
			highlightOn = WidgetHelper.loadWidgetHighlightOnPref(prefs, mAppWidgetId);
		
			// The skin is set from the stored name first, then the combo is moved to match it so
			// both agree.
			setCurrentSkin(WidgetHelper.getSkin(barSkinManager, prefs, mAppWidgetId), "BAR");
			skinCombo.setSelection(getSavedSkinIndexForCombo(currentSkin.skinName));

			showBackgroundColourOrAlpha(currentSkin);
			
			// Stored per widget with true as default, so an unset widget shows Celsius and mph.
			boolean tempInC = prefs.getBoolean("weather_temp_in_c" + mAppWidgetId, true);
			if (tempInC) {
				degreesC.setChecked(true);
			} else {
				degreesF.setChecked(true);
			}
			
			boolean windInMph = prefs.getBoolean("weather_wind_in_mph" + mAppWidgetId, true);
			if (windInMph) {
				windMph.setChecked(true);
			} else {
				windKph.setChecked(true);
			}
			
			String location = prefs.getString("weather_location_" + mAppWidgetId, "");
			setLocationFromString(location);
			
			// set current weather skin
			currentWeatherSkin = WidgetHelper.getWeatherSkin(barSkinManager, prefs, mAppWidgetId, "WEATHER");
			
			if (currentWeatherSkin != null) {
				int index = getSavedSkinIndexForWeatherCombo(currentWeatherSkin.skinName);
				weatherSkinCombo.setSelection(index);
			}
			
			// Same key format that saveSkinToPrefs writes; missing values mean opaque.
			backgroundTransparency = prefs.getInt(mAppWidgetId + "_userBackgroundTransparency", 255);
			transparencySlider.setProgress(255 - backgroundTransparency);
			
			// Draw the preview from the loaded list, then tick the matching non-app checkboxes;
			// app checkboxes wait for detailsFetched.
			pushWidgetsIntoFirstXSlots(MightyToggleActivity.this);
			skinExamples();

			setWidgetCheckboxes(widgetList);

			mAddButton.setText(getString(R.string.update_widget_button));
		} else {
			
			// A new widget restores the last wind units and location used rather than per-widget
			// values.
			boolean windInMph = prefs.getBoolean("LAST_WIND_UNITS_MPH", true);
			if (windInMph) {
				windMph.setChecked(true);
			} else {
				windKph.setChecked(true);
			}
			
			String lastLocation = prefs.getString("LAST_LOCATION", null);
			if (lastLocation != null) {
				setLocationFromString(lastLocation);
			}
		}

		setHighlightButtonText();
		Utils.scheduleAdvertDialog(this, prefs);
	}

	/**
	 * @return whether or not this is currently the lite version
	 */
	protected boolean isLite() {
		// Fixed to false here; the flag is passed to WidgetListConfig when the catalogue is built.
		return false;
	}

	private int loadDefaultBackgroundTransparency(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("DEFAULT_BACKGROUND_TRANSPARENCY", 255);
	}

	/**
	 * Restores the combo from the key LAST_SKIN_<type>, attaches a listener that hands later picks
	 * to setCurrentSkin with the same type and redraws the slots, and returns the restored
	 * selection, which is null when the combo is empty.
	 */
	public Skin registerSkinComboChange(final Spinner combo, final String type, ArrayList<Skin> skinList) {

		combo.setSelection(WidgetHelper.getLastSkinIndexForCombo(this, "LAST_SKIN_" + type,
				barSkinManager, skinList));

		combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setCurrentSkin((Skin) combo.getSelectedItem(), type);
				pushWidgetsIntoFirstXSlots(MightyToggleActivity.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		return (Skin) combo.getSelectedItem();
	}

	/**
	 * Convenience overload that opens an editor, writes the name and commits at once.
	 */
	protected void saveWidgetSkinName(Context context, int appWidgetId, String skinName, String type) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		saveWidgetSkinName(prefs, appWidgetId, skinName, type);
		prefs.commit();
	}
	
	protected void saveWidgetSkinName(SharedPreferences.Editor editor, int appWidgetId, String skinName, String type) {
		// Key is Widget_<id>_skinName followed by the type, for example Widget_7_skinNameWEATHER
		// for widget 7's weather skin. The editor overload lets callers batch this with other
		// writes before one commit.
		editor.putString("Widget_" + appWidgetId + "_skinName" + type, skinName);
	}

	/**
	 * Linear search by skin name; an unknown name yields 0, so the combo falls back to the first
	 * weather skin.
	 */
	private int getSavedSkinIndexForWeatherCombo(String skinName) {
		ArrayList<Skin> skinList = barSkinManager.getWeatherSkins();
		int i = 0;
		for (Skin s : skinList) {
			if (s.skinName.equals(skinName)) {
				return i;
			}
			i++;
		}

		return 0;
	}

	public void setLocationsData() {

		ArrayList<LocationInfo> locs = locationManager.getLocations();

		// Cleared and refilled from locationManager so the spinner matches the current stored
		// locations.
		adapter.clear();
		for (LocationInfo l : locs) {
			adapter.add(l);
		}

		spinner.setAdapter(adapter);
	}

	public void setCurrentLocationFromSelection() {

		// With nothing selected currentLocation is left as it was, which may still be null; the
		// save button checks for that before weather widgets are saved.
		Object item = spinner.getSelectedItem();
		if (item != null) {
			currentLocation = (LocationInfo) item;
		}
	}

	public void setHighlightButtonText() {

		if (highlightOn) {
			highlightButtonText.setText(getString(R.string.highlight_button_text_on));
		} else {
			highlightButtonText.setText(getString(R.string.highlight_button_text_off));
		}
	}

	/**
	 * Scans the ids the host holds for the MightyToggleWidget provider; an id not among them means
	 * the widget is gone.
	 */
	private boolean doesWidgetIdExist(Context context, int widgetId) {
		boolean found = false;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		ComponentName thisAppWidget = new ComponentName(context, MightyToggleWidget.class);
		int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
		for (int id : ids) {
			if (id == widgetId) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Ticks only app shortcuts, matched by package and activity name; it can run only after
	 * detailsFetched has added the apps group to the catalogue.
	 */
	private void setWidgetAppCheckboxes(ArrayList<WidgetInfo> wl) {

		settingCheckboxes = true;

		for (WidgetInfo wi : wl) {

			WidgetListConfig.GroupPosition gp = null;

			if (wi.type.equals("APPSHORTCUT")) {
				ActivityInfo ai = (ActivityInfo) wi.data;
				gp = wlc.findAppGroupPosition(ai.packageName, ai.name);
			}

			if (gp != null) {
				widgetListBuilder.setItemChecked(gp, true);
			}
		}

		settingCheckboxes = false;
	}

	/**
	 * Ticks every non-app entry, matched by settings action, weather config or plain type; a
	 * lookup that returns null leaves that entry unticked.
	 */
	private void setWidgetCheckboxes(ArrayList<WidgetInfo> wl) {

		settingCheckboxes = true;

		for (WidgetInfo wi : wl) {

			WidgetListConfig.GroupPosition gp = null;

			if (wi.type.equals("SETTINGSSHORTCUT")) {
				SettingsConfig sc = (SettingsConfig) wi.data;
				gp = wlc.findSettingGroupPosition(sc.action);
			} else if (wi.type.equals("WEATHER")) {
				WeatherConfig wc = (WeatherConfig) wi.data;
				gp = wlc.findWeatherGroupPosition(wc);
			} else if (!wi.type.equals("APPSHORTCUT")) {
				// Ignore apps. They need to be by their real class name, not
				// the label so they need to be setup
				// after the apps are loaded.
				gp = wlc.findGroupPositionFromType(wi.type);
			}

			if (gp != null) {
				widgetListBuilder.setItemChecked(gp, true);
			}
		}

		settingCheckboxes = false;
	}

	public void populateWidgetList(WidgetListConfig wlc) {

		widgetListBuilder.setData(wlc, this);
		widgetListContainer.addView(widgetListBuilder.getViewHolder());

		// A true result means a full load of the app list, announced with a toast; the apps
		// themselves are delivered to detailsFetched.
		boolean fullLoad = appListCache.getAppList();

		if (fullLoad) {
			Toast.makeText(this, getString(R.string.loading_apps), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Adds every app as an APPSHORTCUT item carrying its ActivityInfo, shows the apps group, then
	 * ticks apps already in widgetList.
	 */
	@Override
	public void detailsFetched(List<AppInfo> result, boolean fullLoad) {

		for (AppInfo ai : result) {
			wlc.addItem(getString(R.string.apps_group_name), "APPSHORTCUT",
					ai.name, true, ai.activityInfo);
		}

		widgetListBuilder.addGroup(this, wlc.findWidgetGroup(getString(R.string.apps_group_name)));

		setWidgetAppCheckboxes(widgetList);

		if (fullLoad) {
			Toast.makeText(this, getString(R.string.apps_loaded), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled child activities change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == FIND_LOCATION) {

				// reload the locations as they will have changed.
				locationManager.reloadLocations(prefs);
				setLocationsData();

				// Make the location combo visible if we have some locations
				if (adapter.getCount() > 0) {
					spinner.setVisibility(View.VISIBLE);
				}

				String location = data.getStringExtra("location");
				setLocationFromString(location);

				// The 5-day forecast is always fetched for the new location; the 24-hour one only
				// when the full app is installed.
				boolean isFullInstalled = Utils.isAwesomeWidgetsFullInstalled(this);

				if (isFullInstalled) {
					WeatherManager.fetch24HourWeather(this, prefs, location);
				}

				WeatherManager.fetch5DayWeather(this, prefs, location);

			} else if (requestCode == DOWNLOAD_SKIN) {

				// The downloaded skin is looked up by name in the reloaded list and selected; with
				// no name only the lists are refreshed.
				String downloadedName = data.getStringExtra("name");
				refreshSkinList();
				ArrayList<Skin> skinList = barSkinManager.getSkinList();

				if (downloadedName != null) {
					int i = 0;
					for (Skin s : skinList) {
						if (s.skinName.equals(downloadedName)) {
							skinCombo.setSelection(i);
							setCurrentSkin((Skin) skinCombo.getSelectedItem(), "BAR");
						}
						i++;
					}
				}
			}
		}
	}

	private void setLocationFromString(String location) {
		// Null is ignored; otherwise the spinner moves to the index locationManager gives for the
		// string and currentLocation follows it.
		if (location != null) {
			int index = locationManager.getIndex(location);
			spinner.setSelection(index);
			setCurrentLocationFromSelection();
		}
	}

	public void refreshSkinList() {

		// The weather list is read after reloadSkinList, so both adapters reflect the same reload.
		ArrayList<Skin> skinList = barSkinManager.reloadSkinList();
		skinComboAdapter.clear();
		for (Skin s : skinList) {
			skinComboAdapter.add(s);
		}
		
		weatherSkinComboAdapter.clear();
		ArrayList<Skin> weatherSkinList = barSkinManager.getWeatherSkins();
		for (Skin s : weatherSkinList) {
			weatherSkinComboAdapter.add(s);
		}
	}

	/**
	 * The three default setters keep global values that loadDefault* use as the starting point for
	 * the next new widget.
	 */
	protected void saveDefaultColourOn(Context context, int colour) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putInt("DEFAULT_ON_COLOUR", colour);
		prefs.commit();
	}

	protected void saveDefaultColourOff(Context context, int colour) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putInt("DEFAULT_OFF_COLOUR", colour);
		prefs.commit();
	}

	protected void saveDefaultBackgroundColour(Context context, int colour) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putInt("DEFAULT_BACKGROUND_COLOUR", colour);
		prefs.commit();
	}

	protected int loadDefaultColourOn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		// Falls back to the colour in a string resource, which is stored without the leading '#'
		// that parseColor needs.
		return prefs.getInt("DEFAULT_ON_COLOUR",
				Color.parseColor("#" + context.getString(R.string.defaultOnColour)));
	}

	protected int loadDefaultColourOff(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("DEFAULT_OFF_COLOUR",
				Color.parseColor("#" + context.getString(R.string.defaultOffColour)));
	}

	protected int loadDefaultBackgroundColour(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("DEFAULT_BACKGROUND_COLOUR",
				Color.parseColor("#" + context.getString(R.string.defaultBackgroundColour)));
	}

	/**
	 * Same search as getSavedSkinIndexForWeatherCombo but over the bar skins; 0 when the name is
	 * not found.
	 */
	private int getSavedSkinIndexForCombo(String skinName) {

		ArrayList<Skin> skinList = barSkinManager.getSkinList();
		int i = 0;
		for (Skin s : skinList) {
			if (s.skinName.equals(skinName)) {
				return i;
			}
			i++;
		}

		return 0;
	}

	/**
	 * Save flow: require at least one toggle and, for weather toggles, a location; write slots and
	 * skin data, units, last skin and highlight; broadcast; hand the stored settings to
	 * MightyToggleWidget; then return RESULT_OK with the id and close.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Make sure they selected at least one widget
			if (widgetList.size() > 0) {

				if (doWeHaveWeatherWidgets()) {
					if (currentLocation == null) {
						Toast.makeText(MightyToggleActivity.this,
								"A location is needed for weather widgets, please add a location", Toast.LENGTH_LONG)
								.show();
						
						// make sure the location section is visible
						extraOptionsGroup.setVisibility(View.VISIBLE);
						
						// The location controls sit in the extra options near the top, so the page
						// scrolls up to show them.
						ScrollView scroller = (ScrollView)findViewById(R.id.masterScrollView);
						
						scroller.fullScroll(ScrollView.FOCUS_UP);
						return;
					} else {
						
						// save latest location so it's available in case we 
						// want to add another widget
						prefs.edit().putString("LAST_LOCATION", currentLocation.location).commit();
					}
				}

				// Slot and skin data are committed before newInstanceAdded below is handed the
				// preferences.
				saveWidgetPositions(MightyToggleActivity.this);

				// currentWeatherSkin is dereferenced here even when no weather toggle is chosen.
				saveWidgetSkinName(MightyToggleActivity.this, mAppWidgetId, currentWeatherSkin.skinName,
						"WEATHER");

				prefs.edit().putBoolean("weather_temp_in_c" + mAppWidgetId, degreesC.isChecked()).commit();
				prefs.edit().putBoolean("weather_wind_in_mph" + mAppWidgetId, windMph.isChecked()).commit();

				// save default units
				WidgetHelper.saveDefaultTempUnits(MightyToggleActivity.this, degreesC.isChecked());
				WidgetHelper.saveDefaultWindUnits(MightyToggleActivity.this, windMph.isChecked());

				final Context context = MightyToggleActivity.this;

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget1x4);

				// Same file as the prefs field, since both use PREFS_NAME.
				SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
				
				saveCurrentSkin(MightyToggleActivity.this);

				WidgetHelper.saveHighlightOnPref(prefs, highlightOn);

				// send out a broadcast so that the widget knows when things
				// have changed (like the battery)
				Intent regBatteryIntent = new Intent("welvovex.widget.NEW_WIDGET_INSTANCE_ADDED");
				sendBroadcast(regBatteryIntent);

				MightyToggleWidget.newInstanceAdded(MightyToggleActivity.this, appWidgetManager, views, prefs, mAppWidgetId);

				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				// Replaces the RESULT_CANCELED set in onCreate, so the host keeps the widget.
				setResult(RESULT_OK, resultValue);
				finish();

			} else {
				Toast.makeText(MightyToggleActivity.this, getString(R.string.select_some_widgets), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Writes LAST_SKIN, the key onCreate reads to restore the bar skin combo for the next widget.
	 */
	protected void saveCurrentSkin(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString("LAST_SKIN", currentSkin.skinName);
		prefs.commit();
	}

	/**
	 * Dark means all three channels are below 64, and alpha is ignored; 0x404040 is not dark
	 * because each channel equals 64.
	 */
	private boolean isDark(int tintColour) {
		return (Color.red(tintColour) < 64 && Color.green(tintColour) < 64 && Color.blue(tintColour) < 64);
	}

	/**
	 * For BAR, the on and off tint buttons appear only when the skin lets the user colour icons,
	 * the background controls are switched and the preview is redrawn. WEATHER only stores the
	 * skin, and any other type is ignored.
	 */
	private void setCurrentSkin(Skin skin, String type) {

		if (type.equals("BAR")) {
			currentSkin = skin;

			if (currentSkin.getUserIconColourOn()) {
				mColourOffButton.setVisibility(View.VISIBLE);
				mColourOnButton.setVisibility(View.VISIBLE);
			} else {
				mColourOffButton.setVisibility(View.GONE);
				mColourOnButton.setVisibility(View.GONE);
			}

			showBackgroundColourOrAlpha(skin);

			skinExamples();
		} else if (type.equals("WEATHER")) {
			currentWeatherSkin = skin;
		}
	}

	/**
	 * Skins with a user background colour get the colour button; all others get the transparency
	 * slider and its header instead, never both.
	 */
	public void showBackgroundColourOrAlpha(Skin skin) {
		if (skin.getUserBackgroundColourOn()) {
			backgroundColourButton.setVisibility(View.VISIBLE);
			transparencySlider.setVisibility(View.GONE);
			transparencyHeader.setVisibility(View.GONE);
		} else {
			backgroundColourButton.setVisibility(View.GONE);
			transparencySlider.setVisibility(View.VISIBLE);
			transparencyHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tint the icons, then redraw background and highlight; both steps read currentSkin, so it
	 * must be set first.
	 */
	private void skinExamples() {
		tintExamples(onTintColour, offTintColour);
		setBackground(currentSkin);
	}

	private void setBackground(Skin skin) {
		setBackground(skin, exampleWidgetLayoutParent, backgroundTintColour, highlightOn, backgroundTransparency);
	}

	/**
	 * Static so it can draw into any layout with the mainBackground and highlight views. A
	 * background image is used only when the skin enables it and gives a portrait URI; with a user
	 * colour the ARGB value is split into colour filter and alpha, otherwise the filter is cleared
	 * and transparency is the alpha. Resource 0 clears an image, covering every case where nothing
	 * was set.
	 */
	public static void setBackground(Skin skin, RelativeLayout layout, int backgroundTintColour, boolean setHighlightOn, int transparency) {
		ImageView iv = (ImageView) layout.findViewById(R.id.mainBackground);

		boolean backgroundSet = false;
		if (skin.getBackgroundOn()) {
			Uri imageUri = skin.getDefaultBackgroundBitmapUri(true);

			if (imageUri != null) {
				iv.setImageURI(imageUri);
				backgroundSet = true;
				
				if (skin.getUserBackgroundColourOn()) {
					ColourAlpha ca = separateColourAlpha(backgroundTintColour);
					iv.setColorFilter(ca.colour);
					iv.setAlpha(ca.alpha);
				} else {
					iv.setColorFilter(null);
					iv.setAlpha(transparency);
				}
			}
		}

		if (!backgroundSet) {
			// way to reset image
			iv.setImageResource(0);
		}

		ImageView highlightIv = (ImageView) layout.findViewById(R.id.highlight);

		boolean highlightSet = false;
		if (setHighlightOn) {
			Uri imageUri = skin.getDefaultHighlightBitmapUri(true);
			if (imageUri != null) {
				highlightIv.setImageURI(imageUri);
				highlightSet = true;
			}
		}

		if (!highlightSet) {
			highlightIv.setImageResource(0);
		}
	}

	private void loadWidgetLayout() {

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// returns the layout that is the parent of the main widget. This allows
		// us to add a background and highlight.
		exampleWidgetLayoutParent = (RelativeLayout) vi.inflate(R.layout.widget1x4, null, false);
		// Child index 1 is the slot row; index 0 is taken by the background layers.
		exampleWidgetLayout = (LinearLayout) exampleWidgetLayoutParent.getChildAt(1);

		// Inflated with a null parent, so the root's XML layout params are dropped and must be set
		// here before it is added to the screen.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		exampleWidgetLayoutParent.setLayoutParams(layoutParams);

		int numberOfSlots = exampleWidgetLayout.getChildCount();
		for (int i = 0; i < numberOfSlots; i++) {

			// Slot views are found by name, widgetSlot0, widgetSlot1 and so on, so the layout must
			// name one id per slot.
			int layoutResource = getResources().getIdentifier("widgetSlot" + i, "id", getPackageName());

			// Copied into a final local so each click listener keeps its own slot index.
			final int slot = i;
			ViewGroup slotLayout = (ViewGroup) exampleWidgetLayout.findViewById(layoutResource);
			slotLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					slotClicked(slot);
				}
			});
		}
	}

	/**
	 * Tapping an occupied slot removes its toggle by unticking the matching list item and running
	 * the same path as a list click; taps on empty slots do nothing.
	 */
	protected void slotClicked(int slot) {

		// if the slot has a widget in it uncheck it
		if (slot < widgetList.size()) {

			WidgetInfo wi = widgetList.get(slot);

			WidgetListConfig.GroupPosition gp;
			if (wi.type.equals("APPSHORTCUT")) {
				ActivityInfo ai = (ActivityInfo) wi.data;
				gp = wlc.findAppGroupPosition(ai.packageName, ai.name);
			} else if (wi.type.equals("SETTINGSSHORTCUT")) {
				SettingsConfig sc = (SettingsConfig) wi.data;
				gp = wlc.findSettingGroupPosition(sc.action);
			} else if (wi.type.equals("WEATHER")) {
				WeatherConfig wc = (WeatherConfig) wi.data;
				gp = wlc.findWeatherGroupPosition(wc);
			} else {
				gp = wlc.findGroupPositionFromType(wi.type);
			}

			if (gp != null) {
				widgetListBuilder.setItemChecked(gp, false);
				onWidgetClicked(wi, false);
			}

			// spacers are not in the widget list, so remove them directly
			if (wi.type.equals("SPACER")) {
				saveToggleEnabled(this, mAppWidgetId, wi, false);
			}
		}
	}

	/**
	 * Writes Widget_<id>_skinName, taking the name from skinCombo's current selection.
	 */
	protected void saveWidgetSkinName(MightyToggleActivity context, int appWidgetId, int position) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		Skin s = (Skin) skinCombo.getSelectedItem();
		prefs.putString("Widget_" + appWidgetId + "_skinName", s.skinName);
		prefs.commit();
	}

	/**
	 * Checking adds the entry only when no equal entry exists and logs otherwise; unchecking
	 * removes the first equal entry, so of two equal spacers one stays. Either way the preview is
	 * then redrawn.
	 */
	public void saveToggleEnabled(Context context, int appWidgetId, WidgetInfo wi, boolean checked) {

		if (checked) {
			if (findTogglePosition(wi) == -1) {
				widgetList.add(wi);
			} else {
				Log.e(LOGTAG, "Toggle " + wi + " already checked");
			}
		} else {
			// if we received an unchecked message then we want to remove the
			// first instance we find of the layout
			int pos = findTogglePosition(wi);

			if (pos != -1) {
				widgetList.remove(pos);
			} else {
				Log.e(LOGTAG, "Layout wasn't found when removing:" + wi.type);
			}
		}

		pushWidgetsIntoFirstXSlots(context);

		skinExamples();
	}

	/**
	 * Only entries that fit in a slot are looked at, the same ones saveWidgetPositions stores.
	 */
	private boolean doWeHaveWeatherWidgets() {

		int numberOfSlots = exampleWidgetLayout.getChildCount();
		int numberOfWidgets = widgetList.size();

		for (int i = 0; i < numberOfSlots; i++) {
			if (i < numberOfWidgets) {
				WidgetInfo wi = widgetList.get(i);
				if (wi.type.equals("WEATHER")) {
					return true;
				}
			}
		}
		return false;
	}

	// Write the slot layout of this widget to the SharedPreferences
	private void saveWidgetPositions(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		int numberOfSlots = exampleWidgetLayout.getChildCount();
		int numberOfWidgets = widgetList.size();

		saveSkinToPrefs(editor);

		for (int i = 0; i < numberOfSlots; i++) {

			if (i < numberOfWidgets) {
				WidgetInfo wi = widgetList.get(i);

				editor.putString(mAppWidgetId + "_" + i, wi.type);

				// Each state of the toggle gets its own key, <id>_<i>_<toggle type>_<state>,
				// holding the bar skin's asset URI.
				ArrayList<String> states = SkinUtils.getStateListFromType(wi.type);

				for (String s : states) {
					Uri uri = currentSkin.getToggleAssetUri(wi.type, s);
					editor.putString(mAppWidgetId + "_" + i + "_" + SkinUtils.getToggleTypeFromString(wi.type) + "_"
							+ Skin.getToggleStateFromString(s), uri.toString());
				}

				if (wi.type.equals("APPSHORTCUT")) {
					ActivityInfo ai = (ActivityInfo) wi.data;
					editor.putString(mAppWidgetId + "_" + i + "_activity", ai.name);
					editor.putString(mAppWidgetId + "_" + i + "_package", ai.packageName);
					// An activity icon of 0 means none, so the application icon is stored instead.
					if (ai.icon != 0) {
						editor.putInt(mAppWidgetId + "_" + i + "_icon", ai.icon);
					} else {
						editor.putInt(mAppWidgetId + "_" + i + "_icon", ai.applicationInfo.icon);
					}
				} else if (wi.type.equals("SETTINGSSHORTCUT")) {
					SettingsConfig sc = (SettingsConfig) wi.data;

					editor.putString(mAppWidgetId + "_" + i + "_action", sc.action);
					Uri uri = currentSkin.getToggleAssetUri(sc.graphicType, "ON");
					editor.putString(mAppWidgetId + "_" + i + "_uri", uri.toString());
					editor.putString(mAppWidgetId + "_" + i + "_graphictype", sc.graphicType);

				} else if (wi.type.equals("WEATHER")) {

					WeatherConfig wc = (WeatherConfig) wi.data;
					editor.putBoolean("weather_temp_in_c" + mAppWidgetId, degreesC.isChecked());

					// currentLocation is non-null here because the save button refuses to continue
					// without one when weather toggles are present.
					editor.putString("weather_location_" + mAppWidgetId, currentLocation.location);
					editor.putString("weather_short_location_" + mAppWidgetId, currentLocation.shortLocation);
					// Keyed by location string, not widget id, so widgets sharing a location share
					// one URL entry.
					editor.putString("weather_url_" + currentLocation.location, currentLocation.url);
					
					editor.putInt(mAppWidgetId + "weather_widget_type_" + i, wc.type);
					editor.putBoolean(mAppWidgetId + "5_day_weather" + i, wc.is5dayWeather());
				} else {
					// Clears app keys the slot might hold from an earlier app shortcut.
					editor.remove(mAppWidgetId + "_" + i + "_activity");
					editor.remove(mAppWidgetId + "_" + i + "_package");
					editor.remove(mAppWidgetId + "_" + i + "_icon");
				}
			} else {
				editor.remove(mAppWidgetId + "_" + i);
			}
		}

		editor.commit();
	}

	/**
	 * Stores skin flags, highlight and transparency for the widget. Background and highlight URIs
	 * are written only when enabled, with true giving the portrait image and false the landscape
	 * one; every weather property gets a URI from currentWeatherSkin.
	 */
	public void saveSkinToPrefs(SharedPreferences.Editor editor) {

		editor.putBoolean(mAppWidgetId + "_backgroundOn", currentSkin.getBackgroundOn());
		editor.putBoolean(mAppWidgetId + "_highlightOn", highlightOn);
		editor.putBoolean(mAppWidgetId + "_userIconColourOn", currentSkin.getUserIconColourOn());
		editor.putBoolean(mAppWidgetId + "_userBackgroundColourOn", currentSkin.getUserBackgroundColourOn());
		editor.putInt(mAppWidgetId + "_userBackgroundTransparency", backgroundTransparency);

		if (currentSkin.getBackgroundOn()) {
			editor.putString(mAppWidgetId + "_backgroundUri", currentSkin.getDefaultBackgroundBitmapUri(true).toString());
			editor.putString(mAppWidgetId + "_backgroundLandscapeUri", currentSkin
					.getDefaultBackgroundBitmapUri(false).toString());
		}

		if (highlightOn) {
			editor.putString(mAppWidgetId + "_highlightUri", currentSkin.getDefaultHighlightBitmapUri(true).toString());
			editor.putString(mAppWidgetId + "_highlightLandscapeUri", currentSkin.getDefaultHighlightBitmapUri(false)
					.toString());
		}

		ArrayList<String> iconProps = WeatherProps.getAllProps();
		for (String icon : iconProps) {
			editor.putString(mAppWidgetId + icon, currentWeatherSkin.getWeatherUri(icon).toString());
		}
	}

	/**
	 * Shows entry i in slot i and hides every slot past the list end; icon and slot views are
	 * found by name in the given package.
	 */
	void pushWidgetsIntoFirstXSlots(Context context, Skin s, Skin weatherSkin, ViewGroup widgetLayout,
			ArrayList<WidgetInfo> widgetInfoList, String mainStaticAppPackage) {

		int numberOfSlots = widgetLayout.getChildCount();
		int numberOfWidgets = widgetInfoList.size();

		for (int i = 0; i < numberOfSlots; i++) {

			// converts from int to string to resource id
			int layoutResource = context.getResources().getIdentifier("widgetSlot" + i, "id", mainStaticAppPackage);

			ViewGroup layout = (ViewGroup) widgetLayout.findViewById(layoutResource);

			if (i < numberOfWidgets) {
				WidgetInfo wi = widgetInfoList.get(i);

				// converts from int to string to resource id
				int iconResource = context.getResources().getIdentifier("widgetIcon" + i, "id", mainStaticAppPackage);

				ImageView toggle = (ImageView) widgetLayout.findViewById(iconResource);
				Uri toggleUri;

				int toggleType = SkinUtils.getToggleTypeFromString(wi.type);
				// APPSHORTCUT reads wi.data as an ActivityInfo, SETTINGSSHORTCUT as a SettingsConfig,
				// and WEATHER takes its preview icon from the weather skin. Any other type is drawn from
				// the bar skin.
				if (toggleType == Skin.APPSHORTCUT) {
					// get activity icon here
					ActivityInfo ai = (ActivityInfo) wi.data;
					if (ai.icon != 0) {
						toggleUri = Uri.parse("android.resource://" + ai.packageName + "/" + ai.icon);
					} else {
						toggleUri = Uri.parse("android.resource://" + ai.packageName + "/" + ai.applicationInfo.icon);
					}
				} else if (toggleType == Skin.SETTINGSSHORTCUT) {
					SettingsConfig sc = (SettingsConfig) wi.data;
					toggleUri = s.getToggleAssetUri(sc.graphicType, "ON");
				} else if (toggleType == Skin.WEATHER) {
					// The preview always shows the same part-cloudy icon for a weather toggle.
					toggleUri = weatherSkin.getWeatherUri("GFX_WEATHER_PARTCLOUDY");
				} else {

					int state = Skin.ON;

					// brightness and battery show HIGH instead of ON
					if (toggleType == Skin.BRIGHTNESS || toggleType == Skin.BATTERY) {
						state = Skin.HIGH;
					}

					toggleUri = s.getToggleAssetUri(toggleType, state);
				}

				toggle.setImageURI(toggleUri);
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses skinCombo's selection as the bar skin, not currentSkin.
	 */
	private void pushWidgetsIntoFirstXSlots(Context context) {
		pushWidgetsIntoFirstXSlots(context, (Skin) skinCombo.getSelectedItem(), currentWeatherSkin,
				exampleWidgetLayout, widgetList, mainAppPackage);
	}

	/**
	 * Returns -1 when no entry equals wi.
	 */
	private int findTogglePosition(WidgetInfo wi) {
		for (int i = 0; i < widgetList.size(); i++) {
			if (widgetList.get(i).equals(wi)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Tinted icons alternate between the on and off colours to preview both states; apps, weather
	 * and any skin without user icon colour are shown untinted. For [WIFI, APP, BT, GPS], WIFI is
	 * on, APP untinted, BT off and GPS on.
	 */
	private void tintExamples(int onTintColour, int offTintColour) {

		int widgetCount = widgetList.size();

		boolean shouldWeTint = currentSkin.getUserIconColourOn();

		boolean on = true;

		for (int widgetIndex = 0; widgetIndex < widgetCount; widgetIndex++) {

			// converts from int to string to resource id
			int iconResource = getResources().getIdentifier("widgetIcon" + widgetIndex, "id", mainAppPackage);

			ImageView toggle = (ImageView) exampleWidgetLayout.findViewById(iconResource);
			WidgetInfo wi = widgetList.get(widgetIndex);

			if (toggle != null) {

				// tint if our skin has tint on and we're not an app or weather
				// widget
				if (shouldWeTint && !wi.type.equals("APPSHORTCUT")
						&& !wi.type.equals("WEATHER")) {

					int tintColour;
					if (on) {
						tintColour = onTintColour;
					} else {
						tintColour = offTintColour;
					}

					ColourAlpha ca = separateColourAlpha(tintColour);

					toggle.setColorFilter(ca.colour);
					toggle.setAlpha(ca.alpha);

					if (on) {
						on = false;
					} else {
						on = true;
					}
				} else {
					// make sure we've set the alpha to maximum for untinted
					// icons
					toggle.setAlpha(255);
					toggle.setColorFilter(null);
				}
			}
		}
	}

	/**
	 * 0x80FF0000 gives colour 0xFFFF0000, since Color.rgb sets full alpha, and alpha 128.
	 */
	static ColourAlpha separateColourAlpha(int colour) {
		int alpha = Color.alpha(colour);
		int rgb = Color.rgb(Color.red(colour), Color.green(colour), Color.blue(colour));
		return new ColourAlpha(rgb, alpha);
	}

	/**
	 * Reads Widget_<id>_Toggle_<toggleId>, false when unset.
	 */
	public static boolean loadToggleEnabled(Context context, int appWidgetId, int toggleId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pref = prefs.getBoolean("Widget_" + appWidgetId + "_Toggle_" + toggleId, false);
		return pref;
	}

	/**
	 * Returning false rejects a tick once MAX_TOGGLES entries exist; unticking is always allowed,
	 * and calls during programmatic ticking return true without changing the list.
	 */
	@Override
	public boolean onWidgetClicked(WidgetInfo wi, boolean checked) {

		boolean result = true;

		if (!settingCheckboxes) {
			if (checked && widgetList.size() >= MAX_TOGGLES) {
				Toast.makeText(this, "Maximum of " + MAX_TOGGLES + " can be selected", Toast.LENGTH_LONG).show();
				result = false;
			} else {
				saveToggleEnabled(this, mAppWidgetId, wi, checked);
			}
		}

		return result;
	}
}
