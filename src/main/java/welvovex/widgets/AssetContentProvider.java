/*
 * Serves the read side only: openAssetFile maps the URI path onto the APK's assets and returns a
 * descriptor, getType returns null, query yields null and every write method throws. The provider
 * holds no state, so onCreate has nothing to prepare.
 */
package welvovex.widgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets read-only as content://<authority>/<asset path>, so that the home
 * screen can show the widgets' images (for example .../widgets/wifi_on.png).
 */
public class AssetContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// getPath() starts with '/', which asset paths must not, so "/widgets/wifi_on.png" becomes
		// "widgets/wifi_on.png". mode is not checked.
		String path = uri.getPath().substring(1);
		try {
			return getContext().getAssets().openFd(path);
		} catch (IOException e) {
			// Any IOException from openFd, including a missing asset, is rethrown as the
			// FileNotFoundException that openAssetFile declares, carrying the asset path.
			throw new FileNotFoundException(path);
		}
	}

	/**
	 * No type is given, so that ImageView reads the image as a stream.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
