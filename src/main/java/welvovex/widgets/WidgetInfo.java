/*
 * Holds one entry of a widget list: a display name, a type string, an enabled flag and a
 * type-specific data object (ActivityInfo, SettingsConfig, WeatherConfig or null). equals decides
 * sameness from the type and data only, and toString returns the name that list views display.
 */
package welvovex.widgets;

import android.content.pm.ActivityInfo;

public class WidgetInfo {
	String type;
	public String name;
	public boolean enabled;
	
	public Object data; 

	WidgetInfo(String name, String type, 
			boolean enabled, Object data) {
		this.name = name;
		this.type = type;
		this.data = data;
		this.enabled = enabled;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else if (other.getClass() != getClass()) {
			return false;
		}

		WidgetInfo ow = (WidgetInfo)other;
		
		// Entries match only when both carry data of the same class, or neither carries any
		boolean class1Check = data == null ? ow.data == null : ow.data != null && ow.data.getClass() == data.getClass();
		if (!class1Check) {
			return false;
		}
		// Neither name nor enabled plays any part in equality.
		boolean isEqual = type.equals(ow.type);
		if (!isEqual) {
			return false;
		}
		
		if (data instanceof SettingsConfig) {
			isEqual = isEqual && data.equals(ow.data);
			return isEqual;
		}

		if (data instanceof ActivityInfo) {
			ActivityInfo thisai = (ActivityInfo)data;
			ActivityInfo otherai = (ActivityInfo)ow.data;
			
			// App shortcuts match on activity class name and package; the icon id is ignored.
			isEqual = isEqual && thisai.name.equals(otherai.name) && thisai.packageName.equals(otherai.packageName);
			return isEqual;
		}

		if (data instanceof WeatherConfig) {
			WeatherConfig thisWc = (WeatherConfig)data;
			WeatherConfig otherWc = (WeatherConfig)ow.data;
			isEqual = isEqual && thisWc.type == otherWc.type;
			return isEqual;
		}
		
		// Data of any other class, or null on both sides, matches on type alone.
		return isEqual;
	}
    @Override
    public String toString() {
        return name;
    }

}
