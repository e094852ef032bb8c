/*
 * Downloads one bitmap off the main thread from the first given URL. When the download finishes,
 * it puts the bitmap into the ImageView given at construction, on the UI thread.
 */
package welvovex.widgets;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

class DownloadImageViewTask extends AsyncTask<String, Integer, Bitmap> {

    private ImageView imageView;

    public DownloadImageViewTask(ImageView imageView)
    {
        super();
        this.imageView = imageView;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    protected Bitmap doInBackground(String... url) {
        Bitmap bitmap = Utils.DownloadImage(url[0]);
        return bitmap;
    }
}
