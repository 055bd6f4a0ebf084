/*
 * Blurs a bitmap on an int pixel array with a separable box blur. In each of three passes, rows
 * are blurred from pix into tmp and then columns from tmp back into pix, so pix always holds the
 * latest result before it is written to the copy.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Software blur: three passes of a horizontal and a vertical box blur, close to a Gaussian blur.
 */
public class Blur {

	/**
	 * @return a blurred copy of the bitmap; the source is left as it is. A radius below 1 gives
	 *         null.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (radius < 1) {
			return null;
		}
		// The mutable ARGB_8888 copy is what setPixels writes into, which leaves the source
		// untouched.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along rows (horizontal) or columns,
	 * clamping at the edges, and writes the result to out.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			int a = 0, r = 0, g = 0, b = 0;
			// Seeds the running sums with the window around index 0. Clamped indexes repeat the
			// edge pixel, e.g. with radius 2, pixel 0 is counted three times.
			for (int i = -radius; i <= radius; i++) {
				int p = in[base + clamp(i, len) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one step: the pixel leaving on the left is subtracted and the
				// one entering on the right is added, so each output costs the same whatever the
				// radius.
				int pOut = in[base + clamp(i - radius, len) * step];
				int pIn = in[base + clamp(i + radius + 1, len) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
