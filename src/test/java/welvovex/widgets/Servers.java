package welvovex.widgets;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in servers where the tests' proxy setting points, and waits for answers. */
class Servers {

	static HttpServer start() throws Exception {
		return StubServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	/** Runs the main looper until the condition holds; requests are answered on other threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
}
