/*
 * Configures one clock-and-weather home-screen widget instance. It builds a settings screen with
 * four skin combos, a location spinner, unit radios, transparency and colour controls, and a live
 * preview inflated from the widget's own layout. All settings live in one SharedPreferences file,
 * keyed either by the widget id (per-instance values the widget reads) or by fixed last-used and
 * default keys that seed the next new widget. onCreate wires the controls, then either reloads a
 * saved instance (edit mode) or applies the last-used choices; changes update the current* skin
 * fields and redraw the preview through skinExamples, setSampleData and setSampleWeather. The
 * add/update button runs addOrUpdateWidget, which writes every per-widget key, broadcasts a change
 * notice and returns RESULT_OK with the widget id, while the location-search and skin-download
 * screens report back through onActivityResult.
 */
package welvovex.widgets;

import afzkl.development.mColorPicker.drawables.AlphaPatternDrawable;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AwesomeClockActivity extends Activity {

	/**
	 * The skins shown in the preview and written on save, one per combo; setCurrentSkin is the
	 * usual way they change after onCreate.
	 */
	private Skin currentNumbersSkin;
	private Skin currentIconSkin;
	private Skin currentBackgroundSkin;
	private Skin currentWeatherSkin;
	/**
	 * Root of the preview, inflated from the widget's layout by loadWidgetLayout; null until that
	 * call in onCreate, so nothing may draw into it earlier.
	 */
	private RelativeLayout exampleWidgetLayoutParent;
	/**
	 * Id of the widget being configured, appended to most per-widget preference keys, e.g. id 7
	 * gives "weather_location_7"; stays 0 when the intent carries no extras.
	 */
	private int mAppWidgetId;
	private SkinManager clockSkinManager;
	private Spinner backgroundSkinCombo;
	private Spinner iconSkinCombo;
	private Spinner weatherSkinCombo;
	private Spinner numberSkinCombo;
	private ArrayAdapter<Skin> backgroundSkinComboAdapter;
	private ArrayAdapter<Skin> iconSkinComboAdapter;
	private ArrayAdapter<Skin> weatherSkinComboAdapter;
	private ArrayAdapter<Skin> numberSkinComboAdapter;
	/**
	 * Request codes that tell onActivityResult which screen returned: FIND_LOCATION for the
	 * location search, DOWNLOAD_SKIN (declared below) for the skin download.
	 */
	protected static final int FIND_LOCATION = 1;
	private Button addLocationButton;
	private Button addWidgetButton;
	private Button downloadButton;
	private SharedPreferences prefs;
	/**
	 * Name of the one preferences file read and written here; the helper methods that take a
	 * Context open it again by this name.
	 */
	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
	private LocationManager locationManager;
	private ArrayAdapter<LocationInfo> locationAdapter;
	private Spinner spinner;
	/**
	 * True when reopening an existing widget, read from the EDIT_MODE intent extra; chooses
	 * between loading that widget's saved keys and using the last-used defaults.
	 */
	private boolean editMode;
	static final String EDIT_MODE = "Edit Mode";
	/**
	 * Location shown in the preview; only a non-null spinner selection replaces it, so it keeps
	 * its old value while the spinner is empty.
	 */
	private LocationInfo currentLocation;
	private RadioButton degreesC;
	private RadioButton degreesF;
	private RadioButton windKph;
	private RadioButton windMph;
	private RadioButton weather24h;
	private RadioButton weather5day;
	private ViewGroup mainLayout;
	/**
	 * Alpha from 0 to 255, 255 fully opaque, applied to the preview background when the skin takes
	 * no user colour; the slider shows 255 minus this value.
	 */
	private int backgroundTransparency;
	private TextView transparencyHeader;
	private SeekBar transparencySlider;
	private TintChooserButton backgroundColourButton;
	/**
	 * ARGB tint for skins that take a user background colour; in that case its alpha part is used
	 * instead of backgroundTransparency.
	 */
	private int backgroundTintColour;
	/**
	 * Shared click handler for the temperature and forecast-type radios: each click writes its
	 * boolean under the widget's key at once, e.g. Fahrenheit stores false in
	 * "weather_temp_in_c7", then redraws the sample weather. The wind radios get no listener;
	 * their state is read only when the widget is saved.
	 */
	private View.OnClickListener radio_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			if (rb.getId() == R.id.radio_celsius) {
				prefs.edit().putBoolean("weather_temp_in_c" + mAppWidgetId, true).commit();
			} else if (rb.getId() == R.id.radio_fahrenheit) {
				prefs.edit().putBoolean("weather_temp_in_c" + mAppWidgetId, false).commit();
			} else if (rb.getId() == R.id.radio24hour) {
				prefs.edit().putBoolean("5_day_weather" + mAppWidgetId, false).commit();
			} else if (rb.getId() == R.id.radio5day) {
				prefs.edit().putBoolean("5_day_weather" + mAppWidgetId, true).commit();
			}
			setSampleWeather(exampleWidgetLayoutParent);
		}
	};
	/**
	 * Number of skin-combo selection events to swallow at startup. The combo listeners compare
	 * spinnersInitialised against it, so the first four events across all four combos change
	 * nothing, and only later selections save a skin and redraw.
	 */
	private int skinSpinnerCount;
	protected int spinnersInitialised = 0;
	private TintChooserButton textColourButton;
	/**
	 * Colour for the preview's date, location, temperature and day text.
	 */
	protected int textColour;
	/**
	 * Request code for the skin download screen, kept apart from FIND_LOCATION so both results can
	 * be told apart.
	 */
	protected static final int DOWNLOAD_SKIN = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving the screen any way other than through addOrUpdateWidget
		// reports the configuration as cancelled to the widget host.
		setResult(RESULT_CANCELED);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing id extra yields INVALID_APPWIDGET_ID; with no extras at all the id keeps
			// its default of 0 and editMode stays false.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			editMode = intent.getBooleanExtra(EDIT_MODE, false);
		}

		// Allows us to save preferences.
		prefs = this.getSharedPreferences(PREFS_NAME, 0);

		// Stores all user added locations
		locationManager = new LocationManager(prefs);
		
		//////////////////////////////////////////////
		// Build the configuration layout
		//////////////////////////////////////////////
		mainLayout = new LinearLayout(this);
		// The configuration layout is inflated and wrapped in a plain LinearLayout; findViewById
		// for the controls below only works once setContentView has run.
		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout clockConfigure = (RelativeLayout) vi.inflate(R.layout.clock_configure, null, false);
		mainLayout.addView(clockConfigure);
		setContentView(mainLayout);
		
		// Get the location spinner ready
		spinner = (Spinner) this.findViewById(R.id.locationSpinner);
		locationAdapter = new ArrayAdapter<LocationInfo>(this, R.layout.location_list_item, R.id.bottomtext);
		locationAdapter.setDropDownViewResource(R.layout.list_item_dark);
		// Each selection updates currentLocation and redraws the whole preview; it draws into
		// exampleWidgetLayoutParent, which loadWidgetLayout creates further down in onCreate.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setCurrentLocationFromSelection();
				setSampleData(exampleWidgetLayoutParent);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Fills the spinner from the saved locations; when items exist the spinner selects the
		// first, which the next call copies into currentLocation.
		setLocationsData();
		setCurrentLocationFromSelection();

		if (locationAdapter.getCount() == 0) {
			// There are no saved locations so hide the spinner
			this.spinner.setVisibility(View.GONE);
		}

		this.degreesC = (RadioButton) findViewById(R.id.radio_celsius);
		degreesC.setOnClickListener(radio_listener);
		this.degreesF = (RadioButton) findViewById(R.id.radio_fahrenheit);
		degreesF.setOnClickListener(radio_listener);

		this.windMph = (RadioButton) findViewById(R.id.radio_mph);
		this.windKph = (RadioButton) findViewById(R.id.radio_kph);

		this.weather24h = (RadioButton) findViewById(R.id.radio24hour);
		weather24h.setOnClickListener(radio_listener);
		this.weather5day = (RadioButton) findViewById(R.id.radio5day);
		weather5day.setOnClickListener(radio_listener);

		addWidgetButton = (Button) this.findViewById(R.id.addWidget);
		addLocationButton = (Button) this.findViewById(R.id.addLocation);
		downloadButton = (Button) this.findViewById(R.id.downloadButton);
		
		// Opens the skin download screen for clock skins; its result is handled under
		// DOWNLOAD_SKIN in onActivityResult.
		this.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AwesomeClockActivity.this, DownloadSkinActivity.class);
				i.putExtra("type", "clock");
				startActivityForResult(i, DOWNLOAD_SKIN);
			}
		});	
		this.addLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen stores the new location itself; onActivityResult then reloads
				// the list from preferences.
				startActivityForResult(new Intent(AwesomeClockActivity.this, FindLocationActivity.class), FIND_LOCATION);
			}
		});
		this.addWidgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrUpdateWidget();
			}
		});
		//////////////////////////////////////////////
		// Configure existing widgets
		//////////////////////////////////////////////
		// Configure the combos
		clockSkinManager = new SkinManager(this.getApplicationContext(), "clock");
		// Each combo gets an empty adapter first; refreshSkinList then fills all four before their
		// listeners are registered below.
		backgroundSkinCombo = (Spinner) findViewById(R.id.backgroundSkinCombo);
		backgroundSkinComboAdapter = new ArrayAdapter<Skin>(AwesomeClockActivity.this, android.R.layout.simple_spinner_item);
		backgroundSkinComboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backgroundSkinCombo.setAdapter(backgroundSkinComboAdapter);
		iconSkinCombo = (Spinner) findViewById(R.id.iconSkinCombo);
		iconSkinComboAdapter = new ArrayAdapter<Skin>(AwesomeClockActivity.this, android.R.layout.simple_spinner_item);
		iconSkinComboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		iconSkinCombo.setAdapter(iconSkinComboAdapter);
		weatherSkinCombo = (Spinner) findViewById(R.id.weatherSkinCombo);
		weatherSkinComboAdapter = new ArrayAdapter<Skin>(AwesomeClockActivity.this, android.R.layout.simple_spinner_item);
		weatherSkinComboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weatherSkinCombo.setAdapter(weatherSkinComboAdapter);
		numberSkinCombo = (Spinner) findViewById(R.id.numbersSkinCombo);
		numberSkinComboAdapter = new ArrayAdapter<Skin>(AwesomeClockActivity.this, android.R.layout.simple_spinner_item);
		numberSkinComboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numberSkinCombo.setAdapter(numberSkinComboAdapter);
		refreshSkinList();
		// Each call moves its combo to the last-used index and returns the skin then selected, or
		// null if that list is empty.
		currentBackgroundSkin = registerSkinComboChange(backgroundSkinCombo, "BACKGROUND", clockSkinManager.getBackgroundSkins());
		currentIconSkin = registerSkinComboChange(iconSkinCombo, "ICON", clockSkinManager.getLogoSkins());
		currentWeatherSkin = registerSkinComboChange(weatherSkinCombo, "WEATHER", clockSkinManager.getWeatherSkins());
		currentNumbersSkin = registerSkinComboChange(numberSkinCombo, "NUMBERS", clockSkinManager.getNumbersSkins());
		
		//////////////////////////////////////////////
		// Create the examples
		//////////////////////////////////////////////
		skinSpinnerCount = 4;
		// Must come before setTextColour and skinExamples below, which draw into the preview it
		// creates.
		loadWidgetLayout();
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.exampleWidget);
		ll.addView(exampleWidgetLayoutParent);
		// A transparency pattern behind the preview makes the background alpha visible.
		ll.setBackgroundDrawable(new AlphaPatternDrawable(10, true));

		//////////////////////////////////////////////
		// Transparency
		//////////////////////////////////////////////
		this.transparencySlider = (SeekBar) this.findViewById(R.id.transparencySlider);
		this.transparencyHeader = (TextView) this.findViewById(R.id.transparencyHeader);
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
				if (fromUser) {
					// Slider and alpha run in opposite directions: progress 55 gives alpha 200,
					// progress 0 fully opaque. Only user drags count, so the setProgress call in
					// edit mode does not redraw from here.
					backgroundTransparency = 255 - seekBar.getProgress();
					skinExamples();
				}
			}
		});
		
		//////////////////////////////////////////////
		// Background colour
		//////////////////////////////////////////////
		this.backgroundColourButton = (TintChooserButton) this.findViewById(R.id.backgroundColourButton);
		// Starts from the last-used default colour; edit mode later replaces it with the widget's
		// own saved value.
		backgroundTintColour = loadDefaultBackgroundColour(this);
		backgroundColourButton.setTintColour(backgroundTintColour);
		backgroundColourButton.colourChangeListener = new TintChooserButton.OnColourChangeListener() {
			@Override
			public void onColourChange(int colour) {
				// Each colour change is saved both under this widget id and as the default for
				// future widgets, then the preview is redrawn.
				backgroundTintColour = backgroundColourButton.getTintColour();
				String colourString = Utils.toColourString(backgroundTintColour);
				WidgetHelper.saveWidgetColourBackgroundPref(AwesomeClockActivity.this, mAppWidgetId, colourString);
				saveDefaultBackgroundColour(AwesomeClockActivity.this, backgroundTintColour);
				skinExamples();
			}
		};

		//////////////////////////////////////////////
		// Text colour
		//////////////////////////////////////////////
		this.textColourButton = (TintChooserButton) this.findViewById(R.id.textColourButton);		
		// A new widget starts from the last-used default, an edited one from its own colour.
		this.textColour = editMode ? Color.parseColor("#" + prefs.getString("WidgetTextColour_" + mAppWidgetId, "FFFFFF"))
				: loadDefaultColourOn(this);
		// Applies the chosen colour to the preview text right away, since the button listener only
		// fires on later changes.
		setTextColour(exampleWidgetLayoutParent, this.textColour);
		textColourButton.setTintColour(textColour);
		String colourString = Utils.toColourString(this.textColour);
		// A new widget's text colour is written for its id at startup, before the user confirms.
		if (!editMode)
			WidgetHelper.saveWidgetTextColourPref(this, mAppWidgetId, colourString);
		textColourButton.colourChangeListener = new TintChooserButton.OnColourChangeListener() {
			@Override
			public void onColourChange(int colour) {
				// The same pattern as the background colour: saved per widget, saved as default,
				// then applied to the preview text.
				textColour = textColourButton.getTintColour();
				String colourString = Utils.toColourString(textColour);
				WidgetHelper.saveWidgetTextColourPref(AwesomeClockActivity.this, mAppWidgetId, colourString);
				saveDefaultTextColour(AwesomeClockActivity.this, textColour);
				setTextColour(exampleWidgetLayoutParent, textColour);
			}
		};
		
		//////////////////////////////////////////////
		// Populate the the default values or load the existing config
		//////////////////////////////////////////////
		if (editMode) {
			// Get the skin information
			currentBackgroundSkin = WidgetHelper.getSkin(clockSkinManager, prefs, mAppWidgetId, "BACKGROUND");
			// Each combo is moved to the index of the widget's saved skin; a name missing from the
			// list selects index 0.
			backgroundSkinCombo.setSelection(getSavedSkinIndexForCombo(currentBackgroundSkin.skinName, "BACKGROUND"));
			showBackgroundColourOrAlpha(currentBackgroundSkin);
			currentIconSkin = WidgetHelper.getSkin(clockSkinManager, prefs, mAppWidgetId, "ICON");
			iconSkinCombo.setSelection(getSavedSkinIndexForCombo(currentIconSkin.skinName, "ICON"));
			currentWeatherSkin = WidgetHelper.getSkin(clockSkinManager, prefs, mAppWidgetId, "WEATHER");
			weatherSkinCombo.setSelection(getSavedSkinIndexForCombo(currentWeatherSkin.skinName, "WEATHER"));
			currentNumbersSkin = WidgetHelper.getSkin(clockSkinManager, prefs, mAppWidgetId, "NUMBERS");
			numberSkinCombo.setSelection(getSavedSkinIndexForCombo(currentNumbersSkin.skinName, "NUMBERS"));
			
			// Get the transparency
			this.backgroundTransparency = prefs.getInt(mAppWidgetId + "_userBackgroundTransparency", 255);
			// The saved alpha default of 255 puts the slider at progress 0.
			this.transparencySlider.setProgress(255 - backgroundTransparency);
			
			// Get the background colour
			String backgroundColourString = prefs.getString("background_colour_" + mAppWidgetId, null);
			// A missing or unparsable colour string falls back to 0, transparent black;
			// Color.parseColor throws IllegalArgumentException on bad input, which is caught here.
			if (backgroundColourString != null) {
				try {
					backgroundTintColour = Color.parseColor("#" + backgroundColourString);
				} catch (java.lang.IllegalArgumentException iae) {
					backgroundTintColour = 0;
				}
			} else {
				backgroundTintColour = 0;
			}
			backgroundColourButton.setTintColour(backgroundTintColour);

			// Missing unit keys default to Celsius, mph and the five-day forecast.
			boolean tempInC = prefs.getBoolean("weather_temp_in_c" + mAppWidgetId, true);
			if (tempInC) {
				this.degreesC.setChecked(true);
			} else {
				this.degreesF.setChecked(true);
			}

			boolean windInMph = prefs.getBoolean("weather_wind_in_mph" + mAppWidgetId, true);
			if (windInMph) {
				this.windMph.setChecked(true);
			} else {
				this.windKph.setChecked(true);
			}
			boolean fiveDayWeather = prefs.getBoolean("5_day_weather" + mAppWidgetId, true);
			if (fiveDayWeather) {
				this.weather5day.setChecked(true);
			} else {
				this.weather24h.setChecked(true);
			}

			// Get the locations
			String location = prefs.getString("weather_location_" + mAppWidgetId, "");
			// The empty-string default still reaches LocationManager.getIndex, because
			// setLocationFromString skips only null.
			setLocationFromString(location);

			// From here on the same button updates the existing widget instead of adding one.
			addWidgetButton.setText(getString(R.string.update_widget_button));
			// Refresh as needed
			skinExamples();
		} else {
			// See if there is a previous "last location"
			String lastLocation = prefs.getString("CLOCK_LAST_LOCATION", null);
			// A new widget starts from the location, skins and units saved by the last
			// addOrUpdateWidget, when there are any.
			if (lastLocation != null) {
				setLocationFromString(lastLocation);
			}
	
			// Get the last skin information
			backgroundSkinCombo.setSelection(getSavedSkinIndexForCombo(loadLastSkin(prefs, "BACKGROUND"), "BACKGROUND"));
			iconSkinCombo.setSelection(getSavedSkinIndexForCombo(loadLastSkin(prefs, "ICON"), "ICON"));
			weatherSkinCombo.setSelection(getSavedSkinIndexForCombo(loadLastSkin(prefs, "WEATHER"), "WEATHER"));
			numberSkinCombo.setSelection(getSavedSkinIndexForCombo(loadLastSkin(prefs, "NUMBERS"), "NUMBERS"));
			// Copies each combo's selection into its current* field; every call also redraws the
			// preview.
			setCurrentSkin((Skin) backgroundSkinCombo.getSelectedItem(), "BACKGROUND");
			setCurrentSkin((Skin) iconSkinCombo.getSelectedItem(), "ICON");
			setCurrentSkin((Skin) weatherSkinCombo.getSelectedItem(), "WEATHER");
			setCurrentSkin((Skin) numberSkinCombo.getSelectedItem(), "NUMBERS");

			// Set the degrees and wind settings
			boolean tempInC = prefs.getBoolean("LAST_TEMP_UNITS_C", true);
			if (tempInC) {
				this.degreesC.setChecked(true);
			} else {
				this.degreesF.setChecked(true);
			}

			boolean windInMph = prefs.getBoolean("LAST_WIND_UNITS_MPH", true);
			if (windInMph) {
				this.windMph.setChecked(true);
			} else {
				this.windKph.setChecked(true);
			}

			skinExamples();
			setSampleData(this.exampleWidgetLayoutParent);
			// A new widget starts with the 24-hour forecast, stored for its id at once; the
			// forecast radios are not checked here.
			prefs.edit().putBoolean("5_day_weather" + mAppWidgetId, false).commit();
		}
		
		// Schedule an ad dialog.
		Utils.scheduleAdvertDialog(this, prefs); 
		
		//////////////////////////////////////////////
		// Hide options that need the full version
		//////////////////////////////////////////////
		if (!Utils.isAwesomeWidgetsFullInstalled(this)) {
			findViewById(R.id.weatherType).setVisibility(View.GONE);
			findViewById(R.id.weatherTypeLabel).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 255, fully opaque, when no value is stored under this key.
	 */
	private int loadDefaultBackgroundTransparency(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("DEFAULT_BACKGROUND_TRANSPARENCY_CLOCK", 255);
	}
	/**
	 * Falls back to the string resource colour, prefixed with "#" for Color.parseColor, when
	 * saveDefaultBackgroundColour has not stored one.
	 */
	private int loadDefaultBackgroundColour(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("DEFAULT_BACKGROUND_COLOUR_CLOCK", Color.parseColor("#" + context.getString(R.string.defaultBackgroundColour)));
	}
	
	/**
	 * Commits at once, so the default persists even if the screen is then cancelled.
	 */
	protected void saveDefaultBackgroundColour(Context context, int colourBackground) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putInt("DEFAULT_BACKGROUND_COLOUR_CLOCK", colourBackground);
		prefs.commit();
	}

	/**
	 * Reads the name stored by saveCurrentSkin; "Default" when none was saved.
	 */
	private String loadLastSkin(SharedPreferences prefs, String type) {
		return prefs.getString("CLOCK_LAST_SKIN" + type, "Default");
	}

	/**
	 * Selects the combo's last-used skin through WidgetHelper, returns it and then listens for
	 * changes. Once the startup events are used up, a selection makes the skin current, saves its
	 * name for this widget id at once and redraws the sample data.
	 */
	public Skin registerSkinComboChange(final Spinner combo, final String type, final ArrayList<Skin> skinList) {
		combo.setSelection(WidgetHelper.getLastSkinIndexForCombo(this, "CLOCK_LAST_SKIN_" + type, clockSkinManager, skinList));
		combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Skip the selection events fired while the combos are first set up
				if (spinnersInitialised < skinSpinnerCount) {
					spinnersInitialised++;
				} else {
					setCurrentSkin((Skin) combo.getSelectedItem(), type);
					saveWidgetSkinName(AwesomeClockActivity.this, mAppWidgetId, ((Skin) combo.getSelectedItem()).skinName, type);
					setSampleData(exampleWidgetLayoutParent);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		return (Skin) combo.getSelectedItem();
	}

	/**
	 * Requires a selected location; without one only a toast is shown and the screen stays open.
	 * On success it first saves the last-used skins and units for future widgets, then writes
	 * every per-widget key, broadcasts a change notice, and only then returns RESULT_OK with the
	 * id and closes.
	 */
	private void addOrUpdateWidget() {
		LocationInfo location = (LocationInfo) this.spinner.getSelectedItem();
		if (location != null) {
			saveCurrentSkin(AwesomeClockActivity.this, currentBackgroundSkin.skinName, "BACKGROUND");
			saveCurrentSkin(AwesomeClockActivity.this, currentIconSkin.skinName, "ICON");
			saveCurrentSkin(AwesomeClockActivity.this, currentWeatherSkin.skinName, "WEATHER");
			saveCurrentSkin(AwesomeClockActivity.this, currentNumbersSkin.skinName, "NUMBERS");

			// Taken from the radios, so the next new widget starts with the same units.
			WidgetHelper.saveDefaultTempUnits(AwesomeClockActivity.this, degreesC.isChecked());
			WidgetHelper.saveDefaultWindUnits(AwesomeClockActivity.this, windMph.isChecked());

			SharedPreferences.Editor editor = prefs.edit();
			// saveSkinToPrefs commits the editor itself; the location and unit keys added after it
			// are committed by the commit below.
			saveSkinToPrefs(editor);
			editor.putString("CLOCK_LAST_LOCATION", location.location);
			// Save all this stuff against the widget id
			editor.putBoolean("weather_temp_in_c" + mAppWidgetId, degreesC.isChecked());
			editor.putBoolean("weather_wind_in_mph" + mAppWidgetId, windMph.isChecked());
			editor.putString("weather_location_" + mAppWidgetId, location.location);
			editor.putString("weather_short_location_" + mAppWidgetId, location.shortLocation);
			// Keyed by the location text, not the widget id, so widgets with the same location
			// share one URL entry.
			editor.putString("weather_url_" + location.location, location.url);
			editor.putFloat("weather_timezone_" + mAppWidgetId, location.timezone);
			// Also stored when the colour button was never touched, so the widget and a later edit
			// show the colour that the preview showed.
			editor.putString("background_colour_" + mAppWidgetId, Utils.toColourString(backgroundTintColour));
			editor.commit();

			//////////////////////////////////////////////
			// Tell the WidgetProvider if things have changed
			//////////////////////////////////////////////
			Intent newOrUpdatedInstance = new Intent("welvovex.widget.NEW_CLOCK_WIDGET_INSTANCE_ADDED");
			// Sent after the commit above, so the provider can read the new or changed settings
			// when it handles the notice.
			sendBroadcast(newOrUpdatedInstance);

			//////////////////////////////////////////////
			// Do the normal widget save
			//////////////////////////////////////////////
			Intent resultValue = new Intent();
			// The host expects the widget id in the result; together with RESULT_OK this confirms
			// the configuration.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		} else {
			Toast.makeText(this, "Please add a weather location", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Linear search for the first skin whose name matches exactly in the list for the type. An
	 * unknown type and a name not found both give 0; a match at the third position gives 2.
	 */
	private int getSavedSkinIndexForCombo(String skinName, String type) {
		ArrayList<Skin> skinList;
		if (type.equals("BACKGROUND")) {
			skinList = clockSkinManager.getBackgroundSkins();
		} else if (type.equals("ICON")) {
			skinList = clockSkinManager.getLogoSkins();
		} else if (type.equals("WEATHER")) {
			skinList = clockSkinManager.getWeatherSkins();
		} else if (type.equals("NUMBERS")) {
			skinList = clockSkinManager.getNumbersSkins();
		} else {
			return 0;
		}
		int i = 0;
		for (Skin s : skinList) {
			if (s.skinName.equals(skinName)) {
				return i;
			}
			i++;
		}
		// Fall back to the first skin when the name is not found
		return 0;
	}

	/**
	 * Redraws only the image layers (background, logo, number background, highlight); text and
	 * sample weather come from setSampleData.
	 */
	private void skinExamples() {
		setBackground(currentBackgroundSkin, currentIconSkin, currentNumbersSkin, exampleWidgetLayoutParent);
	}

	/**
	 * The five temperature and day fields are found by composed resource names, tempField0 to
	 * tempField4 and dayField0 to dayField4, through getIdentifier, so the widget layout must
	 * contain all ten.
	 */
	private void setTextColour(RelativeLayout layout, int colour) {
		TextView date = (TextView) layout.findViewById(R.id.clockDate);
		TextView location = (TextView) layout.findViewById(R.id.clockLocation);
		
		date.setTextColor(colour);
		location.setTextColor(colour);
		
		for (int i=0; i<5; i++) {
			int tempResource = getResources().getIdentifier("tempField" + i, "id", getPackageName());
			int dayResource = getResources().getIdentifier("dayField" + i, "id", getPackageName());

			TextView temp = (TextView) layout.findViewById(tempResource);
			TextView day = (TextView) layout.findViewById(dayResource);
			
			temp.setTextColor(colour);
			day.setTextColor(colour);			
		}
	}
	
	/**
	 * Fills the preview with a fixed sample: digit images 1, 2, 3 and 4 (showing 12:34), today's
	 * date, the current location's short name or a fixed placeholder place, then the sample
	 * weather.
	 */
	private void setSampleData(RelativeLayout layout) {
		ImageView h1 = (ImageView) layout.findViewById(R.id.hour1);
		ImageView h2 = (ImageView) layout.findViewById(R.id.hour2);
		ImageView m1 = (ImageView) layout.findViewById(R.id.minute1);
		ImageView m2 = (ImageView) layout.findViewById(R.id.minute2);
		
		h1.setImageURI(currentNumbersSkin.getToggleAssetUri("NUMBERS", "1"));
		h2.setImageURI(currentNumbersSkin.getToggleAssetUri("NUMBERS", "2"));
		m1.setImageURI(currentNumbersSkin.getToggleAssetUri("NUMBERS", "3"));
		m2.setImageURI(currentNumbersSkin.getToggleAssetUri("NUMBERS", "4"));

		TextView date = (TextView) layout.findViewById(R.id.clockDate);
		TextView location = (TextView) layout.findViewById(R.id.clockLocation);
		
		// Abbreviated weekday, abbreviated month, day and four-digit year, in the device's default
		// locale.
		SimpleDateFormat df = new SimpleDateFormat("E, MMM d, yyyy");
		String dateString = df.format(new Date());
		date.setText(dateString);
		
		if (currentLocation == null) {
			location.setText("Carrickfergus");
		} else {
			location.setText(currentLocation.shortLocation);
		}
		setSampleWeather(layout);
	}
	
	/**
	 * Picks one sample temperature string from the two radio pairs: five-day Celsius shows a
	 * low/high pair such as "10/16°C", 24-hour Celsius a single "12°C"; Fahrenheit follows the
	 * same split.
	 */
	private void setSampleWeather(RelativeLayout layout) {
		String tempString;
		if (degreesC.isChecked()) {
			if (weather5day.isChecked()) {
				tempString = "10/16" + (char) 0x00B0 + "C";
			} else {
				tempString = "12" + (char) 0x00B0 + "C";
			}
		} else {
			if (weather5day.isChecked()) {
				tempString = "50/60" + (char) 0x00B0 + "F";
			} else {
				tempString = "50" + (char) 0x00B0 + "F";
			}
		}
		// Icons use every fifth weather property, indices 0, 5, 10, 15 and 20, so the property
		// list must hold at least 21 entries.
		ArrayList<String> weatherProps = WeatherProps.getAllProps();
		for (int i=0; i<5; i++) {
			int tempResource = getResources().getIdentifier("tempField"+i, "id", getPackageName());
			int weatherDescResource = getResources().getIdentifier("widgetIcon"+i, "id", getPackageName());			
			((TextView) layout.findViewById(tempResource)).setText(tempString);
			((ImageView) layout.findViewById(weatherDescResource)).setImageURI(currentWeatherSkin.getWeatherUri(weatherProps.get(i * 5)));
		}
		// Day labels follow the forecast type: weekday names for five days, three-hourly times for
		// 24 hours.
		if (weather5day.isChecked()) {
			((TextView) layout.findViewById(R.id.dayField0)).setText("Mon");
			((TextView) layout.findViewById(R.id.dayField1)).setText("Tue");
			((TextView) layout.findViewById(R.id.dayField2)).setText("Wed");
			((TextView) layout.findViewById(R.id.dayField3)).setText("Thu");
			((TextView) layout.findViewById(R.id.dayField4)).setText("Fri");
		} else {
			((TextView) layout.findViewById(R.id.dayField0)).setText("12:00");				
			((TextView) layout.findViewById(R.id.dayField1)).setText("15:00");
			((TextView) layout.findViewById(R.id.dayField2)).setText("18:00");
			((TextView) layout.findViewById(R.id.dayField3)).setText("21:00");
			((TextView) layout.findViewById(R.id.dayField4)).setText("00:00");
		}
	}
	
	/**
	 * Background and highlight are shown only when the skin enables them and supplies a URI;
	 * otherwise their views are cleared with resource 0. The background comes from the bgSkin
	 * parameter, while the number background and highlight read the current* fields directly.
	 */
	private void setBackground(Skin bgSkin, Skin iconSkin, Skin numberSkin, RelativeLayout layout) {
		ImageView bgImage = (ImageView) layout.findViewById(R.id.mainBackground);
		ImageView logoImage = (ImageView) layout.findViewById(R.id.clockLogo);
		ImageView numBgImage = (ImageView) layout.findViewById(R.id.numBackground);
		
		boolean backgroundSet = false;
		if (bgSkin.getBackgroundOn()) {
			Uri imageUri = bgSkin.getDefaultBackgroundBitmapUri(true);
			if (imageUri != null) {
				bgImage.setImageURI(imageUri);
				backgroundSet = true;
				// Apply the users colour/alpha settings
				//////////////////////////////////////////////
				if (bgSkin.getUserBackgroundColourOn()) {
					// Colour
					ColourAlpha ca = MightyToggleActivity.separateColourAlpha(backgroundTintColour);
					bgImage.setColorFilter(ca.colour);
					bgImage.setAlpha(ca.alpha);
				} else {
					bgImage.setColorFilter(null);
					bgImage.setAlpha(backgroundTransparency);
				}
			}
		}

		// Add the logo
		Uri logoUri = iconSkin.getLogoUri();
		// A missing logo or the none.png placeholder clears the logo view.
		if (validLogo(logoUri)) {
			logoImage.setImageURI(logoUri);
		} else {
			logoImage.setImageResource(0);
		}

		// Number background
		//////////////////////////////////////////////
		Uri numBgUri = currentNumbersSkin.getNumberBackgroundUri();
		// A null number background leaves whatever image the view already showed.
		if (numBgUri != null) {
			numBgImage.setImageURI(numBgUri);
		}
		
		if (!backgroundSet) {
			bgImage.setImageResource(0);
		}

		// Highlight
		//////////////////////////////////////////////
		ImageView highlightIv = (ImageView) layout.findViewById(R.id.highlight);
		boolean highlightSet = false;
		if (currentBackgroundSkin.getHighlightOn()) {
			Uri imageUri = currentBackgroundSkin.getDefaultHighlightBitmapUri(true);
			if (imageUri != null) {
				highlightIv.setImageURI(imageUri);
				highlightSet = true;
			}
		} 
		if (!highlightSet) {
			highlightIv.setImageResource(0);
		}
	}

	/**
	 * A logo counts as present unless it is null or equals, ignoring case, the asset provider's
	 * none.png URI built from the package name.
	 */
	public boolean validLogo(Uri logoUri) {
		return logoUri != null && ! logoUri.toString().equalsIgnoreCase("content://" + this.getApplicationContext().getPackageName() + ".assetcontentprovider/logos/none.png");
	}

	protected void saveDefaultTextColour(Context context, int colourOn) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putInt("DEFAULT_CLOCK_TEXT_COLOUR", colourOn);
		prefs.commit();
	}

	/**
	 * Falls back to the text colour string resource when saveDefaultTextColour has not stored one.
	 */
	protected int loadDefaultColourOn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("DEFAULT_CLOCK_TEXT_COLOUR", Color.parseColor("#" + context.getString(R.string.default_clock_text_colour)));
	}

	/**
	 * Writes the full skin description for this widget id into the given editor and commits it, so
	 * the widget can render from preferences alone. Keys are the id followed by a suffix, e.g.
	 * "7_backgroundUri".
	 */
	public void saveSkinToPrefs(SharedPreferences.Editor prefs) {
		prefs.putBoolean(mAppWidgetId + "_backgroundOn", currentBackgroundSkin.getBackgroundOn());
		prefs.putBoolean(mAppWidgetId + "_highlightOn", currentBackgroundSkin.getHighlightOn());
		prefs.putBoolean(mAppWidgetId + "_userIconColourOn", this.currentIconSkin.getUserIconColourOn());
		prefs.putBoolean(mAppWidgetId + "_userBackgroundColourOn", currentBackgroundSkin.getUserBackgroundColourOn());
		prefs.putInt(mAppWidgetId + "_userBackgroundTransparency", backgroundTransparency);
		
		if (this.currentBackgroundSkin.getBackgroundOn()) {
			// Written only when the skin enables a background, so any older values stay otherwise;
			// true selects the plain key's bitmap, false the landscape one.
			prefs.putString(mAppWidgetId + "_backgroundUri", ((Uri) currentBackgroundSkin.getDefaultBackgroundBitmapUri(true)).toString());
			prefs.putString(mAppWidgetId + "_backgroundLandscapeUri", ((Uri) currentBackgroundSkin.getDefaultBackgroundBitmapUri(false)).toString());
		}
		if (this.currentBackgroundSkin.getHighlightOn()) {
			prefs.putString(mAppWidgetId + "_highlightUri", ((Uri) currentBackgroundSkin.getDefaultHighlightBitmapUri(true)).toString());
			prefs.putString(mAppWidgetId + "_highlightLandscapeUri", ((Uri) currentBackgroundSkin.getDefaultHighlightBitmapUri(false)).toString());
		}

		// Written every time, unlike the background and highlight URIs above.
		prefs.putString(mAppWidgetId + "_numbackgroundUri", currentNumbersSkin.getNumberBackgroundUri().toString());

		prefs.putBoolean(mAppWidgetId + "_logoOn", validLogo(this.currentIconSkin.getLogoUri()));
		prefs.putString(mAppWidgetId + "_logoUri", this.currentIconSkin.getLogoUri().toString());
		// One asset URI per digit 0 to 9, under "<id>_number_<digit>".
		for (int i = 0; i < 10; i++) {
			prefs.putString(mAppWidgetId + "_number_" + i, currentNumbersSkin.getToggleAssetUri("NUMBERS", Integer.toString(i)).toString());
		}
		// Do all the icons
		ArrayList<String> iconProps = WeatherProps.getAllProps();
		// One URI per weather property, keyed by the id followed directly by the property name.
		for (String icon : iconProps) {
			prefs.putString(mAppWidgetId + icon, currentWeatherSkin.getWeatherUri(icon).toString());
		}
		saveWidgetSkinName(prefs, mAppWidgetId, currentBackgroundSkin.skinName, "BACKGROUND");
		saveWidgetSkinName(prefs, mAppWidgetId, currentWeatherSkin.skinName, "WEATHER");
		saveWidgetSkinName(prefs, mAppWidgetId, currentIconSkin.skinName, "ICON");
		saveWidgetSkinName(prefs, mAppWidgetId, currentNumbersSkin.skinName, "NUMBERS");
		prefs.commit();
	}

	/**
	 * Inflating with a null parent drops the XML layout parameters, so width MATCH_PARENT and
	 * height WRAP_CONTENT are set here instead.
	 */
	private void loadWidgetLayout() {
		//////////////////////////////////////////////
		// Build the example widget layout
		//////////////////////////////////////////////
		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		exampleWidgetLayoutParent = (RelativeLayout) vi.inflate(R.layout.widget_clock, null, false);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		exampleWidgetLayoutParent.setLayoutParams(layoutParams);
	}

	/**
	 * Stores the skin in the field for its type; a background skin also switches between colour
	 * and transparency controls. Any type, even an unknown one, redraws the preview.
	 */
	private void setCurrentSkin(Skin skin, String type) {
		if (type.equals("BACKGROUND")) {
			currentBackgroundSkin = skin;
			showBackgroundColourOrAlpha(skin);
		} else if (type.equals("ICON")) {
			currentIconSkin = skin;
		} else if (type.equals("WEATHER")) {
			currentWeatherSkin = skin;
		} else if (type.equals("NUMBERS")) {
			currentNumbersSkin = skin;
		}
		skinExamples();
	}

	/**
	 * A skin taking a user colour shows the colour button and hides the slider and its header;
	 * otherwise the reverse, so only one of the two background settings is editable.
	 */
	public void showBackgroundColourOrAlpha(Skin skin) {
		if (skin.getUserBackgroundColourOn()) {
			// Show the colour palette and hide the transparency controls
			this.backgroundColourButton.setVisibility(View.VISIBLE);
			this.transparencySlider.setVisibility(View.GONE);
			this.transparencyHeader.setVisibility(View.GONE);
		} else {
			this.backgroundColourButton.setVisibility(View.GONE);
			this.transparencySlider.setVisibility(View.VISIBLE);
			this.transparencyHeader.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Key is "CLOCK_LAST_SKIN" followed by the type, e.g. "CLOCK_LAST_SKINICON", and loadLastSkin
	 * reads it back.
	 */
	protected void saveCurrentSkin(Context context, String skinName, String type) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString("CLOCK_LAST_SKIN" + type, skinName);
		prefs.commit();
	}

	/**
	 * Committing form for single changes from the combo listeners; the editor form lets
	 * saveSkinToPrefs batch all four names into one commit.
	 */
	protected void saveWidgetSkinName(Context context, int appWidgetId, String skinName, String type) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
		saveWidgetSkinName(editor, appWidgetId, skinName, type);
		editor.commit();
	}

	protected void saveWidgetSkinName(SharedPreferences.Editor editor, int appWidgetId, String skinName, String type) {
		// Id 7 and type ICON give the key "Widget_7_skinNameICON".
		editor.putString("Widget_" + appWidgetId + "_skinName" + type, skinName);
	}

	/**
	 * Reloads skins from the manager and refills all four adapters, each cleared first so no skin
	 * is listed twice.
	 */
	private void refreshSkinList() {
		clockSkinManager.reloadSkinList();

		backgroundSkinComboAdapter.clear();
		ArrayList<Skin> bkgSkinList = clockSkinManager.getBackgroundSkins();
		for (Skin s : bkgSkinList) {
			backgroundSkinComboAdapter.add(s);
		}

		numberSkinComboAdapter.clear();
		ArrayList<Skin> nbSkinList = clockSkinManager.getNumbersSkins();
		for (Skin s : nbSkinList) {
			numberSkinComboAdapter.add(s);
		}

		iconSkinComboAdapter.clear();
		ArrayList<Skin> logoSkinList = clockSkinManager.getLogoSkins();
		for (Skin s : logoSkinList) {
			iconSkinComboAdapter.add(s);
		}

		weatherSkinComboAdapter.clear();
		ArrayList<Skin> weatherSkinList = clockSkinManager.getWeatherSkins();
		for (Skin s : weatherSkinList) {
			weatherSkinComboAdapter.add(s);
		}
	}
	
	/**
	 * Rebuilds the adapter from LocationManager and reattaches it to the spinner.
	 */
	public void setLocationsData() {
		ArrayList<LocationInfo> locs = this.locationManager.getLocations();
		this.locationAdapter.clear();
		for (LocationInfo l : locs) {
			this.locationAdapter.add(l);
		}
		this.spinner.setAdapter(locationAdapter);
	}

	/**
	 * A null selection, as with an empty spinner, leaves currentLocation unchanged.
	 */
	public void setCurrentLocationFromSelection() {
		Object item = this.spinner.getSelectedItem();
		if (item != null) {
			this.currentLocation = (LocationInfo) item;
		}
	}

	// Called when a launched activity exits, with its requestCode, resultCode and Intent data
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == FIND_LOCATION) {
				// After a location was added: reload the list, show the spinner once it has
				// entries, select the returned location and start the weather fetches, the 24-hour
				// one only with the full version installed.
				this.locationManager.reloadLocations(prefs);
				setLocationsData();
				if (locationAdapter.getCount() > 0) {
					this.spinner.setVisibility(View.VISIBLE);
				}
				String location = data.getStringExtra("location");
				setLocationFromString(location);
				if (Utils.isAwesomeWidgetsFullInstalled(this)) {
					WeatherManager.fetch24HourWeather(this, prefs, location);
				}
				WeatherManager.fetch5DayWeather(this, prefs, location);
			}
			if (requestCode == DOWNLOAD_SKIN)  {
				// After a download the skin lists are reloaded, then the downloaded skin is
				// selected in each combo whose part it provides.
				String downloadedName = data.getStringExtra("name");
				this.refreshSkinList();
				Skin downloadedSkin = clockSkinManager.findSkin(downloadedName);
				if (downloadedName != null && downloadedSkin != null) {
					int i;
					if (downloadedSkin.hasBackground()) {
						i = 0;
						ArrayList<Skin> skinList = clockSkinManager.getBackgroundSkins();
						// The loop does not stop at a match; i counts positions in the reloaded
						// list, and the matching position is passed to setSelection.
						for (Skin s : skinList) {
							if (s.skinName.equals(downloadedName)) {
								this.backgroundSkinCombo.setSelection(i);
								setCurrentSkin(downloadedSkin, "BACKGROUND");
							}
							i++;
						}							
					}						
					if (downloadedSkin.hasLogo()) {
						i = 0;
						ArrayList<Skin> skinList = clockSkinManager.getLogoSkins();
						for (Skin s : skinList) {
							if (s.skinName.equals(downloadedName)) {
								this.iconSkinCombo.setSelection(i);
								setCurrentSkin(downloadedSkin, "ICON");
							}
							i++;
						}							
					}
					if (downloadedSkin.hasWeather()) {
						i = 0;
						ArrayList<Skin> skinList = clockSkinManager.getWeatherSkins();
						for (Skin s : skinList) {
							if (s.skinName.equals(downloadedName)) {
								this.weatherSkinCombo.setSelection(i);
								setCurrentSkin(downloadedSkin, "WEATHER");
							}
							i++;
						}							
					}
					if (downloadedSkin.hasNumbers()) {
						i = 0;
						ArrayList<Skin> skinList = clockSkinManager.getNumbersSkins();
						for (Skin s : skinList) {
							if (s.skinName.equals(downloadedName)) {
								this.numberSkinCombo.setSelection(i);
								setCurrentSkin(downloadedSkin, "NUMBERS");
							}
							i++;
						}							
					}
				}
			}
		}
	}

	/**
	 * Null is skipped; otherwise LocationManager maps the text to a spinner position, which is
	 * selected and copied into currentLocation.
	 */
	private void setLocationFromString(String location) {
		if (location != null) {
			int index = this.locationManager.getIndex(location);
			this.spinner.setSelection(index);
			setCurrentLocationFromSelection();
		}
	}
}
