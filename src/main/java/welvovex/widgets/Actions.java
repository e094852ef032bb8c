/*
 * Groups string constants, each a dotted name under the package prefix, that other classes in the
 * package can share as action identifiers instead of repeating the literals.
 */
package welvovex.widgets;

// Different static actions used by various classes in various states
class Actions
{
	/**
	 * These first constants are package-private, so only code in welvovex.widgets can refer to
	 * them; the ones declared public further down are also visible outside the package.
	 */
	final static String WIFI_ACTION = "welvovex.widgets.WIFI_ACTION";
	/**
	 * The value ends in BLU_ACTION, not BLUETOOTH_ACTION, so any matching must go through this
	 * constant rather than a string built from the field name.
	 */
	final static String BLUETOOTH_ACTION = "welvovex.widgets.BLU_ACTION";
	final static String FORCE_LOCK_ACTION = "welvovex.widgets.FORCE_LOCK_ACTION";
	final static String LOCK_ACTION = "welvovex.widgets.LOCK_ACTION";

	final static String GPS_ACTION = "welvovex.widgets.GPS_ACTION";
	
	final static String AUTO_SYNC = "welvovex.widgets.AUTO_SYNC";
	final static String BRIGHTNESS_ACTION = "welvovex.widgets.BRIGHTNESS_ACTION";
	final static String SOUND_ACTION = "welvovex.widgets.SOUND_ACTION";
	final static String AIR_ACTION = "welvovex.widgets.AIR_ACTION";
	final static String AUTO_ROTATION = "welvovex.widgets.AUTO_ROTATION";
	final static String SMS_ACTION = "welvovex.widgets.SMS_ACTION";
	final static String EMAIL_ACTION = "welvovex.widgets.EMAIL_ACTION";
	final static String BATTERYCLICK_ACTION = "welvovex.widgets.BATTERYCLICK_ACTION";

	final static String HOTSPOT_ACTION = "welvovex.widgets.HOTSPOT_ACTION";
	final static String SETTINGS_ACTION = "welvovex.widgets.SETTINGS_ACTION";
	

	public static final String TORCH = "welvovex.widgets.TORCH";

	public static final String WEATHER_ACTION = "welvovex.widgets.WEATHER_ACTION";
	
	/**
	 * The value carries an _ACTION suffix that the field name lacks.
	 */
	public static final String WEATHER_TYPE_TOGGLE = "welvovex.widgets.WEATHER_TYPE_TOGGLE_ACTION";

	public static final String PRESS_SPACER = "welvovex.widgets.PRESS_SPACER";

}
