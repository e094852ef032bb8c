/*
 * Loads one skin's settings from a properties stream and turns them into image URIs for toggles,
 * backgrounds, highlights, logos, number backgrounds and weather icons. Both constructors feed
 * cacheProperties, which replaces the property set and caches the flags and layer names the
 * getters read later. For a default skin a property value becomes an asset URL under assetUrl;
 * otherwise it names a file in the app's files directory prefixed "SKINS_<skinName>_", found
 * through skinFile. When a property or file is missing, the getters fall back to DefaultIcons.
 * getAllBitmaps and savePropsFile expose the raw properties so the skin's pictures and settings
 * can be copied out.
 */
package welvovex.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class Skin {
    private static final String LOGTAG = "Awesome";
    /**
     * Toggle state codes; the type codes below share the same number range, so LOW equals LOCK
     * (4), MED equals BRIGHTNESS (5) and ROTATE equals EMPTY (8) only as numbers.
     */
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int ALTERNATE = 2;
    public static final int BLUETOOTH = 3;
    static final int SOUND = 0;
    static final int WIFI = 1;
    static final int FLIGHT = 2;
    static final int AUTO = 3;
    static final int LOCK = 4;
    static final int BRIGHTNESS = 5;
    static final int HIGH = 6;
    static final int LOW = LOCK;
    static final int MED = BRIGHTNESS;
    static final int EMAIL = 7;
    static final int EMPTY = 8;
    static final int ROTATE = EMPTY;
    static final int SMS = 6;
    static final int VIBRATE = 7;
    public static final int TORCH = 9;
    public static final int SYNC = 10;
    static final int FORCELOCK = 11;
    static final int GPS = 12;
    static final int BATTERY = 13;
    static final int HOTSPOT = 14;
    static final int APPSHORTCUT = 15;
    static final int SETTINGSSHORTCUT = 16;
    public static final int SPACER = 17;
    /**
     * EMPTY + 1 gives 9 state codes, counting 0 through 8.
     */
    public static final int NUMBER_OF_STATES = EMPTY + 1;
    public static final int WEATHER = 18;
    static final int NUMBERS = 180;

    public String skinName;
    private String backgroundlayer;
    private String backgroundlayerlandscape;
    private boolean backgroundOn = false;
    private boolean defaultSkin = false;
    private String highlightlayer;
    private String highlightlayerlandscape;
    private boolean highlightOn = false;
    private boolean userIconColourOn = false;
    private boolean userBackgroundColourOn = false;
    private int iconVerticalOffset = 0;
    /**
     * Replaced wholesale on every cacheProperties call; if loading fails it is left empty.
     */
    private Properties props = new Properties();
    public String fileName;
    String absoluteFileName;
    private String assetUrl;
    private String numBackground;
    private Context context;
    private DefaultIcons defaultIcons;
    public String logo;
    public int version;
    String type;

    /**
     * Decoded type and state of a "GFX_" key; -1 in either field marks a part SkinUtils could not
     * parse.
     */
    private class ToggleInfo {
        public int toggleState;
        public int toggleType;

        public boolean isValid() {
            return toggleState != -1 && toggleType != -1;
        }
    }

    /**
     * Reads a skin stored on the file system. An IOException is only printed, so the object still
     * exists with its initial field values (skinName null, version 0).
     */
    public Skin(File file, Context context, DefaultIcons defIcons, String assetUrl) {
        this.fileName = file.getName();
        this.absoluteFileName = file.getAbsolutePath();
        this.defaultIcons = defIcons;
        this.assetUrl = assetUrl;
        this.context = context;
        try {
            final InputStream is;
            is = new FileInputStream(file);
            try {
                cacheProperties(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a bundled skin from the assets folder "skins/". An empty absoluteFileName marks this
     * source.
     */
    public Skin(String skinFile, Context context, DefaultIcons defIcons, String assetUrl) {
        this.fileName = skinFile;
        this.absoluteFileName = "";
        this.context = context;
        this.defaultIcons = defIcons;
        this.assetUrl = assetUrl;
        try {
            final InputStream is;
            is = context.getAssets().open("skins/" + fileName);
            try {
                cacheProperties(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @throws IOException
     **/
    private void cacheProperties(InputStream is) throws IOException {
        // A fresh Properties object is used, so keys from an earlier load never linger.
        props = new Properties();
        props.load(is);
        skinName = props.getProperty("name");
        // Only a case-insensitive "true" turns a flag on; any other value or a missing key leaves
        // it off.
        defaultSkin = props.getProperty("defaultskin", "false").equalsIgnoreCase("true");
        backgroundOn = props.getProperty("backgroundon", "false").equalsIgnoreCase("true");
        highlightOn = props.getProperty("highlighton", "false").equalsIgnoreCase("true");
        userIconColourOn = props.getProperty("usericoncolour", "false").equalsIgnoreCase("true");
        userBackgroundColourOn = props.getProperty("userbackgroundcolour", "false").equalsIgnoreCase(
                "true");
        backgroundlayer = props.getProperty("backgroundlayer", "");
        // A missing landscape layer reuses the portrait one, so both orientations always have a
        // name, possibly "".
        backgroundlayerlandscape = props.getProperty("backgroundlayerlandscape", backgroundlayer);
        highlightlayer = props.getProperty("highlightlayer", "");
        highlightlayerlandscape = props.getProperty("highlightlayerlandscape", highlightlayer);
        // A non-numeric value throws NumberFormatException, which the constructors' IOException
        // handlers do not catch.
        iconVerticalOffset = Integer.parseInt(props.getProperty("iconverticaloffset", "0"));
        version = Integer.parseInt(props.getProperty("version", "1"));
        type = props.getProperty("type", "bar");
        logo = props.getProperty("logo", "");
        numBackground = props.getProperty("numbackground", "");
    }

    public int getIconVerticalOffset() {
        return iconVerticalOffset;
    }

    public boolean getBackgroundOn() {
        return backgroundOn;
    }

    public boolean getHighlightOn() {
        return highlightOn;
    }

    public boolean getUserIconColourOn() {
        return userIconColourOn;
    }

    public boolean getUserBackgroundColourOn() {
        return userBackgroundColourOn;
    }

    public Uri getToggleAssetUri(int toggleType, int state) {
        // Battery uses the HIGH state picture for ON, so a battery toggle at ON looks up the same
        // key as battery at HIGH (6).
        if (toggleType == BATTERY && state == ON) {
            state = HIGH;
        }
        final String toggleName;
        final String stateName;

        toggleName = iconTypeToString(toggleType);
        stateName = iconStateToString(state);
        return getToggleAssetUri(toggleName, stateName);
    }

    /**
     * Looks up "GFX_" + toggle name + "_" + state name. A default skin appends ".png" and points
     * into assetUrl + "widgets/". Any other skin adds ".png" only when it is missing and uses the
     * stored file. A missing key, an unresolvable path or an absent file all fall back to
     * DefaultIcons.
     */
    public Uri getToggleAssetUri(String toggleName, String stateName) {
        Uri uri;
        if (defaultSkin) {
            final String prop = props.getProperty("GFX_" + toggleName + "_" + stateName);
            if (prop == null) {
                uri = defaultIcons.getToggleAssetUri(toggleName, stateName);
            } else {
                uri = Uri.parse(assetUrl + "widgets/" + prop + ".png");
            }
        } else {

            String prop = props.getProperty("GFX_" + toggleName + "_" + stateName);
            if (prop == null) {
                uri = defaultIcons.getToggleAssetUri(toggleName, stateName);
            } else {
                if (!prop.endsWith(".png")) {
                    prop = prop + ".png";
                }
                final File f = skinFile(prop);
                if (f != null && f.exists()) {
                    uri = Uri.parse(f.getAbsolutePath());
                } else {
                    uri = defaultIcons.getToggleAssetUri(toggleName, stateName);
                }
            }
        }
        return uri;
    }

    /**
     * A default skin builds the asset URL without checking for an empty name. Only file-based
     * skins fall back to DefaultIcons when the file is absent.
     */
    public Uri getDefaultBackgroundBitmapUri(boolean portrait) {
        String bg;
        if (portrait) {
            bg = backgroundlayer;
        } else {
            bg = backgroundlayerlandscape;
        }
        Uri uri;
        if (defaultSkin) {
            uri = Uri.parse(assetUrl + "backgrounds/" + bg + ".png");
        } else {
            final File f = skinFile(bg);
            if (f != null && f.exists()) {
                uri = Uri.parse(f.getAbsolutePath());
            } else {
                uri = defaultIcons.getDefaultBackgroundUri(portrait);
            }
        }
        return uri;
    }

    /**
     * May return null: when a default skin has no logo, or when a file-based skin's logo file is
     * missing. No ".png" is appended for file-based skins, so the value must be the stored file
     * name.
     */
    public Uri getLogoUri() {
        Uri uri = null;
        if (defaultSkin) {
            if (logo.length() > 0) {
                uri = Uri.parse(assetUrl + "logos/" + logo + ".png");
            }
        } else {
            final File f = skinFile(logo);
            if (f != null && f.exists()) {
                uri = Uri.parse(f.getAbsolutePath());
            }
        }
        return uri;
    }

    public Uri getDefaultHighlightBitmapUri(boolean portrait) {
        String hl;
        if (portrait) {
            hl = highlightlayer;
        } else {
            hl = highlightlayerlandscape;
        }
        Uri uri;
        if (defaultSkin) {
            // An empty highlight name falls back to the DefaultIcons highlight instead of building
            // an asset URL.
            if (hl.length() > 0) {
                uri = Uri.parse(assetUrl + "backgrounds/" + hl + ".png");
            } else {
                uri = defaultIcons.getDefaultHighlightUri(portrait);
            }
        } else {
            final File f = skinFile(hl);
            if (f != null && f.exists()) {
                uri = Uri.parse(f.getAbsolutePath());
            } else {
                uri = defaultIcons.getDefaultHighlightUri(portrait);
            }
        }
        return uri;

    }

    public static String iconStateToString(int state) {
        return SkinUtils.iconStateToString(state);
    }

    public static String iconTypeToString(int toggleType) {
        return SkinUtils.iconTypeToString(toggleType);
    }

    public static int getToggleStateFromString(String state) {
        return SkinUtils.getToggleStateFromString(state);
    }

    public static int getToggleTypeFromString(String toggleType) {
        return SkinUtils.getToggleTypeFromString(toggleType);
    }

    @Override
    public String toString() {
        // Null when the properties could not be read.
        return skinName;
    }

    public String getDefaultBackground(boolean portrait) {
        return portrait ? backgroundlayer : backgroundlayerlandscape;
    }

    public String getHighlight(boolean portrait) {
        return portrait ? highlightlayer : highlightlayerlandscape;
    }

    public Uri getNumberBackgroundUri() {
        Uri uri;
        if (defaultSkin) {
            if (numBackground.length() == 0) {
                uri = defaultIcons.getNumberBackgroundUri();
            } else {
                uri = Uri.parse(assetUrl + "backgrounds/" + numBackground + ".png");
            }
        } else {
            final File f = skinFile(numBackground);
            if (f != null && f.exists()) {
                uri = Uri.parse(f.getAbsolutePath());
            } else {
                uri = defaultIcons.getNumberBackgroundUri();
            }
        }
        return uri;
    }

    /**
     * Keys must split on "_" into exactly three pieces. For example "GFX_A_B" gives type from "A"
     * and state from "B", while "GFX_A_B_C" returns null. Null is also returned when SkinUtils
     * reports -1 for either piece.
     */
    private ToggleInfo getToggleInfoFromKey(String key) {
        final ToggleInfo result = new ToggleInfo();
        final String[] bits = key.split("_");
        if (bits.length != 3) {
            return null;
        }
        result.toggleType = SkinUtils.getToggleTypeFromString(bits[1]);
        result.toggleState = SkinUtils.getToggleStateFromString(bits[2]);
        if (!result.isValid()) {
            return null;
        }

        return result;

    }

    /**
     * Lists every "GFX_" entry whose value already ends in ".png". Values stored without the
     * suffix are left out, even though the URI getters would add it. Order follows the Properties
     * hash order and is not fixed. Entries that do not decode get -1 for type and state.
     */
    public ArrayList<SkinInfo> getAllBitmaps() {
        final ArrayList<SkinInfo> result = new ArrayList<SkinInfo>();
        final Enumeration<Object> keys = props.keys();
        while (keys.hasMoreElements()) {
            // Keys loaded from a properties stream are always Strings, so the cast holds.
            final String key = (String) keys.nextElement();
            if (key.startsWith("GFX_")) {
                final String value = props.getProperty(key);
                if (value.endsWith(".png")) {
                    final ToggleInfo ti = getToggleInfoFromKey(key);
                    // Weather and settings-shortcut pictures name no toggle type and state, but
                    // are installed all the same.
                    final SkinInfo si = ti != null
                            ? new SkinInfo(value, value, 0, ti.toggleType, ti.toggleState)
                            : new SkinInfo(value, value, 0, -1, -1);
                    result.add(si);
                    Log.i(LOGTAG, "Resource was a file: " + value + " for key:" + key);
                }
            }
        }
        return result;
    }

    public void savePropsFile(FileOutputStream fos) throws IOException {
        // Writes every property with an empty header comment. The stream is not closed here; the
        // caller owns it.
        props.store(fos, "");

    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getNumberBackground() {
        return numBackground;
    }

    /**
     * The weather key is the icon string itself, with no "GFX_" prefix. Default skins read from
     * assetUrl + "weather/".
     */
    public Uri getWeatherUri(String icon) {
        Uri uri;
        if (defaultSkin) {
            final String prop = props.getProperty(icon);
            if (prop == null) {
                uri = defaultIcons.getWeatherIconUri(icon);
            } else {
                uri = Uri.parse(assetUrl + "weather/" + prop + ".png");
            }
        } else {

            String prop = props.getProperty(icon);
            if (prop == null) {
                uri = defaultIcons.getWeatherIconUri(icon);
            } else {
                if (!prop.endsWith(".png")) {
                    prop = prop + ".png";
                }
                final File f = skinFile(prop);
                if (f != null && f.exists()) {
                    uri = Uri.parse(f.getAbsolutePath());
                } else {
                    uri = defaultIcons.getWeatherIconUri(icon);
                }
            }
        }
        return uri;
    }

    public boolean hasWeather() {
        // If it has one icon, it has them all.
        return props.getProperty("GFX_WEATHER_SUNNY") != null;
    }

    public boolean hasNumbers() {
        // Only the key "GFX_NUMBERS_0" is checked; the other digits are assumed present with it.
        return props.getProperty("GFX_NUMBERS_" + 0) != null;
    }

    /**
     * Checks the raw key, not the cached value, so a key with an empty value still counts.
     */
    public boolean hasBackground() {
        return props.getProperty("backgroundlayer") != null;
    }

    public boolean hasLogo() {
        return props.getProperty("logo") != null;
    }

    /**
     * Builds the path files-dir/SKINS_<skinName>_<name> and returns it only if its canonical path
     * stays inside the files directory. A name such as "../../x" that climbs out gives null.
     * Canonicalisation failures are logged and also give null, which every caller treats like a
     * missing file.
     */
    private File skinFile(String name) {
        final File dir = context.getFilesDir();
        final File f = new File(dir.getAbsolutePath() + "/" + "SKINS_" + skinName + "_" + name);
        try {
            final String base = dir.getCanonicalPath() + File.separator;
            if (f.getCanonicalPath().startsWith(base)) {
                return f;
            }
        } catch (IOException e) {
            Log.e(LOGTAG, "Could not resolve skin file: " + name, e);
        }
        return null;
    }
}
