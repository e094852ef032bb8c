/*
 * Reuses MightyToggleActivity and reports lite mode only while Utils.isAwesomeWidgetsFullInstalled
 * returns false for this context.
 */
package welvovex.widgetslite;

import welvovex.widgets.MightyToggleActivity;
import welvovex.widgets.Utils;

public class AwesomeWidgetsBarActivityLite extends MightyToggleActivity {
    
    @Override 
    public boolean isLite() {
        return !Utils.isAwesomeWidgetsFullInstalled(this);
    }
}
