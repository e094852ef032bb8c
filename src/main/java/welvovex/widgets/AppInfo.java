/*
 * Pairs an app's display label with its launcher activity's details.
 */
package welvovex.widgets;

import android.content.pm.ActivityInfo;

public class AppInfo
{
	public String name;
	public ActivityInfo  activityInfo;
}
