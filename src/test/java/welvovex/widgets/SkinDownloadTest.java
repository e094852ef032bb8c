/*
 * Exercises the skin store screens against StubServer: list paging and filtering, search, rating,
 * downloading and installing, and using an installed skin on the bar and clock. A server runs for
 * each test, and network results are awaited with Servers.waitFor because answers arrive on other
 * threads. Screens are chained by hand: each activity is built from the intent the previous one
 * started, and results go back with receiveResult.
 */
package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import welvovex.widgetslite.AwesomeWidgetsBarActivityLite;

@RunWith(RobolectricTestRunner.class)
public class SkinDownloadTest {

	private Application app;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Servers.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Goes through the type chooser so the list screen gets the extras the app gives it; any type
	 * other than bar picks clocks.
	 */
	private DownloadSkinActivity open(String type) {
		DownloadTypeActivity kinds = Robolectric.setupActivity(DownloadTypeActivity.class);
		kinds.findViewById(type.equals("bar") ? R.id.typeBar : R.id.typeClock).performClick();
		return Robolectric.buildActivity(DownloadSkinActivity.class, shadowOf(kinds).getNextStartedActivity()).setup().get();
	}

	/** Clicks the button and waits for the next page of skins; returns their names. */
	private String listed(DownloadSkinActivity list, int button) throws Exception {
		ListView skins = (ListView) list.findViewById(R.id.skinList);
		// Each finished load sets a new adapter, so a different adapter object marks the page as
		// loaded. A click that loads nothing runs into the wait's timeout.
		Object before = skins.getAdapter();
		list.findViewById(button).performClick();
		Servers.waitFor(() -> skins.getAdapter() != before);
		String names = "";
		// Names are joined with commas in list order; an empty list gives an empty string.
		for (int i = 0; i < skins.getCount(); i++)
			names += (i > 0 ? "," : "") + ((SkinListItem) skins.getItemAtPosition(i)).name;
		return names;
	}

	@Test
	public void barSkinsPageByDownloadsAndClockKindsFilter() throws Exception {
		DownloadSkinActivity list = open("bar");
		// The kind filter applies only to clock skins, so it is hidden for bars.
		assertEquals(View.GONE, list.findViewById(R.id.clockExtraSpinner).getVisibility());
		assertEquals("Neon Bar,Ocean Bar", listed(list, R.id.skinGoButton));
		assertEquals("1 / 2", ((TextView) list.findViewById(R.id.pagePosition)).getText().toString());
		assertEquals("Forest Bar", listed(list, R.id.nextPage));
		assertEquals("Neon Bar,Ocean Bar", listed(list, R.id.prevPage));

		DownloadSkinActivity clock = open("clock");
		Spinner kind = (Spinner) clock.findViewById(R.id.clockExtraSpinner);
		assertEquals(View.VISIBLE, kind.getVisibility());
		// Position 1 of the kind spinner lists logo skins; position 4, used further down, lists
		// weather skins.
		kind.setSelection(1);
		assertEquals("Moon Logo,Heart Logo", listed(clock, R.id.skinGoButton));
	}

