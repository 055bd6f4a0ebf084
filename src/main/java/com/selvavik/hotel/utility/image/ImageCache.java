/*
 * Declares the url-keyed image store used by ImageManager. Images go in as a stream, raw bytes or
 * a Bitmap, and come out as bytes, a Bitmap or a size-limited Bitmap; each url also maps to a file
 * path under getRootDir.
 */
package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Images kept by url.
 */
public interface ImageCache {

	boolean isCached(String url);

	void put(String url, InputStream str);

	void put(String url, byte[] data);

	void put(String url, Bitmap bitmap);

	Bitmap get(String url);

	void delete(String url);

	/** Decoded no larger than needed for the given size. */
	Bitmap get(String url, int width, int height);

	/** The stored bytes, or null. */
	byte[] getData(String url);

	/** Path of the file an image is (or would be) kept in. */
	String getAbsPath(String url);

	String getRootDir();
}
