/*
 * Converts between Skin's integer toggle types and states and their upper-case names, in both
 * directions. It also lists the state names each toggle type supports. Unknown ints give null, and
 * unknown type names give -1. getStateListFromType goes through getToggleTypeFromString, so it
 * takes a type name, not a number.
 */
package welvovex.widgets;

import java.util.ArrayList;

public class SkinUtils {

    /**
     * For example, Skin.VIBRATE gives "VIBRATE", and any value without a case gives null. The Skin
     * state constants must be distinct compile-time constants for this switch to compile.
     */
    public static String iconStateToString(int state) {
        String stateName;
        switch (state) {
        case Skin.OFF:
            stateName = "OFF";
            break;
        case Skin.ON:
            stateName = "ON";
            break;
        case Skin.AUTO:
            stateName = "AUTO";
            break;
        case Skin.LOW:
            stateName = "LOW";
            break;
        case Skin.MED:
            stateName = "MED";
            break;
        case Skin.HIGH:
            stateName = "HIGH";
            break;
        case Skin.VIBRATE:
            stateName = "VIBRATE";
            break;
        case Skin.EMPTY:
            stateName = "EMPTY";
            break;
        default:
            stateName = null;
        }
        return stateName;
    }

    public static String iconTypeToString(int toggleType) {
        String toggleName;
        switch (toggleType) {
        case Skin.BLUETOOTH:
            toggleName = "BLUETOOTH";
            break;
        case Skin.FLIGHT:
            toggleName = "FLIGHT";
            break;
        case Skin.WIFI:
            toggleName = "WIFI";
            break;
        case Skin.GPS:
            toggleName = "GPS";
            break;
        case Skin.LOCK:
            toggleName = "LOCK";
            break;
        case Skin.BRIGHTNESS:
            toggleName = "BRIGHTNESS";
            break;
        case Skin.SMS:
            toggleName = "SMS";
            break;
        case Skin.EMAIL:
            toggleName = "EMAIL";
            break;
        case Skin.SOUND:
            toggleName = "SOUND";
            break;
        case Skin.ROTATE:
            toggleName = "ROTATE";
            break;
        case Skin.TORCH:
            toggleName = "TORCH";
            break;
        case Skin.SYNC:
            toggleName = "SYNC";
            break;
        case Skin.FORCELOCK:
            toggleName = "FORCELOCK";
            break;
        case Skin.APPSHORTCUT:
            toggleName = "APPSHORTCUT";
            break;
        case Skin.SETTINGSSHORTCUT:
            toggleName = "SETTINGSSHORTCUT";
            break;
        case Skin.BATTERY:
            toggleName = "BATTERY";
            break;
        case Skin.HOTSPOT:
            toggleName = "HOTSPOT";
            break;
        case Skin.SPACER:
            toggleName = "SPACER";
            break;
        case Skin.NUMBERS:
            toggleName = "NUMBERS";
            break;
        case Skin.WEATHER:
            toggleName = "WEATHER";
            break;
        default:
            toggleName = null;
        }
        return toggleName;
    }

    /**
     * Known names map to their constants. Any other text is parsed as a number, so "3" gives 3
     * even if no constant has that value. null or "foo" gives -1, and so does the text "-1".
     */
    public static int getToggleStateFromString(String state) {
        int i;
        if ("ON".equals(state)) {
            i = Skin.ON;
        } else if ("OFF".equals(state)) {
            i = Skin.OFF;
        } else if ("AUTO".equals(state)) {
            i = Skin.AUTO;
        } else if ("LOW".equals(state)) {
            i = Skin.LOW;
        } else if ("MED".equals(state)) {
            i = Skin.MED;
        } else if ("HIGH".equals(state)) {
            i = Skin.HIGH;
        } else if ("VIBRATE".equals(state)) {
            i = Skin.VIBRATE;
        } else if ("EMPTY".equals(state)) {
            i = Skin.EMPTY;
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
     * Checks each name in turn for an exact, case-sensitive match. "wifi", null and numeric text
     * all give -1, because numbers are not parsed here as they are for states.
     */
    public static int getToggleTypeFromString(String toggleType) {
        return "BLUETOOTH".equals(toggleType) ? Skin.BLUETOOTH : "WIFI".equals(toggleType) ? Skin.WIFI : "LOCK".equals(toggleType) ? Skin.LOCK : "FLIGHT".equals(toggleType) ? Skin.FLIGHT
                : "BRIGHTNESS".equals(toggleType) ? Skin.BRIGHTNESS : "SOUND".equals(toggleType) ? Skin.SOUND : "BATTERY".equals(toggleType) ? Skin.BATTERY : "SMS".equals(toggleType) ? Skin.SMS
                        : "EMAIL".equals(toggleType) ? Skin.EMAIL : "ROTATE".equals(toggleType) ? Skin.ROTATE : "TORCH".equals(toggleType) ? Skin.TORCH : "SYNC".equals(toggleType) ? Skin.SYNC
                                : "FORCELOCK".equals(toggleType) ? Skin.FORCELOCK : "GPS".equals(toggleType) ? Skin.GPS : "APPSHORTCUT".equals(toggleType) ? Skin.APPSHORTCUT
                                        : "SETTINGSSHORTCUT".equals(toggleType) ? Skin.SETTINGSSHORTCUT : "HOTSPOT".equals(toggleType) ? Skin.HOTSPOT : "SPACER".equals(toggleType) ? Skin.SPACER
                                                : "NUMBERS".equals(toggleType) ? Skin.NUMBERS : "WEATHER".equals(toggleType) ? Skin.WEATHER : -1;
    }

    public static ArrayList<String> getStateListFromType(String type) {
        int toggleType = getToggleTypeFromString(type);
        ArrayList<String> result = new ArrayList<String>();
        // Types without a case, such as APPSHORTCUT, SPACER, NUMBERS, WEATHER or an unknown name
        // (-1), get an empty list.
        switch (toggleType) {
        case Skin.WIFI:
        case Skin.FLIGHT:
        case Skin.BLUETOOTH:
        case Skin.HOTSPOT:
        case Skin.TORCH:
        case Skin.GPS:
        case Skin.LOCK:
        case Skin.SYNC:
        case Skin.ROTATE:
            result.add("ON");
            result.add("OFF");
            break;

        case Skin.BRIGHTNESS:
            result.add("AUTO");
            result.add("LOW");
            result.add("MED");
            result.add("HIGH");
            break;
        case Skin.BATTERY:
            // Battery states list OFF first, then EMPTY, then the three levels.
            result.add("OFF");
            result.add("EMPTY");
            result.add("LOW");
            result.add("MED");
            result.add("HIGH");
            break;
        case Skin.SMS:
        case Skin.EMAIL:
        case Skin.FORCELOCK:
        case Skin.SETTINGSSHORTCUT:
            // These types have the single state ON.
            result.add("ON");
            break;
        case Skin.SOUND:
            result.add("ON");
            result.add("OFF");
            result.add("VIBRATE");
            break;
        }
        return result;
    }
}
