/*
 * Decodes image bytes with BitmapFactory. A bounds-only first pass reads the size, and
 * calculateInSampleSize picks a power-of-two sample from it, so a large image is not decoded at
 * full size when a target is given.
 */
package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes, sampling large images down. All methods give null for null or undecodable
 * data.
 */
public class ImageUtil {

	public static Bitmap decodeByte(byte[] data) {
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Decodes at a width of at most maxWidth pixels, keeping the aspect ratio.
	 */
	public static Bitmap decodeByte(byte[] data, int maxWidth) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// A height of 0 means only the width is checked. For a 4000 px wide image and maxWidth 900
		// the sample is 4, which decodes 1000 px; the scaling below then brings it to 900.
		opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, maxWidth, 0);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bm != null && maxWidth > 0 && bm.getWidth() > maxWidth) {
			// Keeps the aspect ratio: 1000x750 at maxWidth 900 gives a height of 675, and the
			// height is at least 1 px.
			int h = Math.max(1, bm.getHeight() * maxWidth / bm.getWidth());
			bm = Bitmap.createScaledBitmap(bm, maxWidth, h, true);
		}
		return bm;
	}

	/**
	 * Decodes sampled down to no less than the given size; the result keeps the image's aspect
	 * ratio.
	 */
	public static Bitmap decodeByte(byte[] data, int width, int height) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Both sides stay at or above the target, so the result can be larger than asked but is
		// smaller only when the source itself is.
		opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * The largest power of two that keeps the image at least reqWidth wide and reqHeight high (a
	 * value of 0 or less is not checked).
	 */
	static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		// With no target, the image is decoded at full size.
		if (reqWidth <= 0 && reqHeight <= 0) {
			return sample;
		}
		// Example, 1600x1200 to 400x300: a sample of 2 gives 800x600 and 4 gives 400x300, both
		// still large enough; 8 would give 200x150, so 4 is returned.
		while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth)
				&& (reqHeight <= 0 || height / (sample * 2) >= reqHeight)) {
			sample *= 2;
		}
		return sample;
	}
}
