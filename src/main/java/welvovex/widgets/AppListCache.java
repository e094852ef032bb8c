package welvovex.widgets;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app list in memory and mirrors it to applist.txt, so a later start can skip the
 * package query.
 */
class AppListCache implements DetailsFetchedListener
{
	private AppDetailsFetcher adf;
	private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	private Context context;
	private DetailsFetchedListener dfl;
	private boolean gettingList = false;
	

	AppListCache(Context context, DetailsFetchedListener dfl)
	{
		this.context = context;
		this.dfl = dfl;
		
		// Load up the last full list
		loadAppList();
	}

	@SuppressWarnings("deprecation")
	private void loadAppList()
	{
		BufferedReader in = null;
		try
		{
			// Each record is four lines: label, activity name, package name, icon resource id. A
			// missing, unreadable or cut-short file leaves the list empty, so the next getAppList
			// starts a fetch.
			FileInputStream fis = context.openFileInput("applist.txt");
			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);
	        while (true)
	        {
	            String thisLine = in.readLine();
	            if (thisLine==null) break;
	            
	            AppInfo ai = new AppInfo();
	            ai.name = thisLine;
	            // Only name, packageName and icon are restored. Other ActivityInfo fields keep
	            // their defaults.
	            ai.activityInfo = new ActivityInfo();
	            ai.activityInfo.name = in.readLine();
	            ai.activityInfo.packageName = in.readLine();
	            ai.activityInfo.icon = Integer.parseInt(in.readLine());
	            appList.add(ai);
	        }
		}
		catch(IOException | NumberFormatException e)
		{
			appList.clear();
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch(IOException ioe)
			{
				// nothing to do here
			}
		}
	}

	@Override
	public void detailsFetched(List<AppInfo> result, boolean fullLoad)
	{
		// Cleared before anything else so refreshAppList can start a new fetch once this one has
		// delivered.
		gettingList = false;
		// The listener hears about the list before it is stored or written to disk.
		dfl.detailsFetched(result, fullLoad);
		appList = (ArrayList<AppInfo>) result;

		// cache file
		try
		{
			FileOutputStream fos = context.openFileOutput("applist.txt", Context.MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);
			for(AppInfo ai : appList)
			{
				// Newlines in labels become spaces so each record stays exactly four lines when
				// read back.
				out.println(ai.name.replaceAll("\n", " "));
				out.println(ai.activityInfo.name);
				out.println(ai.activityInfo.packageName);
				// An icon of 0 means the activity has no icon of its own, so the application icon
				// is stored instead.
				if( ai.activityInfo.icon == 0 )
				{
					out.println(ai.activityInfo.applicationInfo.icon);
				}
				else
				{
					out.println( ai.activityInfo.icon);
				}
			}
			out.close();
		}
		catch (FileNotFoundException fnfe)
		{
			// Nothing to do here
		}
		catch(IOException e)
		{
			// Nothing to do here
		}
	}
	

	/**
	 * Returns true only when a background fetch was started. A non-empty cached list is delivered
	 * at once with fullLoad false.
	 */
	public boolean getAppList()
	{
		boolean listStarted = false;
		if( appList.size() > 0 )
		{
			// Full list already loaded, shortcut and pass it back
			dfl.detailsFetched(appList, false);
		}
		else
		{
			// No appList, so load one up
			gettingList = true;
			listStarted = true;
			adf = new AppDetailsFetcher(context, this);
			adf.execute();
		}
		return listStarted;
	}

	public void refreshAppList()
	{
		// Does nothing while a fetch is already running, so repeated refreshes do not start
		// parallel tasks.
		if( !gettingList )
		{
			appList.clear();
			gettingList = true;
			adf = new AppDetailsFetcher(context, this);
			adf.execute();
		}
	}


}
