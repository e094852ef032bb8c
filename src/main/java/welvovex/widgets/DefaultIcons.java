/*
 * Reads a skin's default image names from a properties file in the app's assets and turns them
 * into image URIs. The constructor loads the file once. Each getter then joins the asset URL given
 * to the constructor, a folder (widgets, weather or backgrounds), a file name from the properties
 * and ".png".
 */
package welvovex.widgets;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class DefaultIcons {

    private String highlightlayer;
    private String highlightlayerlandscape;
    private String numBackground;
    private String backgroundLayer;
    private String backgroundLayerLandscape;
    private Properties props = new Properties();
    private String skinName;
    private String assetUrl;

    /**
     * The file name joins resName and "skin.properties", so resName "dark" opens
     * defaults/darkskin.properties.
     */
    public DefaultIcons(Context context, String resName, String assetUrl)
    {
        this.assetUrl = assetUrl;
        InputStream is = null;
        try {
            is = context.getAssets().open("defaults/"+resName+"skin.properties");
            // A missing or unreadable file leaves props empty, so the getters name no icon.
            cacheProperties(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String toString()
    {
        return this.skinName;
    }

    private void cacheProperties(InputStream is) throws IOException
    {
        props = new Properties();
        props.load(is);
        this.skinName = props.getProperty("name");
        this.highlightlayer = props.getProperty("highlightlayer","");
        // Each landscape layer falls back to its portrait value when the file does not set it, and
        // the portrait value falls back to an empty name.
        this.highlightlayerlandscape = props.getProperty("highlightlayerlandscape",this.highlightlayer);
        this.numBackground = props.getProperty("numbackground","");
        this.backgroundLayer = props.getProperty("backgroundlayer","");
        this.backgroundLayerLandscape = props.getProperty("backgroundlayerlandscape",this.backgroundLayer);
    }

    public Uri getToggleAssetUri(String toggleName, String stateName)
    {
        // Toggle graphics are named by properties of the form GFX_toggle_state, so toggle wifi in
        // state on reads GFX_wifi_on.
        String fileWithoutExt = props.getProperty("GFX_"+toggleName+"_"+stateName);
        return Uri.parse(assetUrl + "widgets/"+fileWithoutExt+".png");
    }

    public Uri getWeatherIconUri(String icon)
    {
        // The icon string is itself the property key, and its value is the weather file name.
        String prop = props.getProperty(icon);
        return Uri.parse(assetUrl + "weather/"+prop+".png");
    }

    public Uri getNumberBackgroundUri()
    {
       return Uri.parse(assetUrl + "backgrounds/"+this.numBackground+".png");
    }

    public Uri getDefaultBackgroundUri(boolean portrait)
    {
        if(portrait) {
            return Uri.parse(assetUrl + "backgrounds/"+this.backgroundLayer+".png");
        }
        else
        {
            return Uri.parse(assetUrl + "backgrounds/"+this.backgroundLayerLandscape+".png");
        }
    }

    public Uri getDefaultHighlightUri(boolean portrait)
    {
        if(portrait) {
            return Uri.parse(assetUrl + "backgrounds/"+this.highlightlayer+".png");
        }
        else
        {
            return Uri.parse(assetUrl + "backgrounds/"+this.highlightlayerlandscape+".png");
        }
    }
}
