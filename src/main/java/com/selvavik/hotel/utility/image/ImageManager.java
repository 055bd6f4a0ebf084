/*
 * Runs each asyncLoadImg request on a three-thread pool. A request reads the file cache, otherwise
 * loads the url from disk or over HTTP, stores a fresh download in the cache, and then posts the
 * result to the main thread through mainHandler. getImgFromFile is a synchronous path that only
 * reads the file cache; it decodes to a requested size and keeps the Bitmap in an in-memory cache.
 */
package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by url on background threads, through a file cache, and hands the bytes to a
 * callback on the main thread. A url may also be a local path ("/..." or "file://...").
 */
public class ImageManager {

	private static final String TAG = "ImageManager";
	private static final int THREADS = 3;
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Gets the image bytes once loading ends, on the main thread; data is null when the image
	 * could not be had.
	 */
	public interface Callback {
		void onLoad(String url, byte[] data);
	}

	private final ImageCache fileCache;
	/** Decoded images from getImgFromFile, keyed by url and size. */
	private final MemImgCache memCache = new MemImgCache();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Daemon threads do not keep the process alive. At most three loads run at once and the rest
	 * wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	public ImageManager(ImageCache fileCache) {
		this.fileCache = fileCache;
	}

	public void asyncLoadImg(String url, Callback callback) {
		asyncLoadImg(url, true, callback);
	}

	/**
	 * @param useFileCache read the file cache first and keep a downloaded image in it
	 */
	public void asyncLoadImg(final String url, final boolean useFileCache, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				if (useFileCache) {
					data = fileCache.getData(url);
				}
				// Also taken when the cache read gave null, so a missing or unreadable cache file
				// leads to a fresh load.
				if (data == null) {
					try {
						data = load(url);
						if (data != null && useFileCache) {
							fileCache.put(url, data);
						}
					} catch (Exception e) {
						Debug.error(TAG, "load " + url + " failed: " + e);
						data = null;
					}
				}
				final byte[] result = data;
				// Posting keeps callbacks on the main thread, where views may be touched. With a
				// null callback the load only fills the cache.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onLoad(url, result);
						}
					}
				});
			}
		});
	}

	/**
	 * @return the cached image decoded for the given size, or null when it is not in the file cache
	 */
	public Bitmap getImgFromFile(String url, int width, int height) {
		// The size is part of the key, so one url decoded at 200x100 and at 400x200 gives two
		// entries, such as "u#200x100".
		String key = url + "#" + width + "x" + height;
		Bitmap bm = memCache.get(key);
		// Nothing is kept when the file cache has no image, so a call made after a later download
		// still finds it.
		if (bm == null) {
			bm = fileCache.get(url, width, height);
			if (bm != null) {
				memCache.put(key, bm);
			}
		}
		return bm;
	}

	private static byte[] load(String url) throws IOException {
		if (url.startsWith("file://")) {
			return Util.inputStreamToBytes(new FileInputStream(new File(url.substring("file://".length()))));
		}
		if (url.startsWith("/")) {
			return Util.inputStreamToBytes(new FileInputStream(new File(url)));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Any status other than 200 counts as no image; redirects are followed above.
			if (code != HttpURLConnection.HTTP_OK) {
				Debug.error(TAG, "load " + url + " answered " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = Util.inputStreamToBytes(in);
			// An empty body also counts as no image, so it is never cached.
			return data.length > 0 ? data : null;
		} finally {
			conn.disconnect();
		}
	}
}
