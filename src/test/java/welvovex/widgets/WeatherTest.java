package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import welvovex.widgetslite.AwesomeWidgetsBarActivityLite;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private static final String PARIS = "Paris, France";
	private Application app;
	private SharedPreferences prefs;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(MightyToggleWidget.PREFS_NAME, 0);
		server = Servers.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void foundPlaceIsSavedAndBothConfigureScreensFetchItsForecast() throws Exception {
		Intent configure = new Intent(app, AwesomeWidgetsBarActivityLite.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				shadowOf(AppWidgetManager.getInstance(app)).createWidget(MightyToggleWidget.class, R.layout.widget1x4));
		MightyToggleActivity bar = Robolectric.buildActivity(AwesomeWidgetsBarActivityLite.class, configure).setup().get();
		bar.findViewById(R.id.addLocation).performClick();
		Intent find = shadowOf(bar).getNextStartedActivity();

		FindLocationActivity finder = Servers.search(find, "lon");
		ListView results = (ListView) finder.findViewById(R.id.locationResults);
		Servers.waitFor(() -> results.getCount() == 2);
		assertEquals("London, United Kingdom", results.getItemAtPosition(0).toString());
		shadowOf(results).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
		Intent found = shadowOf(finder).getResultIntent();
		assertEquals("London, United Kingdom", found.getStringExtra("location"));
		assertEquals("London, United Kingdom", prefs.getString("location_0", null));
		LocationManager places = new LocationManager(prefs);
		places.getLocations().remove(0);
		places.save(prefs);
		assertEquals(0, new LocationManager(prefs).getLocations().size());
		places.addLocation((LocationInfo) results.getItemAtPosition(0));
		places.save(prefs);

		shadowOf(bar).receiveResult(find, Activity.RESULT_OK, found);
		Spinner barLocations = (Spinner) bar.findViewById(R.id.locationSpinner);
		assertEquals(View.VISIBLE, barLocations.getVisibility());
		assertEquals("London", barLocations.getSelectedItem().toString());
		Servers.waitFor(() -> prefs.contains("London, United Kingdom_weather_4_code"));

		AwesomeClockActivity clock = Robolectric.buildActivity(AwesomeClockActivity.class).setup().get();
		prefs.edit().remove("daily_weather_next_time_London, United Kingdom").remove("London, United Kingdom_weather_4_code")
				.commit();
		clock.findViewById(R.id.addLocation).performClick();
		shadowOf(clock).receiveResult(shadowOf(clock).getNextStartedActivity(), Activity.RESULT_OK, found);
		assertEquals("London", ((Spinner) clock.findViewById(R.id.locationSpinner)).getSelectedItem().toString());
		Servers.waitFor(() -> prefs.contains("London, United Kingdom_weather_4_code"));
	}

	@Test
	public void eachBarsWeatherOpensItsOwnPlace() throws Exception {
		String[] places = { "Sydney", "Mumbai" };
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MightyToggleWidget.class, R.layout.widget1x4);
			Intent configure = new Intent(app, AwesomeWidgetsBarActivityLite.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]);
			MightyToggleActivity bar = Robolectric.buildActivity(AwesomeWidgetsBarActivityLite.class, configure).setup().get();
			String place = Servers.findPlace(bar, places[i]);
			Servers.waitFor(() -> prefs.contains(place + "_weather_0_code"));
			BarWidgetTest.checkbox(bar, "Weather today").performClick();
			bar.findViewById(R.id.buttonAdding).performClick();
			assertTrue("untouched units store Celsius", prefs.getBoolean("weather_temp_in_c" + ids[i], false));
		}
		for (int i = 0; i < 2; i++) {
			((View) BarWidgetTest.widgetView(ids[i]).findViewById(R.id.tempField0).getParent()).performClick();
			assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("location").startsWith(places[i]));
		}
	}

	@Test
	public void emptySearchSendsNothingAndNoMatchShowsNotFound() throws Exception {
		FindLocationActivity finder = Servers.search(new Intent(app, FindLocationActivity.class), "");
		assertNull(ShadowDialog.getLatestDialog());
		finder = Servers.search(new Intent(app, FindLocationActivity.class), "Atlantis");
		View notFound = finder.findViewById(R.id.not_found);
		Servers.waitFor(() -> notFound.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) finder.findViewById(R.id.locationResults)).getCount());
	}

	@Test
	public void fiveDayFetchStoresEachDayAndSchedulesTheNext() throws Exception {
		WeatherManager.fetch5DayWeather(app, prefs, PARIS);
		Servers.waitFor(() -> prefs.getBoolean(PARIS + "_weather_success", false));
		for (int day = 0; day < 5; day++) {
			assertTrue(WeatherProps.weatherCodeToProp(prefs.getInt(PARIS + "_weather_" + day + "_code", -1), false) != null);
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DATE, day);
			assertEquals(new SimpleDateFormat("E").format(date.getTime()), prefs.getString(PARIS + "_weather_" + day + "_dayname", ""));
		}
		Date next = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefs.getString("daily_weather_next_time_" + PARIS, ""));
		assertTrue(next.getTime() - System.currentTimeMillis() > 50 * 60 * 1000);
		assertEquals("GFX_WEATHER_LIGHTFREEZINGRAINNIGHT", WeatherProps.weatherCodeToProp(311, true));
	}

	@Test
	public void failedFetchReschedules() throws Exception {
		WeatherManager.fetch5DayWeather(app, prefs, "Atlantis");
		Servers.waitFor(() -> prefs.contains("daily_weather_next_time_Atlantis"));
		assertFalse(prefs.contains("Atlantis_weather_0_code"));
		Date next = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefs.getString("daily_weather_next_time_Atlantis", ""));
		long wait = next.getTime() - System.currentTimeMillis();
		assertTrue(wait > 25 * 60 * 1000 && wait <= 30 * 60 * 1000);
	}

	@Test
	public void hourlyFetchStoresRowsAndTheSunTimesThatDecideNight() throws Exception {
		WeatherManager.fetch24HourWeather(app, prefs, PARIS);
		Servers.waitFor(() -> prefs.getBoolean(PARIS + "24hour_weather_success", false));
		assertTrue(prefs.contains(PARIS + "24hour_weather_16_code"));
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		try {
			WeatherManager.fetch24HourWeather(app, prefs, "Cairo, Egypt");
			Servers.waitFor(() -> prefs.getBoolean("Cairo, Egypt24hour_weather_success", false));
		} finally {
			Locale.setDefault(device);
		}
		float sunrise = prefs.getFloat(PARIS + "_weather_sunrise", -1);
		float sunset = prefs.getFloat(PARIS + "_weather_sunset", -1);
		assertTrue(sunrise > 3 && sunrise < 10 && sunset > 15 && sunset < 23);
		Date time = new Date();
		time.setHours(2);
		assertTrue(Utils.isNight(prefs, PARIS, time));
		time.setHours(13);
		assertFalse(Utils.isNight(prefs, PARIS, time));
	}

	@Test
	public void detailPagesShowTheStoredDaysAndNoDataElsewhere() throws Exception {
		WeatherManager.fetch5DayWeather(app, prefs, PARIS);
		Servers.waitFor(() -> prefs.getBoolean(PARIS + "_weather_success", false));
		Intent intent = new Intent(app, WeatherDetailActivity.class).putExtra("location", PARIS).putExtra("widgetId", 7)
				.putExtra("dayDelta", 2);
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.awesomepager);
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.pagenum)).getText().toString().equals("3/5"))
				page = pager.getChildAt(i);
		}
		assertEquals(prefs.getString(PARIS + "_weather_2_maxc", null) + "\u00B0",
				((TextView) page.findViewById(R.id.highTempValue)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.windValue)).getText().toString().contains(" MPH "));
		assertTrue(((TextView) page.findViewById(R.id.rainValue)).getText().toString().endsWith("mm"));

		intent.putExtra("location", "Atlantis");
		detail = Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup().get();
		View empty = ((ViewPager) detail.findViewById(R.id.awesomepager)).getChildAt(0);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noData).getVisibility());
	}
}
