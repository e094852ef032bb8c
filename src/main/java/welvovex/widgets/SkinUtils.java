package welvovex.widgets;

import java.util.ArrayList;

/**
 * Converts toggle type and state codes to and from names. The number and name pairs must match
 * across all these methods.
 */
public class SkinUtils {

    /**
     * Code 2 and any other unlisted code give null.
     */
    public static String iconStateToString(int state) {
        String stateName;
        switch (state) {
        case 0:
            stateName = "OFF";
            break;
        case 1:
            stateName = "ON";
            break;
        case 3:
            stateName = "AUTO";
            break;
        case 4:
            stateName = "LOW";
            break;
        case 5:
            stateName = "MED";
            break;
        case 6:
            stateName = "HIGH";
            break;
        case 7:
            stateName = "VIBRATE";
            break;
        case 8:
            stateName = "EMPTY";
            break;
        default:
            stateName = null;
        }
        return stateName;
    }

    /**
     * NUMBERS uses 180, not the next free number. Unknown codes give null.
     */
    public static String iconTypeToString(int toggleType) {
        String toggleName;
        switch (toggleType) {
        case 3:
            toggleName = "BLUETOOTH";
            break;
        case 2:
            toggleName = "FLIGHT";
            break;
        case 1:
            toggleName = "WIFI";
            break;
        case 12:
            toggleName = "GPS";
            break;
        case 4:
            toggleName = "LOCK";
            break;
        case 5:
            toggleName = "BRIGHTNESS";
            break;
        case 6:
            toggleName = "SMS";
            break;
        case 7:
            toggleName = "EMAIL";
            break;
        case 0:
            toggleName = "SOUND";
            break;
        case 8:
            toggleName = "ROTATE";
            break;
        case 9:
            toggleName = "TORCH";
            break;
        case 10:
            toggleName = "SYNC";
            break;
        case 11:
            toggleName = "FORCELOCK";
            break;
        case 15:
            toggleName = "APPSHORTCUT";
            break;
        case 16:
            toggleName = "SETTINGSSHORTCUT";
            break;
        case 13:
            toggleName = "BATTERY";
            break;
        case 14:
            toggleName = "HOTSPOT";
            break;
        case 17:
            toggleName = "SPACER";
            break;
        case 180:
            toggleName = "NUMBERS";
            break;
        case 18:
            toggleName = "WEATHER";
            break;
        default:
            toggleName = null;
        }
        return toggleName;
    }

    /**
     * Unlisted text is parsed as a decimal code, e.g. "2" gives 2, so codes without a name still
     * round-trip. Null or non-numeric text gives -1.
     */
    public static int getToggleStateFromString(String state) {
        int i;
        if ("ON".equals(state)) {
            i = 1;
        } else if ("OFF".equals(state)) {
            i = 0;
        } else if ("AUTO".equals(state)) {
            i = 3;
        } else if ("LOW".equals(state)) {
            i = 4;
        } else if ("MED".equals(state)) {
            i = 5;
        } else if ("HIGH".equals(state)) {
            i = 6;
        } else if ("VIBRATE".equals(state)) {
            i = 7;
        } else if ("EMPTY".equals(state)) {
            i = 8;
        } else {
            try {
                i = Integer.parseInt(state);
            } catch (NumberFormatException e) {
                i = -1;
            }
        }
        return i;
    }

    /**
     * Case-sensitive exact match. Null or unknown names give -1.
     */
    public static int getToggleTypeFromString(String toggleType) {
        return "BLUETOOTH".equals(toggleType) ? 3 : "WIFI".equals(toggleType) ? 1 : "LOCK".equals(toggleType) ? 4 : "FLIGHT".equals(toggleType) ? 2
                : "BRIGHTNESS".equals(toggleType) ? 5 : "SOUND".equals(toggleType) ? 0 : "BATTERY".equals(toggleType) ? 13 : "SMS".equals(toggleType) ? 6
                        : "EMAIL".equals(toggleType) ? 7 : "ROTATE".equals(toggleType) ? 8 : "TORCH".equals(toggleType) ? 9 : "SYNC".equals(toggleType) ? 10
                                : "FORCELOCK".equals(toggleType) ? 11 : "GPS".equals(toggleType) ? 12 : "APPSHORTCUT".equals(toggleType) ? 15
                                        : "SETTINGSSHORTCUT".equals(toggleType) ? 16 : "HOTSPOT".equals(toggleType) ? 14 : "SPACER".equals(toggleType) ? 17
                                                : "NUMBERS".equals(toggleType) ? 180 : "WEATHER".equals(toggleType) ? 18 : -1;
    }

    /**
     * The list order is the order in which the states are offered. APPSHORTCUT, SPACER, NUMBERS,
     * WEATHER and unknown types give an empty list.
     */
    public static ArrayList<String> getStateListFromType(String type) {
        int toggleType = getToggleTypeFromString(type);
        ArrayList<String> result = new ArrayList<String>();
        switch (toggleType) {
        case 1:
        case 2:
        case 3:
        case 14:
        case 9:
        case 12:
        case 4:
        case 10:
        case 8:
            result.add("ON");
            result.add("OFF");
            break;

        case 5:
            result.add("AUTO");
            result.add("LOW");
            result.add("MED");
            result.add("HIGH");
            break;
        case 13:
            result.add("OFF");
            result.add("EMPTY");
            result.add("LOW");
            result.add("MED");
            result.add("HIGH");
            break;
        case 6:
        case 7:
        case 11:
        case 16:
            result.add("ON");
            break;
        case 0:
            result.add("ON");
            result.add("OFF");
            result.add("VIBRATE");
            break;
        }
        return result;
    }
}
