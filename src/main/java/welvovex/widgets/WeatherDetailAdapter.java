/*
 * Builds the five pages of a weather detail pager for one location from forecast values already
 * cached in SharedPreferences; it fetches nothing itself. instantiateItem inflates a page, labels
 * it with the weekday and its position, and passes it to the hourly or the daily filler. The daily
 * filler reads keys built as location + "_weather_" + day + suffix and fills one row at once. The
 * hourly filler takes its entries from WeatherTimes and builds rows in an AsyncTask. It attaches
 * them and shows the title and last-update rows only in onPostExecute.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherDetailAdapter extends PagerAdapter {
	/**
	 * Fixed page count, also used as the denominator of the "n/5" page label.
	 */
	private static final int NUM_PAGES = 5;

	private LayoutInflater inflater;
	private String location;
	private int widgetId;
	/**
	 * Chooses the Celsius or Fahrenheit keys and fields; windInMph chooses converted MPH or raw
	 * KPH wind text.
	 */
	private boolean tempInC;
	private boolean windInMph;
	/**
	 * Same store the cached forecast keys and update timestamps are read from.
	 */
	private SharedPreferences prefs;
	private Context context;
	
	protected static final String LOGTAG = "Awesome";

	public WeatherDetailAdapter(Context context, LayoutInflater inflater,
			String location, int widgetId, boolean tempInC, boolean windInMph,
			SharedPreferences prefs) {
		this.inflater = inflater;
		this.location = location;
		this.widgetId = widgetId;
		this.tempInC = tempInC;
		this.windInMph = windInMph;
		this.prefs = prefs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

	@Override
	public Object instantiateItem(View viewPager, int dayDelta) {
		LinearLayout thisPage;
		// Inflated without a parent; the page is attached to the pager only at the end of this
		// method.
		thisPage = (LinearLayout) inflater.inflate(R.layout.weather_detail,
				null, false);

		View lastUpdateGroup = thisPage.findViewById(R.id.lastUpdate);
		TextView lastUpdateTxt = (TextView) thisPage
				.findViewById(R.id.lastUpdateText);
		View progressAndLoadingText = thisPage
				.findViewById(R.id.progressAndLoadingText);
		ProgressBar loadingProgress = (ProgressBar) thisPage
				.findViewById(R.id.loadingProgress);
		TextView dayDateView = (TextView) thisPage.findViewById(R.id.theDate);
		View weatherTitleRow = thisPage.findViewById(R.id.weatherTitleRow);

		// the first two pages show the hourly forecast, the rest the daily one
		String type = (dayDelta < 2) ? "24hour" : "daily";
		Calendar theDate = Calendar.getInstance();
		// Calendar.add rolls over month ends, so page index 3 opened on a Monday shows "Thursday".
		theDate.add(Calendar.DATE, dayDelta);
		SimpleDateFormat df = new SimpleDateFormat("EEEE");
		String dateString = df.format(theDate.getTime());
		dayDateView.setText(dateString);
		// The position shown is 1-based, so page index 2 shows "3/5".
		getTxt(R.id.pagenum, thisPage).setText(
				(dayDelta + 1) + "/" + NUM_PAGES);

		ClockWidgetInstanceSkin wis = new ClockWidgetInstanceSkin(prefs,
				widgetId);
		TextView locationView = (TextView) thisPage.findViewById(R.id.location);
		locationView.setText(LocationManager.getShortName(location));
		LinearLayout weatherHolderView = (LinearLayout) thisPage
				.findViewById(R.id.weatherHolder);

		// Built for every page, but only the hourly branch reads it.
		WeatherTimes weatherTimes = new WeatherTimes(prefs, location, type);
		// When this test fails, pages 0 and 1 fall through to the daily filler and read the day 0
		// and day 1 keys.
		if (type.equals("24hour") //check if hourly is selected and the Awesome Widget Full version is installed
				&& Utils.isAwesomeWidgetsFullInstalled(context)) { 
			setWeatherDataHourly(dayDelta, wis, weatherTimes, weatherTitleRow,
					lastUpdateGroup, progressAndLoadingText, weatherHolderView,
					lastUpdateTxt, loadingProgress);
		} else {
			setWeatherDataDaily(dayDelta, wis, weatherTitleRow,
					progressAndLoadingText, lastUpdateGroup, lastUpdateTxt,
					weatherHolderView);
		}

		((ViewPager) viewPager).addView(thisPage, 0);
		// The page view is its own key object, which is why isViewFromObject compares by identity.
		return thisPage;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches by reference: the object handed back by instantiateItem is the view itself.
		return view == ((LinearLayout) object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores what it receives.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	private void setWeatherDataDaily(int dayDelta,
			ClockWidgetInstanceSkin wis, View weatherTitleRow,
			View progressAndLoadingText, View lastUpdateGroup,
			TextView lastUpdateTxt, ViewGroup weatherHolderView) {
		// it's the daily forecast
		weatherTitleRow.setVisibility(View.GONE);
		// Hidden up front; the last-update group is shown again only after the stored timestamp
		// parses.
		progressAndLoadingText.setVisibility(View.GONE);
		lastUpdateGroup.setVisibility(View.GONE);

		LinearLayout dailyWeather = (LinearLayout) inflater.inflate(
				R.layout.weather_daily_single, null, false);
		// A code of -1 means nothing cached for this day, so only the noData view is shown.
		int weatherCode = prefs.getInt(this.location + "_weather_" + dayDelta + "_code", -1);
		if (weatherCode == -1) {
			dailyWeather.findViewById(R.id.noData).setVisibility(View.VISIBLE);
			dailyWeather.findViewById(R.id.properWeather).setVisibility(
					View.GONE);
			weatherHolderView.addView(dailyWeather);
		} else {
			// Missing strings default to empty, so the text still renders, for example " KPH " or
			// "mm".
			String winddirection = prefs.getString(this.location + "_weather_" + dayDelta + "_winddirection", "");
			String windspeedKM = prefs.getString(this.location + "_weather_" + dayDelta + "_windspeedKM", "");
			String precipMM = prefs.getString(this.location + "_weather_" + dayDelta + "_precipMM", "");

			// Set the last update time if it's successful
			String lastCurrentDateString = prefs.getString(
					"daily_weather_last_current_time_" + location, "");
			// The stored timestamp must use this pattern; the formatter turns it into a short
			// weekday, month, day and 24-hour time.
			SimpleDateFormat parser = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"E, MMM d, HH:mm");

			try {
				Date lastTime = parser.parse(lastCurrentDateString);
				lastUpdateTxt.setText(formatter.format(lastTime));
				lastUpdateGroup.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String wind = "";
			if (this.windInMph) {
				try {
					int windKM = Integer.parseInt(windspeedKM);
					// Truncates to an int, so 20 km/h gives 20 * 0.6213712 = 12.43, shown as "12
					// MPH".
					int windMPH = (int) (windKM * 0.6213712f);
					wind = windMPH + " MPH " + winddirection;
				} catch (NumberFormatException e) {
				}
			} else {
				wind = windspeedKM + " KPH " + winddirection;
			}

			String min;
			String max;
			String unit;
			if (this.tempInC) {
				// A missing value is shown as "error°".
				min = prefs.getString(this.location + "_weather_" + dayDelta + "_minc", "error");
				max = prefs.getString(this.location + "_weather_" + dayDelta + "_maxc", "error");
				unit = "C";
			} else {
				min = prefs.getString(this.location + "_weather_" + dayDelta + "_minf", "error");
				max = prefs.getString(this.location + "_weather_" + dayDelta + "_maxf", "error");
				unit = "F";
			}
			min = min + "°";
			max = max + "°";

			getTxt(R.id.highTempValue, dailyWeather).setText(max);
			getTxt(R.id.lowTempValue, dailyWeather).setText(min);
			getTxt(R.id.windValue, dailyWeather).setText(wind);
			getTxt(R.id.rainValue, dailyWeather).setText(
					precipMM + "mm");
			getTxt(R.id.highUnit, dailyWeather).setText(unit);
			getTxt(R.id.lowUnit, dailyWeather).setText(unit);
			if (weatherCode != -1) {
				// Icon URIs point at this package's asset provider; the hourly path reads its base
				// URL from the ASSET_URL preference.
				String assetUrl = "content://"
						+ context.getApplicationContext().getPackageName()
						+ ".assetcontentprovider/";
				DefaultIcons defIcons = new DefaultIcons(context, "clock",
						assetUrl);

				ImageView icon = (ImageView) dailyWeather
						.findViewById(R.id.weatherIcon);
				ImageView compassBackground = (ImageView) dailyWeather
						.findViewById(R.id.compassBackground);

				// The daily row always passes false here; the hourly path passes its computed
				// night flag.
				Uri iconUri = defIcons.getWeatherIconUri(WeatherProps
						.weatherCodeToProp(weatherCode, false));
		
				if (iconUri != null) {
					icon.setImageURI(iconUri);
				}

				// The compass image comes from the direction text, so "NE" loads
				// weather/wind_NE.png under the asset URL.
				compassBackground.setImageURI(Uri.parse(assetUrl + "weather/wind_"
						+ winddirection + ".png"));
				weatherHolderView.addView(dailyWeather);
			}

		}
	}

	/**
	 * Casts without checking, so txtRes must name a TextView inside v.
	 */
	private TextView getTxt(int txtRes, ViewGroup v) {
		return (TextView) v.findViewById(txtRes);
	}

	/**
	 * Shows the progress view while rows are built off the UI thread, then swaps it for the rows,
	 * title row and last-update group.
	 */
	public void setWeatherDataHourly(int dayDelta,
			ClockWidgetInstanceSkin wis, WeatherTimes weatherTimes,
			View weatherTitleRow, View lastUpdateGroup,
			View progressAndLoadingText, ViewGroup weatherHolderView,
			TextView lastUpdateTxt, ProgressBar loadingProgress) {
		weatherTitleRow.setVisibility(View.GONE);
		lastUpdateGroup.setVisibility(View.GONE);
		progressAndLoadingText.setVisibility(View.VISIBLE);
		final List<WeatherEntry> weatherList = weatherTimes.getWeatherDay(
				dayDelta, context, false);
		final ArrayList<View> inflatedViews = new ArrayList<View>();
		// Clears the holder first so the task's onPostExecute adds rows to an empty container.
		weatherHolderView.removeAllViews();
		// Whether data exists is judged by this timestamp key, not by weatherList; with the key
		// present and an empty list, the task adds no rows but still reveals the title row.
		String lastCurrentDateString = prefs.getString("24hour_weather_last_current_time_" + this.location, "");
		if (lastCurrentDateString.length() == 0){ // no data found
			TextView noData = new TextView(context);
			noData.setWidth(weatherHolderView.getWidth());
			noData.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			noData.setText(context.getText(R.string.no_data_found));
			noData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			weatherHolderView.addView(noData);
			progressAndLoadingText.setVisibility(View.GONE);
		} else {
			//set the last time data was fetched
			SimpleDateFormat parser = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"E, MMM d, HH:mm");
			// On a parse failure the old text stays, yet onPostExecute still makes the group
			// visible.
			try {
				Date lastTime = parser.parse(lastCurrentDateString);
				lastUpdateTxt.setText(formatter.format(lastTime));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			AsyncTask<Void, Integer, Boolean> inflateViews = new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void[] params) {
					LinearLayout weatherRow;
					// Starts at the current time; an entry whose label starts with a digit
					// overwrites hours and minutes, and any other entry keeps the previous value.
					Date theTime = new Date();
					int i = 0;
					int size = weatherList.size();
					// Falls back to this package's provider when no ASSET_URL preference is
					// stored.
					String assetUrl = prefs.getString("ASSET_URL","content://welvovex.widgets.assetcontentprovider/");
					DefaultIcons defIcons = new DefaultIcons(context,
							"clock", assetUrl);
					for (WeatherEntry weatherEntry : weatherList) {
						weatherRow = (LinearLayout) inflater.inflate(
								R.layout.weather_row, null, false);
						// Gives row n the id 1000 + n, so the first row is 1000, the second 1001.
						weatherRow.setId(i + 1000);

						try {
							if ((weatherEntry.timeString.charAt(0) >= '0')
									&& (weatherEntry.timeString.charAt(0) <= '9')) {
								SimpleDateFormat parser = new SimpleDateFormat(
										"HH:mm");
								Date d = parser.parse(weatherEntry.timeString);
								theTime.setHours(d.getHours());
								theTime.setMinutes(d.getMinutes());
							}
						} catch (ParseException e) {
							Log.e(LOGTAG, "Error parsing hourly weather timestring :",
									e);
						}

						// The night flag decides whether the code maps to a night or a day icon.
						boolean isNight = Utils.isNight(prefs, location, theTime);

						Uri iconUri = defIcons
								.getWeatherIconUri(WeatherProps
										.weatherCodeToProp(weatherEntry.code,
												isNight));
						if (iconUri != null) {
							ImageView iv = (ImageView) weatherRow
									.findViewById(R.id.weatherIcon0);
							iv.setImageURI(iconUri);
						}

						((TextView) weatherRow.findViewById(R.id.time0))
								.setText(weatherEntry.timeString);
						String tempString = getTempString(tempInC,
								weatherEntry);

						((TextView) weatherRow.findViewById(R.id.temp0))
								.setText(tempString);
						((TextView) weatherRow.findViewById(R.id.rain0))
								.setText(weatherEntry.rainfall + "mm"); 
						((TextView) weatherRow.findViewById(R.id.cloud0))
								.setText(weatherEntry.cloudCover + "%"); 
						// Rows are only collected here; they are attached in onPostExecute, which
						// runs on the UI thread.
						inflatedViews.add(weatherRow);
						i++;
						// Percent of entries done: with 8 entries, the second gives 2 / 8 * 100 =
						// 25.
						int progress = (int) (i / (float) size * 100);
						publishProgress(new Integer[] { progress });
					}
					return true;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					loadingProgress.setProgress(values[0]);

				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Rows are added in list order, matching the order WeatherTimes returned.
					for (View myView : inflatedViews) {
						weatherHolderView.addView(myView,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					progressAndLoadingText.setVisibility(View.GONE);
					weatherTitleRow.setVisibility(View.VISIBLE);
					lastUpdateGroup.setVisibility(View.VISIBLE);
				}

			};
			// Runs once per page creation; a recreated page starts a new task.
			inflateViews.execute(new Void[] {});
		}
	}

	/**
	 * Uses the tempInC argument rather than the field, so 21 in the chosen field becomes "21°C".
	 */
	public String getTempString(boolean tempInC, WeatherEntry weatherEntry) {
		String temp;
		String unit;
		if (tempInC) {
			temp = Integer.toString(weatherEntry.tempC);
			unit = "C";
		} else {
			temp = Integer.toString(weatherEntry.tempF);
			unit = "F";
		}
		String tempString = temp + "°" + unit; // °C or °F
		return tempString;
	}

}
