/*
 * Reuses ListWidgetsActivity and returns AwesomeWidgetsBarActivityLite from getEditWidgetActivity.
 */
package welvovex.widgetslite;

import welvovex.widgets.ListWidgetsActivity;

public class ListWidgetsLite extends ListWidgetsActivity {
    @Override
    protected Class<?> getEditWidgetActivity() {
        return AwesomeWidgetsBarActivityLite.class;
    }
}
