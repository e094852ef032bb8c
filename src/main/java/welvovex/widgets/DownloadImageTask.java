/*
 * Downloads one bitmap off the main thread and reports the result to a listener. doInBackground
 * fetches only the first URL through Utils.DownloadImage. AsyncTask then calls imageComplete on
 * the UI thread, or onCancelled instead if the task was cancelled.
 */
package welvovex.widgets;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

    /**
     * Callbacks run on the UI thread; only one of the two fires for a task.
     */
    public interface ImageDownloadListener
    {
        void imageComplete(Bitmap bitmap);
        public void onCancelled();

    }

    private ImageDownloadListener listener;

    public DownloadImageTask(ImageDownloadListener listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.imageComplete(bitmap);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.onCancelled();
    }

    protected Bitmap doInBackground(String... url) {
        Bitmap bitmap = Utils.DownloadImage(url[0]);
        return bitmap;
    }
}