	private void search(DownloadSkinActivity list, String text) {
		// The terms are typed into a dialog; each read takes the newest dialog, which is the one
		// this click opened.
		list.findViewById(R.id.skinSearchButton).performClick();
		EditText terms = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchTerms);
		terms.setText(text);
		ShadowDialog.getLatestDialog().findViewById(R.id.searchButton).performClick();
	}

	@Test
	public void searchListsMatchesOnlyFromThreeLetters() throws Exception {
		DownloadSkinActivity list = open("bar");
		ListView skins = (ListView) list.findViewById(R.id.skinList);
		search(list, "se");
		// With two letters no list is set; with three a request is made and one skin matches.
		assertNull(skins.getAdapter());
		search(list, "sea");
		Servers.waitFor(() -> skins.getAdapter() != null);
		assertEquals(1, skins.getCount());
		assertEquals("Ocean Bar", ((SkinListItem) skins.getItemAtPosition(0)).name);
		search(list, "volcano");
		// A search with no matches shows the empty message instead of results.
		Servers.waitFor(() -> list.findViewById(R.id.noSkinsFound).getVisibility() == View.VISIBLE);

		Object before = skins.getAdapter();
		search(list, "bar");
		Servers.waitFor(() -> skins.getAdapter() != before);
		assertEquals("Forest Bar", listed(list, R.id.nextPage));
		// A new search after moving to page 2 starts again from page one, so its first result is
		// the first skin.
		Object secondPage = skins.getAdapter();
		search(list, "toggles");
		Servers.waitFor(() -> skins.getAdapter() != secondPage);
		assertEquals("Neon Bar", ((SkinListItem) skins.getItemAtPosition(0)).name);
	}

	/**
	 * Opens the details screen directly with the extras a list entry passes. Only id and version
	 * vary: id 99 makes the download fail, and version decides whether an installed copy counts as
	 * current.
	 */
	private SkinDetailsActivity details(int id, int version) {
		Intent intent = new Intent(app, SkinDetailsActivity.class).putExtra("id", id).putExtra("name", "Neon Bar")
				.putExtra("desc", "Bright pink toggles on a dark bar").putExtra("size", 900).putExtra("version", version)
				.putExtra("pic", "neon-bar/preview.png").putExtra("rating", 4.0).putExtra("type", "bar");
		return Robolectric.buildActivity(SkinDetailsActivity.class, intent).setup().get();
	}

	private static String get(String url) throws Exception {
		// The \A delimiter matches only at the start of input, so next returns the whole body as
		// one token.
		InputStream in = new URL(url).openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	@Test
	public void downloadedSkinIsInstalledAndSelectedOnTheBarScreen() throws Exception {
		// The chain runs bar screen, skin list, then details; results travel back the same way so
		// the bar screen can select the new skin.
		MightyToggleActivity bar = Robolectric.buildActivity(AwesomeWidgetsBarActivityLite.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
		bar.findViewById(R.id.downloadButton).performClick();
		Intent listIntent = shadowOf(bar).getNextStartedActivity();
		DownloadSkinActivity list = Robolectric.buildActivity(DownloadSkinActivity.class, listIntent).setup().get();
		listed(list, R.id.skinGoButton);
		shadowOf((ListView) list.findViewById(R.id.skinList)).performItemClick(0);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		SkinDetailsActivity detail = Robolectric.buildActivity(SkinDetailsActivity.class, detailIntent).setup().get();
		assertEquals("Neon Bar", ((TextView) detail.findViewById(R.id.skinName)).getText().toString());
		ImageView picture = (ImageView) detail.findViewById(R.id.samplePicture);
		Servers.waitFor(() -> picture.getDrawable() != null);

		RatingBar rating = (RatingBar) detail.findViewById(R.id.skinRating);
		// Calling the listener directly sends the rating. The wait then polls the bar list feed
		// until the skin's rating there changes.
		rating.getOnRatingBarChangeListener().onRatingChanged(rating, 5f, true);
		Servers.waitFor(() -> {
			try {
				return get("http://skins.example/awesome/skinapp/applist?type=0&page=0&w=bar").contains("\"rating\":4.09");
			} catch (Exception e) {
				return false;
			}
		});

		detail.findViewById(R.id.downloadSkin).performClick();
		// Installed skin files go to the app's files directory, named SKINS_, the skin name, an
		// underscore, then the file's own name.
		File installed = new File(app.getFilesDir(), "SKINS_Neon Bar_skin.properties");
		Servers.waitFor(() -> installed.exists() && new File(app.getFilesDir(), "SKINS_Neon Bar_wifi_on.png").exists());
		assertEquals(app.getString(R.string.downloadSuccessMsg),
				((TextView) detail.findViewById(R.id.messageSkinDetail)).getText().toString());

		// Backing out of details and list, and passing each result intent to the screen that
		// started it, is what lets the bar screen select the new skin in its combo.
		detail.onBackPressed();
		shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		list.onBackPressed();
		shadowOf(bar).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("Neon Bar", ((Skin) ((Spinner) bar.findViewById(R.id.skinCombo)).getSelectedItem()).skinName);

		// With Neon Bar installed, version 2 of id 1 shows as already downloaded and hides the
		// download controls, while version 3 offers an update.
		SkinDetailsActivity again = details(1, 2);
		assertEquals(app.getString(R.string.skin_already_downloaded),
				((TextView) again.findViewById(R.id.messageSkinDetail)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.downloadSkinLayout).getVisibility());
		assertEquals(app.getString(R.string.update_skin_button_text),
				((Button) details(1, 3).findViewById(R.id.downloadSkin)).getText().toString());
	}

	@Test
	public void downloadedWeatherSkinDrawsItsIconsOnTheClock() throws Exception {
		DownloadSkinActivity list = open("clock");
		((Spinner) list.findViewById(R.id.clockExtraSpinner)).setSelection(4);
		assertEquals("Bold Weather,Pastel Weather", listed(list, R.id.skinGoButton));
		shadowOf((ListView) list.findViewById(R.id.skinList)).performItemClick(1);
		SkinDetailsActivity detail = Robolectric.buildActivity(SkinDetailsActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		detail.findViewById(R.id.downloadSkin).performClick();
		TextView message = (TextView) detail.findViewById(R.id.messageSkinDetail);
		Servers.waitFor(() -> message.getText().toString().equals(app.getString(R.string.downloadSuccessMsg)));

		SharedPreferences prefs = app.getSharedPreferences(MightyToggleWidget.PREFS_NAME, 0);
		BarWidgetTest.addLocation(prefs);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AwesomeClockWidget.class, R.layout.widget_clock);
		AwesomeClockActivity clock = Robolectric.buildActivity(AwesomeClockActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// The clock uses the downloaded weather skin. Waiting for the location's success key
		// ensures the forecast was fetched before its codes are overwritten.
		ClockWidgetTest.select(clock, R.id.weatherSkinCombo, "Pastel Weather");
		clock.findViewById(R.id.addWidget).performClick();
		String london = "London, United Kingdom_weather_";
		Servers.waitFor(() -> prefs.getBoolean(london + "success", false));
		// The feed's weather changes from day to day; these two days are ones the skin draws.
		prefs.edit().putInt(london + "0_code", 113).putInt(london + "1_code", 119).commit();
		// Redrawing every clock after the codes change makes days 0 and 1 use the skin's own icon
		// files.
		AwesomeClockWidget.updateAllClocks(app);
		View widget = BarWidgetTest.widgetView(id);
		assertEquals("SKINS_Pastel Weather_sunny.png", ClockWidgetTest.digit(widget, R.id.widgetIcon0));
		assertEquals("SKINS_Pastel Weather_cloudy.png", ClockWidgetTest.digit(widget, R.id.widgetIcon1));
	}

	@Test
	public void failedDownloadShowsTheFailure() throws Exception {
		SkinDetailsActivity detail = details(99, 1);
		detail.findViewById(R.id.downloadSkin).performClick();
		TextView message = (TextView) detail.findViewById(R.id.messageSkinDetail);
		// The same message view that shows success carries the failure text, and it must be
		// visible.
		Servers.waitFor(() -> message.getText().toString().equals(app.getString(R.string.downloadFailMsg)));
		assertTrue(message.getVisibility() == View.VISIBLE);
	}
}
