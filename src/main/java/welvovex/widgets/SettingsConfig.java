/*
 * Pairs a settings action with a graphic type, so that two configs are equal exactly when both
 * strings match.
 */
package welvovex.widgets;

class SettingsConfig {

	public String action;
	String graphicType;

	public SettingsConfig(String settingsAction, String graphicType) {
		this.action = settingsAction;
		this.graphicType = graphicType;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Uses an exact class match, so a subclass is never equal to a plain SettingsConfig.
		if (obj.getClass() != getClass()) {
			return false;
		}

		SettingsConfig sc = (SettingsConfig) obj;

		return (this.action.equals(sc.action) && this.graphicType.equals(sc.graphicType));
	}
}
