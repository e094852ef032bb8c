/*
 * Wraps a weather type number, where values 0 to 4 are daily slots and 5 to 9 are hourly slots.
 * Equality is by type, and there are checks for the daily range.
 */
package welvovex.widgets;

public class WeatherConfig {
	public int type;
	public static final int DAYWEATHER0 = 0;
	public static final int DAYWEATHER1 = 1;
	public static final int DAYWEATHER2 = 2;
	public static final int DAYWEATHER3 = 3;
	public static final int DAYWEATHER4 = 4;
	public static final int HOURWEATHER0 = 5;
	public static final int HOURWEATHER1 = 6;
	public static final int HOURWEATHER2 = 7;
	public static final int HOURWEATHER3 = 8;
	public static final int HOURWEATHER4 = 9;

	public WeatherConfig(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object other) {
		boolean sameSame = false;

		if (other != null) {
			if (other == this) {
				sameSame = true;
			}
			else if (other.getClass() == this.getClass()) {
				WeatherConfig wc = (WeatherConfig) other;
				if (type == wc.type)
					sameSame = true;

			}
		}
		return sameSame;
	}
	
	public static boolean is5DayWeather(int type) {
		// Any value below 5 counts as daily, including negatives; the instance method applies the
		// same test to its own type.
		if (type < HOURWEATHER0) {
			return true;
		}
		return false;
	}

	public boolean is5dayWeather() {
		if (type < HOURWEATHER0) {
			return true;
		}
		return false;
	}
}
