/*
 * Lets the user search for a place by name and pick one result. A search sends the typed query to
 * a remote location feed, asking for JSON and time zone data, while a progress dialog shows. The
 * response is parsed into LocationInfoFull rows in the list adapter; any failure clears the list
 * and shows a not-found message. Tapping a row returns its label as the "location" result extra,
 * stores the entry through LocationManager into the shared preferences, and closes the activity.
 */
package welvovex.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindLocationActivity extends Activity {

	protected static final String BASE_LOCATION_URL = "http://www.worldweatheronline.com/feed/search.ashx";

	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";

	private SharedPreferences prefs;

	private ImageButton search;
	private EditText searchBox;
	private ListView locationsResults;
	private TextView notFoundText;
	private ProgressDialog searchDialog;
	/**
	 * Built from prefs in onCreate; it receives the picked entry and is saved back into prefs when
	 * a row is tapped.
	 */
	private LocationManager locationManager;

	/**
	 * Each row shows the item's toString() in the bottomtext view, which onItemClick reads back as
	 * the result.
	 */
	private ArrayAdapter<LocationInfo> resultsAdapter;

	/**
	 * Posts its work to the UI thread, so any network callback may call it; it clears the results,
	 * closes the dialog if one was shown, and reveals the not-found text.
	 */
	private void showNotFoundText() {
		runOnUiThread(new Runnable() {
			public void run() {
				resultsAdapter.clear();
				if(searchDialog != null)
					searchDialog.dismiss();
				notFoundText.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Not posted to the UI thread, so callers must already be on it, as the parse runnable is.
	 */
	private void hideNotFoundText() {
		if(searchDialog != null)
			searchDialog.dismiss();
		notFoundText.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the progress dialog from staying attached to a window that is
		// leaving the foreground.
		if(searchDialog != null)
			searchDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences(PREFS_NAME, 0);

		locationManager = new LocationManager(prefs);

		setContentView(R.layout.findcity);

		resultsAdapter = new ArrayAdapter<LocationInfo>(this, R.layout.list_item, R.id.bottomtext);

		searchBox = (EditText)findViewById(R.id.searchBox);
		search = (ImageButton)findViewById(R.id.locationSearch);
		locationsResults = (ListView)findViewById(R.id.locationResults);
		notFoundText = (TextView)findViewById(R.id.not_found);

		locationsResults.setAdapter(resultsAdapter);

		searchBox.setOnEditorActionListener(new GoOnEditorActionListener());

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				startSearch();
			}
		});

		locationsResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RelativeLayout rl = (RelativeLayout)view;

				// This is the item's toString(), e.g. "Paris, France", and it is what the caller
				// gets as the "location" extra.
				TextView tv = (TextView)rl.findViewById(R.id.bottomtext);
				String result = (String) tv.getText();

				Intent i = new Intent();
				i.putExtra("location", result);
				// The result must be set before finish() for the caller to receive it.
				setResult(RESULT_OK, i);

				//Update and save
				locationManager.addLocation(resultsAdapter.getItem(position));
				locationManager.save(prefs);

				finish();
			}
		});
	}

	public void startSearch() {
		String searchText = searchBox.getText().toString();
		// Empty input starts no request and shows no dialog.
		if(searchText.length() > 0) {
			searchDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.searching_for_location));

			Bundle parameters = new Bundle();
			parameters.putString("query", searchText);
			parameters.putString("format", "json");
			parameters.putString("timezone", "yes");
			parameters.putString("key", "YOUR_API_KEY");

			Utils.asyncOpenUrl(BASE_LOCATION_URL, parameters, new LocationRequestListener(prefs), null);
		}
	}

	class GoOnEditorActionListener implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_GO)
				startSearch();
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	}

	public class LocationRequestListener implements SkinRequestListener {

		public LocationRequestListener(SharedPreferences prefs) {
		}

		public void onComplete(String response, Object state) {
			try {
				// The top-level parse runs on the callback's thread; a malformed body goes
				// straight to the not-found state.
				final JSONObject result = new JSONObject(response);

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject dataObj = result.getJSONObject("search_api");
							final JSONArray results = dataObj.getJSONArray("result");

							// Old results are dropped first, and the catches clear again, so a
							// failure leaves the list empty rather than partly filled.
							resultsAdapter.clear();

							int len = results.length();
							for(int i=0; i<len; i++) {
								JSONObject o = (JSONObject) results.get(i);
								// Each result needs areaName, country, weatherUrl and timezone
								// arrays, and only the first element's value is used; a missing
								// key or an empty array throws into the catches below.
								JSONObject areaName = (JSONObject) o.getJSONArray("areaName").get(0);
								String areaStr = areaName.getString("value");
								JSONObject countryName = (JSONObject) o.getJSONArray("country").get(0);
								String countryStr = countryName.getString("value");

								Log.e("AwesomeClock", "Found " + i + " :" + areaStr + ", " + countryStr);

								String url = ((JSONObject)o.getJSONArray("weatherUrl").get(0)).getString("value");

								JSONObject timezoneObj = (JSONObject)o.getJSONArray("timezone").get(0);
								// The offset is read as a double and narrowed to float, e.g. 5.5
								// stays 5.5.
								float timezone = (float) timezoneObj.getDouble("offset");

								LocationInfoFull li = new LocationInfoFull(areaStr + ", " + countryStr, areaStr, url, timezone);
								resultsAdapter.add(li);
							}

							locationsResults.setAdapter(resultsAdapter);

							// Also reached with an empty result array, which leaves an empty list
							// and no not-found text.
							hideNotFoundText();
						} catch (JSONException e) {
							e.printStackTrace();
							resultsAdapter.clear();
							showNotFoundText();
						} catch (NullPointerException npe) {
							npe.printStackTrace();
							resultsAdapter.clear();
							showNotFoundText();
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
				showNotFoundText();
			}
		}

		/**
		 * Each transport failure ends in the same not-found state, which also closes the dialog.
		 */
		public void onIOException(IOException e, Object state) {
			showNotFoundText();
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			showNotFoundText();
		}

		public void onMalformedURLException(MalformedURLException e, Object state) {
			showNotFoundText();
		}
	}
}
