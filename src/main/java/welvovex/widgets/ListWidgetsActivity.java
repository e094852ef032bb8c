/*
 * Shows a scrollable list of previews of the app's placed home-screen widgets, so the user can tap
 * one to edit it. On each resume it shows a progress dialog and asks AppWidgetManager for the
 * clock and bar widget ids. It then inflates one preview per id and paints it from the shared
 * preferences file, clock widgets first and bar widgets after. The fields
 * exampleBarWidgetLayoutParent and exampleClockWidgetLayoutParent hold the preview currently being
 * built, and the short get helpers search inside them. Tapping a preview opens an edit activity
 * with the widget id; a subclass supplies the activity for bar widgets.
 */
package welvovex.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Subclasses only need to implement getEditWidgetActivity, which names the editor that bar-widget
 * previews open.
 */
public abstract class ListWidgetsActivity extends Activity {

	private LinearLayout widgetListLayout;
    private int screenHeight;
    private int screenWidth;
    private ProgressDialog myProgressDialog;
	private ProgressDialog myLoadingWidgetDialog;
    /**
     * Name of the preferences file from which all widget and slot settings are read.
     */
    private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
	/**
	 * Reassigned for every widget being built, so the get helpers below must only be called after
	 * the matching field has been set to the current preview.
	 */
	private RelativeLayout exampleBarWidgetLayoutParent;
	private RelativeLayout exampleClockWidgetLayoutParent;
	/**
	 * Each bar preview has views named widgetSlot0 to widgetSlot11 and widgetIcon0 to
	 * widgetIcon11, which are looked up by name.
	 */
	private static final int NUMBER_OF_WIDGET_SLOTS = 12;
	private String mainAppPackage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.widget_list);

	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    // The screen width sets the preview sizes: a bar preview is width by width/3 and a clock
	    // preview is width by 0.667 times width.
	    screenHeight = displaymetrics.heightPixels;
	    screenWidth = displaymetrics.widthPixels;
	    
	    // Set the font if the app is running in English.
	    if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
	        Typeface font = Typeface.createFromAsset(this.getAssets(), "boogersbb.ttf");
	        TextView  title = (TextView) findViewById(R.id.widgetListTitle);
	        title.setTypeface(font);
	    }


	    // Used with getIdentifier to resolve view ids from names such as "widgetSlot5".
	    mainAppPackage = this.getPackageName();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Cancels any dialog still open, such as the loading dialog shown by a tap just before the
		// editor opened, so that no dialog stays on screen after returning.
		if (myProgressDialog!=null){
			myProgressDialog.cancel();
		} 
		if (myLoadingWidgetDialog!=null){
			myLoadingWidgetDialog.cancel();
		}
		// Shown before rebuilding the list; loadClockWidgets hides it once the clock previews are
		// added.
		myProgressDialog = ProgressDialog.show(ListWidgetsActivity.this, getString(R.string.loading_widget_list_title), 
				getString(R.string.loading_widget_list_text), true);			
		loadExistingWidgets(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (myProgressDialog!=null){
			myProgressDialog.cancel();
		} 
		if (myLoadingWidgetDialog!=null){
			myLoadingWidgetDialog.cancel();
		}
	}

	/**
	 * Helpers ending in C search the current clock preview, and the others search the current bar
	 * preview; findViewById returns null for an id that is not in that layout.
	 */
	private ImageView getImgC(int imgRes) {
		return (ImageView) exampleClockWidgetLayoutParent.findViewById(imgRes);
	}
	private TextView getTxtC(int txtRes) {
		return (TextView) exampleClockWidgetLayoutParent.findViewById(txtRes);
	}
	private ViewGroup getVgC(int vgRes) {
		return (ViewGroup) exampleClockWidgetLayoutParent.findViewById(vgRes);
	}
	private ImageView getImg(int imgRes) {
		return (ImageView) exampleBarWidgetLayoutParent.findViewById(imgRes);
	}
	private TextView getTxt(int txtRes) {
		return (TextView) exampleBarWidgetLayoutParent.findViewById(txtRes);
	}
	private ViewGroup getVg(int vgRes) {
		return (ViewGroup) exampleBarWidgetLayoutParent.findViewById(vgRes);
	}
	
	
	
	/**
	 * Load the bar widgets.
	 * 
	 * @param prefs
	 * @param inflater
	 * @param ids
	 */
	private void loadBarWidgets(SharedPreferences prefs, LayoutInflater inflater, int[] ids){

		// Counts only the previews actually added, and is used as each added preview's view id.
		int pos = 0;
		
		for (int widgetId : ids) {
			
			// A fresh layout is inflated for each widget and stored in the field, so getImg and
			// getVg target this widget.
			exampleBarWidgetLayoutParent = (RelativeLayout) inflater.inflate(R.layout.widget1x4, null, false);
			exampleBarWidgetLayoutParent.setId(pos);

			BarWidgetInstanceSkin wis = new BarWidgetInstanceSkin(prefs, widgetId);
			
			// Alternates on every slot, filled or empty: slots 0, 2, 4 get the on colour and slots
			// 1, 3, 5 the off colour, so slot 3 uses the off colour even if slots 1 and 2 are
			// empty.
			boolean onColour = true;
			boolean addThisWidget = false;
			
			for (int slot=0; slot < NUMBER_OF_WIDGET_SLOTS; slot++){
				
				// Keys have the form "<widgetId>_<slot>", for example "42_3"; an empty string
				// marks an empty slot.
				String toggleTypeString = prefs.getString("" + widgetId + "_" + slot, "");
				
				final int fullButtonResource = getResources().getIdentifier("widgetSlot" + slot, "id", mainAppPackage);
				Uri toggleUri;
				
				if (toggleTypeString.length() > 0){

					
					// A widget is listed only if at least one of its twelve slots holds a toggle.
					addThisWidget = true;
					getVg(fullButtonResource).setVisibility(View.VISIBLE);
		
					int iconResource = getResources().getIdentifier("widgetIcon" + slot, "id", mainAppPackage);
					ImageView toggle  = (ImageView) exampleBarWidgetLayoutParent.findViewById(iconResource);
		
					int toggleType = SkinUtils.getToggleTypeFromString(toggleTypeString);
		
					if (toggleType == Skin.APPSHORTCUT) {
						// Application shortcut: use the icon of the target package.
						int appIcon = prefs.getInt("" + widgetId + "_" + slot +"_icon", -1);
						String activityPackage = prefs.getString("" + widgetId + "_" + slot +"_package", "");
						toggleUri = Uri.parse("android.resource://" + activityPackage +  "/" + appIcon);
						
					} else if (toggleType == Skin.SETTINGSSHORTCUT) {
		
						String iconUri = prefs.getString("" + widgetId + "_" + slot +"_uri", "");
						toggleUri = Uri.parse(iconUri);
		
						// Set the colour.
						setButtonColour(wis, prefs, widgetId, toggle, onColour);
			
					} else if (toggleType == Skin.WEATHER) {
		
						toggleUri = wis.getWeatherIconUri(prefs, widgetId, 116, false);
		
					} else {
		
						// Get the state, the default is ON, brightness and battery use HIGH.
						int state = Skin.ON;
					
						if (toggleType == Skin.BRIGHTNESS || toggleType == Skin.BATTERY){
							state = Skin.HIGH;
						}
					
						toggleUri = wis.getToggleStateUri(prefs, slot, toggleType, state);
					
						// Set the colour.
						setButtonColour(wis, prefs, widgetId, toggle, onColour);
					}
		
					toggle.setImageURI(toggleUri);
			
					// Background and highlight depend only on wis, not on the slot, so each filled
					// slot applies the same values again.
					if (wis.backgroundOn){
						ImageView bkg = getImg(R.id.mainBackground);		
						if (wis.backgroundUri != null) {
							bkg.setImageURI(wis.backgroundUri);
						}
						if (wis.userBackgroundColourOn){
							int colour = wis.backgroundColour;
							// Splits an ARGB colour: the opaque RGB goes to the colour filter and
							// the alpha goes to setAlpha, so 0x80FF0000 gives the filter
							// 0xFFFF0000 and the alpha 128.
							int alpha = Color.alpha(colour);
							colour = Color.rgb(Color.red(colour), Color.green(colour), Color.blue(colour));
			
							bkg.setColorFilter(colour);
							bkg.setAlpha(alpha);
			
						} else {
							// Without a user colour, the stored transparency value is used as the
							// alpha instead.
							bkg.setColorFilter(0);
							bkg.setAlpha(wis.userBackgroundTransparency);
						}
					}	
		
					if (wis.highlightOn){
						if (wis.highlightUri!=null){
							getImg(R.id.highlight).setImageURI(wis.highlightUri);
						}
					} else {
						// Resource 0 clears the image, so no highlight is drawn.
						getImg(R.id.highlight).setImageResource(0);
					}
				} else {
					getVg(fullButtonResource).setVisibility(View.GONE);
				}

				if (onColour){
					onColour = false;
				} else {
					onColour = true;
				}
			}
			
			
			if (addThisWidget){
				// For example, a width of 1080 gives a 1080 by 360 preview.
				widgetListLayout.addView(exampleBarWidgetLayoutParent, screenWidth, screenWidth / 3);
				pos++;
		
				// Add the onclick listener
				exampleBarWidgetLayoutParent.setOnClickListener(new View.OnClickListener(){
		
					@Override
					public void onClick(View arg0) {
						myLoadingWidgetDialog = ProgressDialog.show(ListWidgetsActivity.this, getString(R.string.please_wait), 
								getString(R.string.loading_widget));	
						
						// Sends the widget id and the extra "EDIT_MODE" to the subclass's editor;
						// widgetId is the loop variable captured per widget.
						Intent intent = new Intent(ListWidgetsActivity.this, getEditWidgetActivity());
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						intent.putExtra("EDIT_MODE", true);
						startActivity(intent);
		
					}
					
				});
	
				exampleBarWidgetLayoutParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.aa_widget_button_centre));		
					
		    	// Run through all of the views in the new widget and set them to not clickable.
				LinearLayout exampleWidgetLayout = (LinearLayout) exampleBarWidgetLayoutParent.getChildAt(1);
				int numChildren = exampleWidgetLayout.getChildCount();
				for (int i=0;i<numChildren;i++){
					View v = exampleWidgetLayout.getChildAt(i);
					v.setClickable(false);
				}
				
			}
			
		}		
		
	}

	/**
	 * Does nothing unless the user enabled icon colours; otherwise it picks the on or off colour
	 * from the alternation flag and splits its alpha as the background code does.
	 */
	private void setButtonColour(BarWidgetInstanceSkin wis, SharedPreferences prefs, int id, ImageView toggle, boolean onColour) {
		 
		 if (wis.userIconColourOn) {
			 
			int onIconColour;
			 
		 	if (onColour) {
		 		onIconColour = wis.onIconColour;
			} else {
				onIconColour = wis.offIconColour;
			}
			 
			 int alpha = Color.alpha(onIconColour);
			 int colour = Color.rgb(Color.red(onIconColour), Color.green(onIconColour), Color.blue(onIconColour));
			 
			 toggle.setColorFilter(colour);
			 toggle.setAlpha(alpha);
		 }
	}
	
	/**
	 * Load the clock widgets;
	 * 
	 * @param prefs
	 * @param inflater
	 * @param ids
	 */
	@SuppressWarnings("deprecation")
	private void loadClockWidgets(SharedPreferences prefs, LayoutInflater inflater, int[] ids){
		
		int pos = 0;
		
		for (int widgetId : ids) {
			
			
			exampleClockWidgetLayoutParent = (RelativeLayout) inflater.inflate(R.layout.widget_clock, null, false);
			// Clock ids start at 1000, while bar ids start at 0, so the two sets stay apart while
			// there are fewer than 1000 bar previews.
			exampleClockWidgetLayoutParent.setId(1000 + pos);

			// Make the inner views not clickable.
			getVgC(R.id.widgetSlot0).setClickable(false);
			getVgC(R.id.widgetSlot1).setClickable(false);
			getVgC(R.id.widgetSlot2).setClickable(false);
			getVgC(R.id.widgetSlot3).setClickable(false);
			getVgC(R.id.widgetSlot4).setClickable(false);
			getVgC(R.id.clockContainer).setClickable(false);
			getVgC(R.id.dateLocationBox).setClickable(false);
		
			ClockWidgetInstanceSkin wis = new ClockWidgetInstanceSkin(prefs, widgetId);

			// Only clock widgets with a non-empty background URI string get a preview.
			if (wis.backgroundUri.toString().length()>0){
				
				// Formats today as weekday, month, day and year in the default locale.
				SimpleDateFormat df=new SimpleDateFormat("E, MMM d, yyyy");			
				String dateString=df.format(new Date());
				
				String location = AwesomeClockWidget.getWeatherLocation(prefs, widgetId);
	        	
				// Arguments 1 to 4 pick the hour-tens, hour-units, minute-tens and minute-units
				// digits.
				getImgC(R.id.hour1).setImageURI(wis.getNumberUri(prefs, widgetId, 1));
				getImgC(R.id.hour2).setImageURI(wis.getNumberUri(prefs, widgetId, 2));
				getImgC(R.id.minute1).setImageURI(wis.getNumberUri(prefs, widgetId, 3));
				getImgC(R.id.minute2).setImageURI(wis.getNumberUri(prefs, widgetId, 4));

				getTxtC(R.id.clockDate).setText(dateString);
				if (location!=null){
					getTxtC(R.id.clockLocation).setText(location);
				}

				if (wis.backgroundOn && wis.backgroundUri!=null) {
					getImgC(R.id.mainBackground).setImageURI(wis.backgroundUri);
				}
				if (wis.userBackgroundColourOn) {
					int colour = wis.backgroundColour;
					int alpha = Color.alpha(colour);
					colour = Color.rgb(Color.red(colour), Color.green(colour), Color.blue(colour));

					getImgC(R.id.mainBackground).setColorFilter(colour);
					getImgC(R.id.mainBackground).setAlpha(alpha);

				} else {
					getImgC(R.id.mainBackground).setColorFilter(0);
					getImgC(R.id.mainBackground).setAlpha(wis.userBackgroundTransparency);
				}
				if (wis.logoOn) {
					if (wis.logoUri!=null) {
						getImgC(R.id.clockLogo).setImageURI(wis.logoUri);
					}
				} else {
					getImgC(R.id.clockLogo).setImageResource(0);
				}
				if (wis.numBackgroundUri != null){
					getImgC(R.id.numBackground).setImageURI(wis.numBackgroundUri);
				}
				
				// Key is "5_day_weather" followed directly by the id, with no separator, and
				// defaults to true.
				boolean fiveDayWeather = prefs.getBoolean("5_day_weather" + widgetId, true);
				
				String tempString;
				boolean inC = prefs.getBoolean("weather_temp_in_c" + widgetId, true);
				// Fixed sample temperatures, chosen by unit and forecast mode; the five-day mode
				// shows a low/high pair.
				if (inC) {
					if (fiveDayWeather){
						tempString = "10/16\u00b0C";
					} else {
						tempString = "12\u00b0C";
					}
				} else {
					if (fiveDayWeather){
						tempString = "50/60\u00b0F";
					} else {
						tempString = "50\u00b0F";
					}
					
				}

 				// Fills the five forecast cells tempField0 to tempField4 and widgetIcon0 to
 				// widgetIcon4, giving every cell the same text and icon.
 				for (int i=0;i<5;i++) {     				
    				int tempResource = getResources().getIdentifier("tempField" + i, "id", mainAppPackage);	
    				int weatherDescResource = getResources().getIdentifier("widgetIcon" + i, "id", mainAppPackage);
    				
    				getTxtC(tempResource).setText(tempString);
    				getImgC(weatherDescResource).setImageURI(wis.getWeatherIconUri(prefs, widgetId, 113, false));
    			}

 				// Placeholder labels: weekdays for the five-day forecast, or times of day for the
 				// hourly one.
 				if (fiveDayWeather) {
 					getTxtC(R.id.dayField0).setText("Mon");
 					getTxtC(R.id.dayField1).setText("Tue");
 					getTxtC(R.id.dayField2).setText("Wed");
 					getTxtC(R.id.dayField3).setText("Thu");
 					getTxtC(R.id.dayField4).setText("Fri");
 					
 				} else {
 					getTxtC(R.id.dayField0).setText("12:00");
 					getTxtC(R.id.dayField1).setText("15:00");
 					getTxtC(R.id.dayField2).setText("18:00");
 					getTxtC(R.id.dayField3).setText("21:00");
 					getTxtC(R.id.dayField4).setText("00:00");
 				}

 				
 				
				setWidgetHighlight(exampleClockWidgetLayoutParent, wis);
				// For example, a width of 1080 gives a 1080 by 720 preview.
				widgetListLayout.addView(exampleClockWidgetLayoutParent, screenWidth, (int) (screenWidth * 0.667f));

				pos++;
				// Add the onclick listener
				exampleClockWidgetLayoutParent.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						myLoadingWidgetDialog = ProgressDialog.show(ListWidgetsActivity.this, getString(R.string.please_wait), 
								getString(R.string.loading_widget));		
						// Clock previews always open AwesomeClockActivity, and pass the extra key
						// "Edit Mode" with a space.
						Intent intent = new Intent(ListWidgetsActivity.this, AwesomeClockActivity.class);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						intent.putExtra("Edit Mode", true);
						startActivity(intent);

					}
					
				});

				exampleClockWidgetLayoutParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.aa_widget_button_centre));		

		    	
	        }

		}
		
		// Runs after the clock previews and before loadBarWidgets, so the dialog goes away before
		// the bar previews are built.
		myProgressDialog.hide();
		
	}

	
	/**
	 * Shows the skin's highlight image when enabled, and otherwise clears it with resource 0.
	 */
	private void setWidgetHighlight(ViewGroup vg, ClockWidgetInstanceSkin wis) {

		if (wis.highlightOn){
			Uri hl = wis.highlightUri;
			((ImageView) vg.findViewById(R.id.highlight)).setImageURI(hl);
			
		} else {
			
			((ImageView) vg.findViewById(R.id.highlight)).setImageResource(0);
		}
	}
	

	/**
	 * Rebuilds the whole list: it finds ids for both widget providers, clears the old views, adds
	 * clock then bar previews, and toggles the empty-list message.
	 */
	private void loadExistingWidgets(Context context) {
		        
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		
		ComponentName thisAppWidget = new ComponentName(context, MightyToggleWidget.class);
				
	    int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
	    
		// Every preview is removed before new ones are added, so repeated resumes do not duplicate
		// entries.
		widgetListLayout = (LinearLayout) findViewById(R.id.editWidgetList);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// First lets remove any existing widget views.
		widgetListLayout.removeAllViews();

		ComponentName clockAppWidget = new ComponentName(context, AwesomeClockWidget.class);

	    int[] clockIds = appWidgetManager.getAppWidgetIds(clockAppWidget);

        // Called first, so clock previews appear above bar previews in the list.
        loadClockWidgets(prefs, inflater, clockIds);
        
        loadBarWidgets(prefs, inflater, ids);
        
		// Check if there are no widgets.
		int count = widgetListLayout.getChildCount();
		// If neither kind of widget added a preview, the noWidgetsYet view is shown instead.
		if (count==0){
			this.findViewById(R.id.noWidgetsYet).setVisibility(View.VISIBLE);		
		} else {
			this.findViewById(R.id.noWidgetsYet).setVisibility(View.GONE);
		}
	}
		
	
	/**
	 * Returns the activity started when a bar-widget preview is tapped.
	 */
	protected abstract Class<?> getEditWidgetActivity();
	
	
}
