/*
 * Loads one widget's skin settings from SharedPreferences in the constructor, then answers image
 * lookups for that widget. Most per-widget keys are the widget id, an underscore and a name, so
 * widget 7's logo flag is "7_logoOn". The colour keys instead put the id last, as in "oncolour_7".
 * The constructor stores the id, which the two toggle lookups reuse, while the number and weather
 * lookups take the id as an argument.
 */
package welvovex.widgets;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

class ClockWidgetInstanceSkin {

    public boolean logoOn;
    public boolean highlightOn;
    public boolean userBackgroundColourOn;
    public boolean userIconColourOn;
    boolean backgroundOn;

    public int userBackgroundTransparency;
    public int offIconColour;
    public int onIconColour;
    public int backgroundColour;

    public Uri backgroundUri;
    Uri logoUri;
    Uri numBackgroundUri;
    public Uri backgroundLandscapeUri;
    public Uri highlightUri;
    public Uri highlightLandscapeUri;
    public int widgetId;

    /**
     * Absent flags fall back to the logo shown and every other option off, with transparency 255.
     * Absent URI keys parse the default empty string, so these URI fields are never null.
     */
    public ClockWidgetInstanceSkin(SharedPreferences sharedPref, int appWidgetId)
    {
        this.logoOn =  sharedPref.getBoolean(appWidgetId + "_logoOn", true);
        this.backgroundOn =  sharedPref.getBoolean(appWidgetId + "_backgroundOn", false);
        this.highlightOn =  sharedPref.getBoolean(appWidgetId + "_highlightOn", false);
        this.userIconColourOn =  sharedPref.getBoolean(appWidgetId + "_userIconColourOn", false);
        this.userBackgroundColourOn =  sharedPref.getBoolean(appWidgetId + "_userBackgroundColourOn", false);
        this.userBackgroundTransparency = sharedPref.getInt(appWidgetId + "_userBackgroundTransparency", 255);

        this.backgroundUri = Uri.parse(sharedPref.getString(appWidgetId + "_backgroundUri",""));
        this.backgroundLandscapeUri = Uri.parse(sharedPref.getString(appWidgetId + "_backgroundLandscapeUri",""));
        this.logoUri = Uri.parse(sharedPref.getString(appWidgetId + "_logoUri",""));
        this.highlightUri = Uri.parse(sharedPref.getString(appWidgetId + "_highlightUri",""));
        this.highlightLandscapeUri = Uri.parse(sharedPref.getString(appWidgetId + "_highlightLandscapeUri",""));
        // The key spells numbackground in lower case, unlike the field name.
        this.numBackgroundUri = Uri.parse(sharedPref.getString(appWidgetId + "_numbackgroundUri",""));
        this.widgetId = appWidgetId;
        // An absent or unparseable colour leaves backgroundColour at 0. A stored value is hex
        // without the leading hash, so "80FF0000" is read as parseColor("#80FF0000").
        String backgroundColourString = sharedPref.getString("background_colour_"+appWidgetId,null);
        if (backgroundColourString!=null) {
            try {
                this.backgroundColour = Color.parseColor("#" + backgroundColourString);
            } catch (IllegalArgumentException e)
            {
                this.backgroundColour = 0;
            }
        }
        else
            this.backgroundColour = 0;

        offIconColour = loadOffColour(sharedPref,appWidgetId);
        onIconColour = loadOnColour(sharedPref,appWidgetId);
    }

    /**
     * Builds the key widgetId_slot_type_state, so widget 7, slot 2, type 3, state 1 reads
     * "7_2_3_1". An absent key parses to an empty URI rather than null.
     */
    public Uri getToggleStateUri(SharedPreferences sharedPref, int slot, int toggleType, int toggleState)
    {
        Uri stateUri = Uri.parse(sharedPref.getString(this.widgetId+"_" + slot + "_" +toggleType+"_"+toggleState,""));
        return stateUri;
    }

    /**
     * Uses the same key pattern as getToggleStateUri, but takes the type and state as strings.
     */
    public Uri getSettingsToggleStateUri(SharedPreferences sharedPref, int slot, String toggleType, String toggleState)
    {
        Uri stateUri = Uri.parse(sharedPref.getString(this.widgetId+"_" + slot + "_" +toggleType+"_"+toggleState,""));
        return stateUri;
    }

    /**
     * Without a stored value the on colour is white at alpha 0xCC (204 of 255).
     */
    private int loadOnColour(SharedPreferences sharedPref, int appWidgetId) {
        String onColourString = sharedPref.getString("oncolour_"+appWidgetId,null);
        if (onColourString!=null)
        {
            return Color.parseColor("#"+onColourString);
        }
        else
        {
            return Color.parseColor("#CCFFFFFF");
        }
    }

    /**
     * Without a stored value the off colour is white at alpha 0x66 (102 of 255), dimmer than the
     * on default.
     */
    private int loadOffColour(SharedPreferences sharedPref, int appWidgetId) {
        String offColourString = sharedPref.getString("offcolour_"+appWidgetId,null);
        if (offColourString!=null)
        {
            return Color.parseColor("#"+offColourString);
        }
        else
        {
            return Color.parseColor("#66FFFFFF");
        }
    }

    /**
     * Unlike the constructor's fields, this lookup and the weather one return null when the key is
     * absent, so callers must check before use.
     */
    public Uri getNumberUri(SharedPreferences widgetPrefs, int appWidgetId, int numberId) {
        String uri = widgetPrefs.getString(appWidgetId+"_number_"+numberId,null);
        if (uri!=null)
            return Uri.parse(uri);
        else
            return null;
    }

    public Uri getWeatherIconUri(SharedPreferences widgetPrefs, int appWidgetId, int weatherCode, boolean isNight) {
        // The property string from WeatherProps is appended straight after the id, with no
        // separator added here.
        String prop = WeatherProps.weatherCodeToProp(weatherCode, isNight);
        String uri = widgetPrefs.getString(appWidgetId+prop,null);
        if (uri!=null)
            return Uri.parse(uri);
        else
            return null;
    }
}
