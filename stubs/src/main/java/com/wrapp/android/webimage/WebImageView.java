/*
 * Stand-in for Wrapp's web image library, which no package registry serves: an ImageView that
 * fetches its picture from a URL on a background thread and shows it on the UI thread, unless
 * another URL was asked for meanwhile. Pictures asked for with cacheInMemory are kept.
 */
package com.wrapp.android.webimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebImageView extends ImageView {

	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private volatile URL current;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(URL url) {
		setImageUrl(url, false);
	}

	/**
	 * Pictures are never written to disk here and are only kept in memory when cacheInMemory is
	 * set, so every other request downloads again, whereas the library caches them both in memory
	 * and on disk.
	 */
	public void setImageUrl(final URL url, final boolean cacheInMemory) {
		current = url;
		synchronized (memoryCache) {
			Bitmap cached = memoryCache.get(url.toString());
			if (cached != null) {
				setImageBitmap(cached);
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null && cacheInMemory) {
					synchronized (memoryCache) {
						memoryCache.put(url.toString(), bitmap);
					}
				}
				post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(current))
							setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private static Bitmap load(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("WebImageView", "Could not load " + url, e);
			return null;
		}
	}
}
