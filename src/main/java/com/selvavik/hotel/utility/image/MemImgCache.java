/*
 * Holds bitmaps in memory by URL in a weak-keyed map. Only the Bitmap put stores anything; the
 * stream and byte-array puts, the sized get, and the data and path lookups do nothing or return
 * null.
 */
package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.WeakHashMap;

public class MemImgCache implements ImageCache {
	/**
	 * WeakHashMap lets an entry vanish once its URL string is no longer strongly reachable
	 * elsewhere, so isCached can turn false without delete.
	 */
	WeakHashMap<String, Bitmap> data = new WeakHashMap<String, Bitmap>();

	@Override
	public boolean isCached(String url) {
		return data.containsKey(url);
	}

	@Override
	public void put(String url, InputStream str) {
	}

	@Override
	public void put(String url, byte[] data) {
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		data.put(url, bitmap);
	}

	@Override
	public Bitmap get(String url) {
		return data.get(url);
	}

	@Override
	public void delete(String url) {
		data.remove(url);
	}

	@Override
	public Bitmap get(String url, int width, int height) {
		return null;
	}

	@Override
	public byte[] getData(String url) {
		return null;
	}

	@Override
	public String getAbsPath(String url) {
		return null;
	}

	@Override
	public String getRootDir() {
		return null;
	}
}
