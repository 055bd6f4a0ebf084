/*
 * Stores image bytes as files under rootDir, named by the MD5 of the url, so each url maps to one
 * fixed file path. All put variants end in put(url, byte[]), which writes through a temp file and
 * renames it; Bitmaps are first compressed to PNG. Reads either decode the file directly or, for a
 * target size, go through getData and ImageUtil.decodeByte.
 */
package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.MD5;
import com.selvavik.hotel.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps images as files in one folder, each named by the MD5 of its url. Write and read errors
 * are logged and leave the cache as it was.
 */
public class FileImgCache implements ImageCache {

	private final String rootDir;

	/**
	 * Uses "images" in the app's external cache dir, or in its internal cache dir when there is no
	 * external storage.
	 */
	public FileImgCache() {
		// The external cache dir is null when external storage is not available, hence the
		// fallback.
		File base = InnmallAppContext.context.getExternalCacheDir();
		if (base == null) {
			base = InnmallAppContext.context.getCacheDir();
		}
		this.rootDir = new File(base, "images").getAbsolutePath();
	}

	public FileImgCache(String rootDir) {
		this.rootDir = rootDir;
	}

	/**
	 * The same url always yields the same name, so isCached, get, delete and getAbsPath all agree
	 * on one file.
	 */
	private File fileOf(String url) {
		return new File(rootDir, MD5.getMD5(url));
	}

	@Override
	public boolean isCached(String url) {
		return fileOf(url).exists();
	}

	@Override
	public void put(String url, InputStream str) {
		// A failed stream read is logged and nothing is written.
		try {
			put(url, Util.inputStreamToBytes(str));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to a temporary file first, so a reader never sees half an image.
	 */
	@Override
	public synchronized void put(String url, byte[] data) {
		if (data == null) {
			return;
		}
		File file = fileOf(url);
		File tmp = new File(rootDir, file.getName() + ".tmp");
		OutputStream out = null;
		try {
			// Creates the folder on the first write; mkdirs does nothing when it already exists.
			new File(rootDir).mkdirs();
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			// The old file is removed only after the new data is fully written, so a write error
			// keeps the old image; removing it here gives the rename no existing target.
			file.delete();
			tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			// Drops the partial temp file after a failure.
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Stored as PNG. */
	@Override
	public void put(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect and the file keeps every pixel.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		put(url, out.toByteArray());
	}

	@Override
	public Bitmap get(String url) {
		File file = fileOf(url);
		if (!file.exists()) {
			return null;
		}
		// Decodes at full size, and also gives null when the file is not a decodable image.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Override
	public void delete(String url) {
		fileOf(url).delete();
	}

	@Override
	public Bitmap get(String url, int width, int height) {
		// getData gives null for a missing file, and decodeByte turns null into null.
		return ImageUtil.decodeByte(getData(url), width, height);
	}

	@Override
	public byte[] getData(String url) {
		File file = fileOf(url);
		if (!file.exists()) {
			return null;
		}
		try {
			return Util.inputStreamToBytes(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getAbsPath(String url) {
		return fileOf(url).getAbsolutePath();
	}

	@Override
	public String getRootDir() {
		return rootDir;
	}
}
