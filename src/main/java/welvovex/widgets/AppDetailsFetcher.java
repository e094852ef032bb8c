/*
 * Lists launcher activities on a background thread and hands them to a listener on the UI thread.
 * doInBackground asks the package manager for activities matching ACTION_MAIN with
 * CATEGORY_LAUNCHER, wraps each label and ActivityInfo in an AppInfo, and sorts the list.
 * onPostExecute delivers the list with fullLoad set to true and then drops the task's references.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppDetailsFetcher extends AsyncTask<Void,Integer,List<AppInfo>>
{
	private Context context;
	private DetailsFetchedListener dfl;

	public AppDetailsFetcher(Context context, DetailsFetchedListener dfl)
	{
		this.context = context;
		this.dfl = dfl;
	}

	@Override
	protected List<AppInfo> doInBackground(Void... blah)
	{
		PackageManager pkgManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pkgManager.queryIntentActivities( mainIntent, 0);
		
		List<AppInfo> result = new ArrayList<AppInfo>();

		for( ResolveInfo r : pkgAppsList)
		{
			AppInfo ai = new AppInfo();
			ai.name = r.loadLabel(pkgManager).toString();
			ai.activityInfo = r.activityInfo;
			
			result.add(ai);
		}

		// The sort ignores case, so "camera" comes before "Clock".
		Collections.sort(result, new AppInfoComp());

		return result;
	}

	public class AppInfoComp implements Comparator<AppInfo>
	{
		@Override
		public int compare(AppInfo o1, AppInfo o2)
		{
			return o1.name.compareToIgnoreCase(o2.name);
		}
	}

	@Override
	protected void onPostExecute(List<AppInfo> result)
	{
		dfl.detailsFetched(result, true);
		
		// Drops the context and listener once the list has been delivered, so the finished task
		// keeps no reference to either.
		context = null;
		dfl = null;
	}
}
