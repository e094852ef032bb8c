/*
 * Runs in the background to start an image download task for the sample picture of a queued
 * SkinDownload. Sample pictures are fetched from Constants.BASE_SKIN_URL plus the skin's
 * picLocation. Progress values are passed to a SkinDownloadUpdateListener on the UI thread.
 */
package welvovex.widgets;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

class SamplePicDownloader extends AsyncTask<Void, SkinListItem, Void>  {
	private ArrayList<SkinDownload> inputList;
	private SkinDownloadUpdateListener listener;
	private int page;
	/**
	 * Position in inputList of the next skin to fetch; doInBackground resets it to zero.
	 */
	int listIndex = 0;
	
	SamplePicDownloader(ArrayList<SkinDownload> skinsList, SkinDownloadUpdateListener listener, int page) {
		this.inputList = skinsList;
		this.listener = listener;
		this.page = page;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		listIndex = 0;
		downloadNextInQueue();
		
		return null;
	}

	@Override
	protected void onProgressUpdate(SkinListItem... values) {
		// Passes only the first value on, or null when no array was given.
		if (values != null) {
			listener.skinDownloadUpdated(values[0]);
		} else {
			listener.skinDownloadUpdated(null);
		}
	}

	public void downloadNextInQueue() {
		// Stops when the list runs out or the task has been cancelled, so an empty list starts no
		// download at all.
		if (listIndex < inputList.size() && !isCancelled()) {
			final SkinDownload next = inputList.get(listIndex);

			DownloadImageTask task = new DownloadImageTask(new DownloadImageTask.ImageDownloadListener() {
				@Override
				public void imageComplete(Bitmap bm) {
				}

				@Override
				public void onCancelled() {
				}
			});
			task.execute(Constants.BASE_SKIN_URL + next.picLocation);
		}
	}

	public interface SkinDownloadUpdateListener {

		/**
		 * Called with the skin list item that has been updated, or null.
		 */
		public void skinDownloadUpdated(SkinListItem sli);

	}
}
