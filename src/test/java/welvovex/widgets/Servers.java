/*
 * Helpers for tests that need network answers: they start StubServer, drive the location search
 * screens, and poll for results that arrive on background threads.
 */
package welvovex.widgets;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in servers where the tests' proxy setting points, and waits for answers. */
class Servers {

	static HttpServer start() throws Exception {
		// The port comes from the http.proxyPort system property, so connections through the proxy
		// setting reach this server; if the property is missing, parseInt throws.
		return StubServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	/** Runs the main looper until the condition holds; requests are answered on other threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 15 s. The condition is checked before the deadline, so a
		// late result still counts, and fail throws an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Opens the location search and searches for the text. */
	static FindLocationActivity search(Intent intent, String text) {
		FindLocationActivity finder = Robolectric.buildActivity(FindLocationActivity.class, intent).setup().get();
		((EditText) finder.findViewById(R.id.searchBox)).setText(text);
		finder.findViewById(R.id.locationSearch).performClick();
		return finder;
	}

	/** Picks the first place that the feed finds for the text, from a configure screen; returns its name. */
	static String findPlace(Activity screen, String text) throws InterruptedException {
		screen.findViewById(R.id.addLocation).performClick();
		// The same intent builds the finder and returns its result, so the screen gets the reply
		// to its own request.
		Intent find = shadowOf(screen).getNextStartedActivity();
		FindLocationActivity finder = search(find, text);
		ListView results = (ListView) finder.findViewById(R.id.locationResults);
		waitFor(() -> results.getCount() > 0);
		shadowOf(results).performItemClick(0);
		Intent found = shadowOf(finder).getResultIntent();
		shadowOf(screen).receiveResult(find, Activity.RESULT_OK, found);
		return found.getStringExtra("location");
	}
}
