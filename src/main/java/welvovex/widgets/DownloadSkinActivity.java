/*
 * Shows a paged list of downloadable skins for one widget kind, fetched from the skin server, and
 * lets the user change the order, search and move between pages. Every list request goes through
 * downloadCurrentPage. It sends the order type, page, widget kind and any search text through
 * Utils.asyncOpenUrl. SkinResultListener parses the JSON reply into skinsList and a new adapter,
 * then posts a message so that MessageHandler attaches the adapter and shows or hides the page
 * controls. Tapping a row opens SkinDetailsActivity for a result, and the last skin name it
 * reports back is returned to this activity's caller on back. The fields currentPage, pageCount
 * and currentDownloadType are shared by the click listeners, the request builder and the reply
 * parser.
 */
package welvovex.widgets;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSkinActivity extends BetterActivity implements
		SamplePicDownloader.SkinDownloadUpdateListener {

	/**
	 * Skin whose row was tapped last; its fields are copied into the intent for
	 * SkinDetailsActivity.
	 */
	protected SkinDownload currentSkin = null;

	/**
	 * Message codes sent from SkinResultListener to MessageHandler: success attaches the new
	 * adapter, failure shows a toast.
	 */
	public static final int POPULATE_SKINS_LIST = 1000;
    public static final int FAILED_TO_DOWNLOAD_SKINS_LIST = 1001;

	private static final String LOGTAG = "Awesome";

	/**
	 * Preferences file holding the order spinner's position; onCreate reads it and onPause writes
	 * it.
	 */
	private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";

	/**
	 * Rebuilt on every reply in the same order as the adapter's items, so a list position indexes
	 * straight into it when a row is tapped.
	 */
	private ArrayList<SkinDownload> skinsList;
	private SkinDownloadListAdapter skinListAdapter;
	private Button prevPage;
	private Button nextPage;

	private Button skinSearchButton;
	private Button skinGoButton;

	private Button searchButton;
	private Button cancelButton;
	private EditText searchTerms;
	private Dialog searchDialog;

	private SamplePicDownloader picDownloader;

	private ProgressDialog myProgressDialog;

	private Handler handler;
	private ListView mSkinList;
	private TextView skinListTitle;
	private TextView searchDialogTitle;
	private TextView noSkinsFound;

	private ViewGroup skinPageControls;
	private TextView pagePosition;

	private Spinner orderSpinner;
	private Spinner clockSkinTypeSpinner;
	private String widgetType;
	/**
	 * Zero-based page index; setPagePositionText shows it one-based.
	 */
	private int currentPage;
	/**
	 * Copied from the "pages" field of the last reply; it caps the next-page button.
	 */
	public int pageCount;
	private String searchText;

	/**
	 * Name of the skin that SkinDetailsActivity reported last; when non-empty, back returns it
	 * with RESULT_OK.
	 */
	private String lastDownloaded = "";
	/**
	 * Order type of the previous request; when a new request uses a different type,
	 * downloadCurrentPage restarts at page 0.
	 */
	private int lastDownloadType = -1;
	private int currentDownloadType = -1;
	/**
	 * Sent as the "type" parameter. Go sends the order spinner's position directly, and only
	 * doSearch sets SEARCH.
	 */
	private static final int DOWNLOADS = 0;
	private static final int RATING = 1;
	private static final int NEW = 2;
    private static final int SEARCH = 3;

	@Override
	public void onBackPressed() {
		// Back press hands the last downloaded name to the caller, or reports a cancel if nothing
		// was downloaded.
		if (lastDownloaded.length() > 0) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("name", lastDownloaded);
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Utils.logMem("Download Skin Create");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.skin_list);
		// The caller picks the widget kind with the "type" extra; a missing or empty extra falls
		// back to "bar".
		widgetType = getIntent().getStringExtra("type");
		if (widgetType == null || widgetType.length() == 0) {
			widgetType = "bar";
		}
		handler = new MessageHandler();

		mSkinList = (ListView) findViewById(R.id.skinList);
		skinListTitle = (TextView) findViewById(R.id.skinListTitle);
		skinPageControls = (ViewGroup) findViewById(R.id.skinPageControls);
		prevPage = (Button) findViewById(R.id.prevPage);
		nextPage = (Button) findViewById(R.id.nextPage);
		skinSearchButton = (Button) findViewById(R.id.skinSearchButton);
		skinGoButton = (Button) findViewById(R.id.skinGoButton);
		skinSearchButton = (Button) findViewById(R.id.skinSearchButton);
		pagePosition = (TextView) findViewById(R.id.pagePosition);
		orderSpinner = (Spinner) findViewById(R.id.orderSpinner);
		clockSkinTypeSpinner = (Spinner) findViewById(R.id.clockExtraSpinner);
		noSkinsFound = (TextView) findViewById(R.id.noSkinsFound);

		// Only clock lists show the extra spinner, which picks the clock sub-kind sent as "w".
		if (widgetType.equals("clock")) {
			clockSkinTypeSpinner.setVisibility(View.VISIBLE);
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Restores the order chosen in an earlier session before any list is requested.
		orderSpinner.setSelection(WidgetHelper.loadSearchTypePref(settings));
		this.currentPage = 0;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View searchDialogLayout = inflater.inflate(R.layout.skin_search_dialog,
				(ViewGroup) findViewById(R.id.search_layout_root));

		searchButton = (Button) searchDialogLayout
				.findViewById(R.id.searchButton);
		cancelButton = (Button) searchDialogLayout
				.findViewById(R.id.cancelButton);
		searchTerms = (EditText) searchDialogLayout
				.findViewById(R.id.searchTerms);
		searchDialogTitle = (TextView) searchDialogLayout
				.findViewById(R.id.searchDialogTitle);

		// The asset font is applied only when the default locale's language is English.
		if (Locale.getDefault().getLanguage()
				.equals(Locale.ENGLISH.getLanguage())) {
			Typeface font = Typeface.createFromAsset(getAssets(),"boogersbb.ttf");
			skinListTitle.setTypeface(font);
			prevPage.setTypeface(font);
			nextPage.setTypeface(font);
			searchDialogTitle.setTypeface(font);
		}

		searchDialog = new Dialog(DownloadSkinActivity.this);
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchDialog.setContentView(searchDialogLayout);

		// The keyboard's Go action starts the search just like the search button.
		searchTerms.setOnEditorActionListener(new GoOnEditorActionListener());

		setListeners();

	}

	public void setListeners() {
		prevPage.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (currentPage > 0) {
					currentPage--;
					setPagePositionText();
					downloadCurrentPage();
				}
			}
		});

		nextPage.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// With pageCount 3, the pages are 0 to 2, so next works only while currentPage is
				// 0 or 1.
				if (currentPage < (pageCount - 1)) {
					currentPage++;
					downloadCurrentPage();
				}
			}
		});

		skinGoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                // Takes the order from the spinner at click time, so changing the spinner alone
                // sends no request.
                currentDownloadType = orderSpinner.getSelectedItemPosition();
                downloadCurrentPage();
			} 
		});

		skinSearchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				searchDialog.show();
				searchTerms.requestFocus();
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				startSearch();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Cancel clears the typed text so the dialog opens empty next time.
				searchTerms.setText("");
				searchDialog.hide();
			}
		});
	}

	private void doSearch(String searchText) {
		// Queries shorter than three characters are dropped without a request: "ab" does nothing,
		// "abc" fetches page 0.
		if (searchText.length() > 2) {
			this.currentDownloadType = SEARCH;
			this.searchText = searchText;
			// Each new search starts on its first page.
			this.currentPage = 0;
			downloadCurrentPage();
		}

	}

	private void setPagePositionText() {
		// For example, currentPage 0 and pageCount 5 show "1 / 5".
		this.pagePosition.setText((currentPage + 1) + " / " + pageCount);
	}

	public void downloadCurrentPage() {
		// Hidden before each request and shown again by MessageHandler only if the new reply is
		// empty.
		this.noSkinsFound.setVisibility(View.GONE);
		String url = "skinapp/applist";

		// On page 3 of one order, switching to a search sends page 0, because the type changed.
		if (lastDownloadType != currentDownloadType) {
			lastDownloadType = currentDownloadType;
			currentPage = 0;
		}
		String skinType = widgetType;
		// For clocks, the sub-kind spinner position becomes the "w" value; any position outside 0
		// to 4 falls back to "clock".
		if (widgetType.equals("clock")) {
			int index = clockSkinTypeSpinner.getSelectedItemPosition();
			switch (index) {
			case 0:
				skinType = "clock";
				break;
			case 1:
				skinType = "logo";
				break;
			case 2:
				skinType = "numbers";
				break;
			case 3:
				skinType = "bkg";
				break;
			case 4:
				skinType = "weather";				
				break;
			default:
				skinType = "clock";
				break;
			}
		}

		// This indeterminate dialog stays up until onComplete or somethingWentWrong dismisses it.
		myProgressDialog = ProgressDialog
				.show(this,
						getString(R.string.loading_skin_list_title),
						getString(R.string.loading_skin_list_text),
						true);

		Bundle params = new Bundle();

		// All values are sent as strings; the search text "s" is added only for search requests.
		params.putString("type", Integer.toString(currentDownloadType));
		params.putString("page", Integer.toString(currentPage));
		params.putString("w", skinType);
		if (currentDownloadType == SEARCH) {
			params.putString("s", searchText);
		}

		Log.d(LOGTAG, Constants.BASE_SKIN_URL + url);
		Utils.asyncOpenUrl(Constants.BASE_SKIN_URL + url , params, new SkinResultListener(), null);
	}
	
	private class SkinResultListener implements SkinRequestListener{

		public void onComplete(String response, Object state) {
			// A fresh list is built for every reply, so its index i matches item i in the new
			// adapter.
			skinsList = new ArrayList<SkinDownload>();
			try {
				JSONObject result = new JSONObject(response);
				JSONArray jsonSkinsList = result.getJSONArray("data");

				int len = jsonSkinsList.length();

				// "pages" is read before the items so that pageCount is set by the time the
				// handler shows the controls.
				pageCount = result.getInt("pages");
                ArrayList<SkinListItem> listItems = new ArrayList<SkinListItem>();

				for (int i = 0; i < len; i++) {
					JSONObject o = (JSONObject) jsonSkinsList.get(i);
					SkinDownload sd = new SkinDownload();

					sd.id = o.getInt("id");
					sd.name = o.getString("name");
					sd.description = o.getString("desc");
					sd.size = o.getInt("size");
					sd.downloads = o.getInt("dls");
					sd.picLocation = o.getString("pic");
					sd.rating = o.getDouble("rating");
					sd.version = o.getInt("version");
					sd.skinner = o.getString("skinner");
					// Spaces in the picture path are encoded as %20 so it can be used as a URL.
					sd.picLocation = sd.picLocation.replaceAll(" ", "%20");

					skinsList.add(sd);
					// Each list item carries its index and page number along with the fields shown
					// in the row.
					SkinListItem sli = new SkinListItem(null, sd.name , i,currentPage, (float) sd.rating,
							sd.downloads, sd.skinner, sd.picLocation);
					listItems.add(sli);

				}
				// The old adapter's items are cleared before it is replaced, so its bitmaps can be
				// reclaimed.
				if (skinListAdapter != null) {
					skinListAdapter.clearItems();
					System.gc();
				}
				if (widgetType.equals("clock")) {
					skinListAdapter = new SkinDownloadListAdapter(
							getApplicationContext(), R.layout.xa_skin_list_item,
							listItems, currentPage, 117);
				} else {
					skinListAdapter = new SkinDownloadListAdapter(
							getApplicationContext(), R.layout.xa_skin_list_item,
							listItems, currentPage, 73);
				}

				// The views are not touched here; the handler attaches the adapter when it
				// processes this message.
				handler.sendEmptyMessage(POPULATE_SKINS_LIST);

			} catch (JSONException e) {
				// A reply that fails to parse is logged in full, and the request then takes the
				// same failure path as a network error.
				Log.e(LOGTAG, response);
				somethingWentWrong(e);
			}

			myProgressDialog.dismiss();

		}


		/**
		 * Every I/O failure from the request ends in somethingWentWrong, so the progress dialog is
		 * always dismissed.
		 */
		public void onIOException(IOException e, Object state) {
			somethingWentWrong(e);
		}

		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			somethingWentWrong(e);
		}

		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			somethingWentWrong(e);
		}
		
		private void somethingWentWrong(Throwable e){
			// Dismisses the progress dialog, asks the handler to show the failure toast, then logs
			// the cause.
			myProgressDialog.dismiss();
			handler.sendEmptyMessage(FAILED_TO_DOWNLOAD_SKINS_LIST);
			Log.e(LOGTAG, "Error :", e);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with a non-null name replaces lastDownloaded; a cancelled detail screen
		// keeps the earlier name.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (name != null) {
				lastDownloaded = name;
			}
		}

	}


	public class SkinDownloadComp implements Comparator<SkinDownload> {
		public int compare(SkinDownload object1, SkinDownload object2) {

			// Orders skins by name, ignoring case, so "alpha" sorts before "Beta".
			return object1.name.compareToIgnoreCase(object2.name);

		}

	}

	class GoOnEditorActionListener implements OnEditorActionListener {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				startSearch();
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs after the search.
			return false;
		}

	}

	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POPULATE_SKINS_LIST:
				// Now add the data to the List via the adapter
				mSkinList.setAdapter(skinListAdapter);
				mSkinList.setTextFilterEnabled(true);
				mSkinList.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// Skips taps on any position outside the current skinsList.
								if (position < skinsList.size()) {
									currentSkin = skinsList.get(position);
									Intent intent = new Intent(DownloadSkinActivity.this,SkinDetailsActivity.class);
									intent.putExtra("name", currentSkin.name);
									intent.putExtra("desc",currentSkin.description);
									intent.putExtra("id", currentSkin.id);
									intent.putExtra("size", currentSkin.size);
									intent.putExtra("downloads",currentSkin.downloads);
									intent.putExtra("pic",currentSkin.picLocation);
									intent.putExtra("rating",currentSkin.rating);
									intent.putExtra("version",currentSkin.version);
									intent.putExtra("type", widgetType);
									// Request code 0; the name that comes back is picked up by
									// onActivityResult.
									startActivityForResult(intent, 0);
								}
							}
						});

				// Page controls appear only when the reply reports more than one page.
				if (pageCount > 1) {
					skinPageControls.setVisibility(View.VISIBLE);
					setPagePositionText();
				} else {
					skinPageControls.setVisibility(View.GONE);
				}
				if (picDownloader != null) {
					picDownloader.cancel(true);
				}
				// An empty page shows the "no skins" message that downloadCurrentPage hid.
				if (skinListAdapter.getCount() == 0) {
					noSkinsFound.setVisibility(View.VISIBLE);
				}
				break;
            case FAILED_TO_DOWNLOAD_SKINS_LIST:
                Toast.makeText(DownloadSkinActivity.this, "Failed to download list of skins", Toast.LENGTH_LONG).show();
                break;
			}
		}

	}

	public void startSearch() {
		// Used by both the search button and the keyboard action: it runs the query, then clears
		// and hides the dialog, even when the query was too short.
		String searchText = searchTerms.getText().toString();
		doSearch(searchText);
		searchTerms.setText("");
		searchDialog.hide();
	}

	@Override
	public void skinDownloadUpdated(SkinListItem sli) {
		// Passes the updated item to the adapter, which takes its bitmap into the row.
		skinListAdapter.setItemBmp(sli);
        Utils.logMem("Skin downloaded");
	}

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // Saves the order position on every pause so that the next onCreate restores it.
        WidgetHelper.saveSearchTypePref(pref, orderSpinner.getSelectedItemPosition());
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the list data and unbinds the layout's drawables so that views and bitmaps are
        // not held after destroy.
        if (skinsList != null) {
            skinsList.clear();
        }

        if (skinListAdapter != null) {
            skinListAdapter.clearItems();
        }


        unbindDrawables(findViewById(R.id.skinListRoot));
        Utils.logMem();
        System.gc();
        Utils.logMem();
    }

    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Recurses through every child, then detaches it. AdapterViews are skipped because they
        // throw on removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
