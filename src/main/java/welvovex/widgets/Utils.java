/*
 * Gathers static helpers used across the widgets. The two request methods share one pipeline: each
 * starts a thread that builds the URL with withQuery and streams the answer through fetch. Any
 * exception is routed through reportFailure to the matching SkinRequestListener callback, so
 * callers never get a result on their own thread. isAwesomeWidgetsFullInstalled gates the advert
 * dialog here and the 24-hour weather in the clock. The remaining helpers stand alone: the night
 * test from stored sun times, colour formatting, image download, recursive delete, stream copy and
 * heap logging.
 */
package welvovex.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Static helpers shared by the widgets and their screens: the full-version check, colours,
 * day or night, and the HTTP requests whose answers come back on a background thread.
 */
public class Utils {
	private static final String LOGTAG = "Awesome";
	private static final String FULL_PACKAGE = "welvovex.widgets";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int DEFAULT_TIMEOUT = 30 * 1000;
	private static final String ADVERT_COUNT = "ADVERT_COUNT";
	private static final int ADVERT_EVERY = 5;

	/**
	 * True when the full app (package welvovex.widgets) is installed.
	 */
	public static boolean isAwesomeWidgetsFullInstalled(Context context) {
		try {
			// Any installed package with this name counts as the full app; NameNotFoundException
			// is the only way to get false.
			context.getPackageManager().getPackageInfo(FULL_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when the hour and minute of time fall before the location's stored sunrise or at or
	 * after its sunset, both fractional hours. Without stored times the day runs 6:00 to 18:00.
	 */
	public static boolean isNight(SharedPreferences prefs, String location, Date time) {
		float sunrise = prefs.getFloat(location + "_weather_sunrise", 6f);
		float sunset = prefs.getFloat(location + "_weather_sunset", 18f);
		// Works in fractional hours. 19:30 gives 19.5, which is at or after the default sunset of
		// 18, so it is night; 6:00 gives 6.0, which is not before sunrise 6, so it is day.
		// Date.getHours uses the default time zone.
		float hours = time.getHours() + (time.getMinutes() / 60.0f);
		return hours < sunrise || hours >= sunset;
	}

	/**
	 * The colour as 8 hex digits AARRGGBB without '#', as Color.parseColor("#" + s) reads it.
	 */
	public static String toColourString(int colour) {
		// %X prints a negative int as its unsigned 32-bit value, so 0xFFFF8800 gives "FFFF8800".
		// Small values are zero-padded: 0x10 gives "00000010".
		return String.format("%08X", colour);
	}

	/**
	 * Counts the calls in prefs and offers the upgrade on every ADVERT_EVERY-th one, while the
	 * full app is not installed. Yes opens the full app's store page.
	 */
	public static void scheduleAdvertDialog(final Activity activity, SharedPreferences prefs) {
		// Once the full app is installed, the counter stops advancing.
		if (isAwesomeWidgetsFullInstalled(activity))
			return;
		int count = prefs.getInt(ADVERT_COUNT, 0) + 1;
		// The count is stored before the check so it carries across launches. Calls 1 to 4 only
		// count; the 5th, 10th and so on show the dialog. commit writes synchronously.
		prefs.edit().putInt(ADVERT_COUNT, count).commit();
		if (count % ADVERT_EVERY != 0)
			return;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.xb_advert);
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FULL_PACKAGE)));
			}
		});
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void asyncOpenUrl(String url, Bundle params, SkinRequestListener listener, Object state) {
		asyncOpenUrl(url, params, listener, state, DEFAULT_TIMEOUT);
	}

	/**
	 * Requests url with params appended as a URL-encoded query on a new thread, then hands the
	 * whole answer, or the failure, to listener (which may be null) with the caller's state.
	 */
	public static void asyncOpenUrl(final String url, final Bundle params, final SkinRequestListener listener,
			final Object state, final int timeoutMillis) {
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The whole body is buffered in memory and decoded as UTF-8, whatever charset
					// the server names.
					fetch(url, params, out, null, timeoutMillis);
					body = out.toString("UTF-8");
				} catch (Exception e) {
					reportFailure(e, listener, state);
					return;
				}
				if (listener != null)
					listener.onComplete(body, state);
			}
		}.start();
	}

	/**
	 * Streams url into os on a new thread, reporting the bytes received so far, and calls
	 * onComplete without closing os. Throws MalformedURLException at once for a bad url.
	 */
	public static void writeUrlToOutputStream(final String url, final Bundle params,
			final SkinFileRequestListener listener, final OutputStream os, final Object state) throws IOException {
		// The URL object is discarded and fetch builds the same URL again on the thread; building
		// it here only makes a bad url fail on the caller's thread.
		new URL(withQuery(url, params));
		new Thread() {
			@Override
			public void run() {
				try {
					// onComplete is called without a null check, so listener must be non-null
					// here, unlike in asyncOpenUrl.
					fetch(url, params, os, listener, DEFAULT_TIMEOUT);
					// os is flushed but left open; the caller owns it and closes it after
					// onComplete or a failure.
					os.flush();
				} catch (Exception e) {
					reportFailure(e, listener, state);
					return;
				}
				listener.onComplete("", state);
			}
		}.start();
	}

	private static void fetch(String url, Bundle params, OutputStream out, ICopyUpdate progress, int timeoutMillis)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		try {
			// For HTTP error statuses getInputStream throws; a 404 surfaces as
			// FileNotFoundException, which reportFailure routes to onFileNotFoundException.
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int total = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
				// progress gets the running total after each read, for example 8192 and then
				// 16384, not the size of the last chunk. A read may return fewer bytes than the
				// buffer holds.
				if (progress != null)
					progress.onBytesReceived(total);
			}
			in.close();
		} finally {
			// disconnect runs even when reading fails.
			connection.disconnect();
		}
	}

	private static String withQuery(String url, Bundle params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		}
		if (query.length() == 0)
			return url;
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static void reportFailure(Exception e, SkinRequestListener listener, Object state) {
		Log.e(LOGTAG, "Request failed", e);
		if (listener == null)
			return;
		// MalformedURLException and FileNotFoundException both extend IOException, so they must be
		// tested first, or they would land in onIOException.
		if (e instanceof MalformedURLException)
			listener.onMalformedURLException((MalformedURLException) e, state);
		else if (e instanceof FileNotFoundException)
			listener.onFileNotFoundException((FileNotFoundException) e, state);
		else if (e instanceof IOException)
			listener.onIOException((IOException) e, state);
		else
			listener.onIOException(new IOException(e), state);
	}

	/**
	 * Fetches and decodes an image; null when that fails.
	 */
	public static Bitmap DownloadImage(String url) {
		try {
			// Blocks the calling thread for the whole download; decodeStream itself returns null
			// for data it cannot decode.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(LOGTAG, "Image download failed: " + url, e);
			return null;
		}
	}

	/**
	 * Deletes dir and everything below it; a missing dir is left as it is.
	 */
	public static boolean deleteDir(File dir) {
		// listFiles returns null for a plain file or a missing path, so files go straight to
		// delete. The result is only that of deleting dir: if a child stays behind, dir is not
		// empty and the method returns false.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				deleteDir(child);
		}
		return dir.delete();
	}

	/**
	 * Copies in to out up to the end of in; closes neither.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}

	public static void logMem() {
		logMem("");
	}

	public static void logMem(String label) {
		Runtime runtime = Runtime.getRuntime();
		// Used heap is total minus free memory, shown in KB against the heap limit, maxMemory.
		Log.d(LOGTAG, label + " memory used: " + ((runtime.totalMemory() - runtime.freeMemory()) / 1024)
				+ "K of " + (runtime.maxMemory() / 1024) + "K");
	}
}
