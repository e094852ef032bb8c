/*
 * Builds, at construction, a catalogue of widget entries sorted into groups keyed by localized
 * group name, and also keeps every entry in one flat list. loadConfig feeds all entries through
 * the addItem overloads, which resolve titles from string resources and create a group the first
 * time its name is seen, so group order is the order of first use. The find methods scan groups
 * and entries in order and report a GroupPosition of group index and index within the group, or
 * null. These indices refer to the current group list, so removeGroup shifts every later group
 * down by one.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import java.util.ArrayList;

public class WidgetListConfig {
    /**
     * Pair of indices: groupPosition indexes widgetGroups and widgetPosition indexes that group's
     * widgets list. It is an inner class, so each instance needs an enclosing WidgetListConfig,
     * which the find methods supply.
     */
    public class GroupPosition {
        public int groupPosition;
        public int widgetPosition;

        public GroupPosition(int group, int widget) {
            groupPosition = group;
            widgetPosition = widget;
        }
    }

    // model contains a list of widget groups
    private ArrayList<WidgetGroup> widgetGroups = new ArrayList<WidgetGroup>();
    /**
     * Used to resolve every title and group name, both while loading and on each group lookup, so
     * it must stay able to load this app's string resources.
     */
    private Context c;
    private boolean isLite;

    // Simple array of all the widgets
    private ArrayList<WidgetInfo> allWidgets = new ArrayList<WidgetInfo>();

    /**
     * Loads straight away, so the catalogue is complete and sorted when the constructor returns.
     */
    public WidgetListConfig(Context c, boolean liteversion) {
        this.c = c;
        this.isLite = liteversion;
        loadConfig();
    }

    /**
     * Groups are created in this order: switches, indicators, shortcuts, experimental, settings,
     * weather, so after loading they sit at indices 0 to 5. No group is created under apps_group
     * here, so findAppGroupPosition only finds one if a caller adds it through the public addItem.
     */
    private void loadConfig() {
        addItem(c.getString(R.string.switches_group), "SOUND", R.string.widget_ringer, true);
        addItem(c.getString(R.string.switches_group), "WIFI", R.string.widget_wifi, true);
        addItem(c.getString(R.string.switches_group), "FLIGHT", R.string.widget_flight, true);
        addItem(c.getString(R.string.switches_group), "BLUETOOTH", R.string.widget_bluetooth, true);

        // Lite entries are still added, only with enabled false, so the lite and full versions
        // have the same entries at the same positions.
        addItem(c.getString(R.string.switches_group), "LOCK", R.string.widget_screenlock, !isLite);
        addItem(c.getString(R.string.switches_group), "BRIGHTNESS", R.string.widget_brightness, !isLite);
        addItem(c.getString(R.string.switches_group), "ROTATE", R.string.widget_rotate, !isLite);
        addItem(c.getString(R.string.switches_group), "TORCH", R.string.widget_torch, !isLite);
        addItem(c.getString(R.string.switches_group), "SYNC", R.string.widget_autosync, !isLite);
        addItem(c.getString(R.string.switches_group), "GPS", R.string.widget_gps, !isLite);

        addItem(c.getString(R.string.indicators_group), "BATTERY", R.string.widget_battery, true);
        // The shortcuts group is created by this entry, ahead of SMS and EMAIL.
        addItem(c.getString(R.string.shortcuts_group), "FORCELOCK", R.string.widget_forcelock, !isLite);
        
        addItem(c.getString(R.string.shortcuts_group), "SMS", R.string.widget_newsms, true);
        addItem(c.getString(R.string.shortcuts_group), "EMAIL", R.string.widget_newemail, true);
        
        addItem(c.getString(R.string.experimental_group), "HOTSPOT", R.string.widget_3g_hotspot, !isLite);

        // Every settings entry has type SETTINGSSHORTCUT and differs only by the action in its
        // SettingsConfig, so findGroupPositionFromType finds only the first one;
        // findSettingGroupPosition tells them apart by action.
        addSetting(R.string.widget_wifi_settings, "android.settings.WIFI_SETTINGS", "SETTINGSWIFI", true);
        addSetting(R.string.widget_gps_settings, "android.settings.LOCATION_SOURCE_SETTINGS", "SETTINGSGPS", true);
        addSetting(R.string.widget_flight_settings, Settings.ACTION_AIRPLANE_MODE_SETTINGS, "SETTINGSFLIGHT", true);
        addSetting(R.string.widget_wimax_settings, "android.settings.WIMAX_SETTINGS", "SETTINGSWIMAX", true);
        addSetting(R.string.widget_vpn_settings, "android.net.vpn.SETTINGS", "SETTINGSVPN", true);
        addSetting(R.string.widget_apn_settings, "android.settings.APN_SETTINGS", "SETTINGSAPN", true);
        addSetting(R.string.widget_bluetooth_settings, Settings.ACTION_BLUETOOTH_SETTINGS, "SETTINGSBLUETOOTH", true);
        addSetting(R.string.widget_date_time_settings, Settings.ACTION_DATE_SETTINGS, "SETTINGSDATETIME", true);
        addSetting(R.string.widget_language_settings, Settings.ACTION_INPUT_METHOD_SETTINGS, "SETTINGSLANG", true);
        addSetting(R.string.widget_sound_settings, Settings.ACTION_SOUND_SETTINGS, "SETTINGSSOUND", true);
        addSetting(R.string.widget_display_settings, Settings.ACTION_DISPLAY_SETTINGS, "SETTINGSDISPLAY", true);
        addSetting(R.string.widget_dock_settings, "com.android.settings.DOCK_SETTINGS", "SETTINGSDOCK", true);
        addSetting(R.string.widget_apps_settings, Settings.ACTION_APPLICATION_SETTINGS, "SETTINGSAPPS", true);
        addSetting(R.string.widget_application_list, Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, "SETTINGSAPPLIST", true);
        addSetting(R.string.widget_security_settings, Settings.ACTION_SECURITY_SETTINGS, "SETTINGSSECURITY", true);
        addSetting(R.string.widget_privacy_settings, "android.settings.PRIVACY_SETTINGS", "SETTINGSPRIVACY", true);
        addSetting(R.string.widget_accessibility_settings, Settings.ACTION_ACCESSIBILITY_SETTINGS, "SETTINGSACCESS", true);
        addSetting(R.string.widget_voice_settings, "com.android.settings.VOICE_INPUT_OUTPUT_SETTINGS", "SETTINGSVOICE", true);
        addSetting(R.string.widget_text_to_speech_settings, "com.android.settings.TTS_SETTINGS", "SETTINGSTTS", true);
        addSetting(R.string.widget_password_settings, "android.app.action.SET_NEW_PASSWORD", "SETTINGSPASSWORD", true);

        // Every weather entry has type WEATHER and differs only by the id in its WeatherConfig,
        // which is what findWeatherGroupPosition compares.
        addWeather(R.string.today_weather_widget, WeatherConfig.DAYWEATHER0, true);
        addWeather(R.string.day_weather_1, WeatherConfig.DAYWEATHER1, true);
        addWeather(R.string.day_weather_2, WeatherConfig.DAYWEATHER2, true);
        addWeather(R.string.day_weather_3, WeatherConfig.DAYWEATHER3, true);
        addWeather(R.string.day_weather_4, WeatherConfig.DAYWEATHER4, true);
        addWeather(R.string.current_weather, WeatherConfig.HOURWEATHER0, !isLite);
        addWeather(R.string.todays_weather_2, WeatherConfig.HOURWEATHER1, !isLite);
        addWeather(R.string.todays_weather_3, WeatherConfig.HOURWEATHER2, !isLite);
        addWeather(R.string.todays_weather_4, WeatherConfig.HOURWEATHER3, !isLite);
        addWeather(R.string.todays_weather_5, WeatherConfig.HOURWEATHER4, !isLite);

        // Shouldn't be resorted
        WidgetGroup wg = findWidgetGroup(c.getString(R.string.widget_group_weather));
        // The flag is set before sortAllGroups below, the only point where loadConfig sorts.
        if (wg != null)
            wg.allowSort = false;

        // Shouldn't be resorted
        wg = findWidgetGroup(c.getString(R.string.switches_group));
        if (wg != null)
            wg.allowSort = false;

        // Sorting works within each group; the order of widgetGroups and of allWidgets is not
        // touched here, so an index into allWidgets does not match a group position.
        sortAllGroups();
    }

    /**
     * The title and the enabled flag pass through unchanged; only the id is wrapped as data.
     */
    private void addWeather(int title, int id, boolean enabled) {
        addItem(c.getString(R.string.widget_group_weather), "WEATHER", title, enabled, new WeatherConfig(id));
    }

    private void sortAllGroups() {
        for (WidgetGroup wg : widgetGroups)
            wg.sortGroup();
    }

    /**
     * The icon string is stored next to the action in SettingsConfig rather than used as the entry
     * type.
     */
    private void addSetting(int title, String action, String icon, boolean enabled) {
        addItem(c.getString(R.string.settings_group), "SETTINGSSHORTCUT", title, enabled, new SettingsConfig(action, icon));
    }

    /**
     * Data is null, so the instanceof checks in the weather, settings and app finders never match
     * entries added this way.
     */
    public void addItem(String group, String type, int titleId, boolean enabled) {
        addItem(group, type, titleId, enabled, null);
    }

    /**
     * Context.getString throws Resources.NotFoundException for an unknown id, so a bad titleId
     * fails here before any group is touched.
     */
    public void addItem(String group, String type, int titleId, boolean enabled, Object data) {
        // Finally add the item
        String title = c.getString(titleId);

        addItem(group, type, title, enabled, data);
    }

    /**
     * Groups are matched by exact name and a new one goes to the end of widgetGroups. The same
     * WidgetInfo object goes into both lists, so a change to it shows in both. Duplicates are not
     * checked: adding the same title twice gives two entries.
     */
    public void addItem(String group, String type, String title, boolean enabled, Object data) {
        WidgetGroup wg = findWidgetGroup(group);
        if (wg == null) {
            wg = new WidgetGroup(group);
            widgetGroups.add(wg);
        }

        WidgetInfo wi = new WidgetInfo(title, type, enabled, data);
        wg.widgets.add(wi);

        // And add it to the master list of all widgets
        allWidgets.add(wi);
    }

    /**
     * Linear scan that returns the first group whose name equals title, or null.
     */
    public WidgetGroup findWidgetGroup(String title) {
        for (WidgetGroup wg : widgetGroups) {
            if (wg.name.equals(title))
                return wg;
        }
        // Not got one
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to numGroups() - 1.
     */
    public WidgetGroup getGroup(int position) {
        return widgetGroups.get(position);
    }

    public WidgetInfo getWidget(int groupPosition, int childPosition) {
        // Get the group and then the child within that group
        WidgetGroup group = getGroup(groupPosition);
        return group.widgets.get(childPosition);
    }

    /**
     * Counts allWidgets, which removeGroup never shrinks, so after a removal this can be larger
     * than the sum of the group sizes.
     */
    public int numWidgets() {
        return allWidgets.size();
    }

    public int numGroups() {
        return widgetGroups.size();
    }

    /**
     * Returns the first match in group order, then entry order; for example a match at the third
     * entry of the second group gives (1, 2). Returns null when nothing matches.
     */
    public GroupPosition findGroupPositionFromName(String name) {
        int groupIndex = 0;
        int widgetIndex;
        for (WidgetGroup wg : widgetGroups) {
            widgetIndex = 0;

            for (WidgetInfo wi : wg.widgets) {
                if (wi.name.equals(name))
                    return new GroupPosition(groupIndex, widgetIndex);

                widgetIndex++;
            }

            groupIndex++;
        }

        return null;
    }

    /**
     * Same scan as findGroupPositionFromName but on type, so for a shared type such as WEATHER
     * only the first entry of that type is found.
     */
    public GroupPosition findGroupPositionFromType(String type) {
        int groupIndex = 0;
        int widgetIndex;
        for (WidgetGroup wg : widgetGroups) {
            widgetIndex = 0;

            for (WidgetInfo wi : wg.widgets) {
                if (wi.type.equals(type))
                    return new GroupPosition(groupIndex, widgetIndex);

                widgetIndex++;
            }

            groupIndex++;
        }

        return null;
    }

    /**
     * The group loop does not stop at a match, so if two groups shared the weather name the last
     * one would be used. With the groups as loadConfig leaves them, any weather match has group
     * index 5. The search is by WeatherConfig.equals, so wc must not be null once an entry holding
     * a WeatherConfig is reached.
     */
    public GroupPosition findWeatherGroupPosition(WeatherConfig wc) {
        // Just iterate through to find the weather group, then find that
        String groupName = c.getString(R.string.widget_group_weather);
        WidgetGroup wg = null;
        int groupIndex = 0;
        int giTemp = 0;

        for (WidgetGroup wgTemp : widgetGroups) {
            // Is this it?
            if (wgTemp.name.equals(groupName)) {
                wg = wgTemp;
                groupIndex = giTemp;
            }

            giTemp++;
        }

        // Now iterate through that group...
        if (wg != null) {
            WeatherConfig otherWc;
            int widgetIndex = 0;
            for (WidgetInfo wi : wg.widgets) {
                // Is the widget info holding any data, and if so, is it the
                // WeatherConfig?
                if ((wi.data instanceof WeatherConfig)) {
                    otherWc = (WeatherConfig) wi.data;
                    if (wc.equals(otherWc))
                        return new GroupPosition(groupIndex, widgetIndex);
                }

                widgetIndex++;
            }
        }

        // No dice
        return null;
    }

    /**
     * Matches on the exact action string; with the groups as loadConfig leaves them,
     * Settings.ACTION_BLUETOOTH_SETTINGS is found with group index 4.
     */
    public GroupPosition findSettingGroupPosition(String action) {
        // Just iterate through to find the settings group, then find that
        String groupName = c.getString(R.string.settings_group);
        WidgetGroup wg = null;
        int groupIndex = 0;
        int giTemp = 0;

        for (WidgetGroup wgTemp : widgetGroups) {
            // Is this it?
            if (wgTemp.name.equals(groupName)) {
                wg = wgTemp;
                groupIndex = giTemp;
            }

            giTemp++;
        }

        // Now iterate through that group...
        if (wg != null) {
            SettingsConfig sc;
            int widgetIndex = 0;
            for (WidgetInfo wi : wg.widgets) {
                // Is the widget info holding any data, and if so, is it the
                // SettingsConfig?
                if ((wi.data instanceof SettingsConfig)) {
                    sc = (SettingsConfig) wi.data;
                    if (sc.action.equals(action))
                        return new GroupPosition(groupIndex, widgetIndex);

                }

                widgetIndex++;
            }
        }

        // No dice
        return null;
    }

    /**
     * Only the entries' ActivityInfo.name is compared with className.
     */
    public GroupPosition findAppGroupPosition(String activityPackage, String className) {
        // Just iterate through to find the app group, then find that
        String groupName = c.getString(R.string.apps_group);
        WidgetGroup wg = null;
        int groupIndex = 0;
        int giTemp = 0;

        for (WidgetGroup wgTemp : widgetGroups) {
            // Is this it?
            if (wgTemp.name.equals(groupName)) {
                wg = wgTemp;
                groupIndex = giTemp;
            }

            giTemp++;
        }

        // Now iterate through that group...
        if (wg != null) {
            int widgetIndex = 0;
            for (WidgetInfo wi : wg.widgets) {
                // Is the widget info holding any data, and if so, is it the
                // ActivityInfo?
                if ((wi.data instanceof ActivityInfo)) {
                    ActivityInfo ai = (ActivityInfo) wi.data;
                    if (ai.name.equals(className))
                        return new GroupPosition(groupIndex, widgetIndex);
                }

                widgetIndex++;
            }
        }

        // No dice
        return null;
    }

    /**
     * When no group has that name, remove(null) finds nothing and the list is unchanged. The
     * removed group's entries stay in allWidgets.
     */
    public void removeGroup(String groupToRemove) {
        WidgetGroup wg = findWidgetGroup(groupToRemove);
        widgetGroups.remove(wg);
    }

    /**
     * Returns 0 both for a match in the first group and for no match at all, so callers cannot
     * tell the two apart.
     */
    public int findWidgetGroupIndex(String groupName) {
        int numGroups = widgetGroups.size();

        for (int i = 0; i < numGroups; i++) {
            WidgetGroup wg = widgetGroups.get(i);
            if (wg.name.equals(groupName))
                return i;
        }

        return 0;
    }
}
