/*
 * Glide transformation that clips a bitmap to a rectangle with separate corner radii. The
 * constructor turns the dp radii into pixels once. transform draws the source through a
 * BitmapShader inside a rounded-rectangle path on a pooled bitmap of the same size. equals,
 * hashCode and updateDiskCacheKey all use the pixel radii, so Glide's caches keep differently
 * rounded results apart.
 */
package com.selvavik.hotel.widget.ImageLoader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide变换：按给定的四个角半径(dp)把图片裁成圆角，顺序为左上、右上、右下、左下。
 * 半径为0的角保持直角。
 */
public class GlideRoundTransform extends BitmapTransformation {

	private static final String ID = "com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform";
	/**
	 * Fixed bytes of ID that start every disk cache key.
	 */
	private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

	private final float topLeft;
	private final float topRight;
	private final float bottomRight;
	private final float bottomLeft;

	public GlideRoundTransform(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		// Uses the system display density, so 8dp at density 3 becomes 24px.
		float density = Resources.getSystem().getDisplayMetrics().density;
		this.topLeft = topLeft * density;
		this.topRight = topRight * density;
		this.bottomRight = bottomRight * density;
		this.bottomLeft = bottomLeft * density;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		// getConfig can return null, in which case ARGB_8888 is used.
		Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = pool.get(width, height, config);
		// The corners outside the path must stay transparent, so the result has to carry alpha.
		result.setHasAlpha(true);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		// A radius larger than half a side would overlap; a radius of 100dp on a small avatar
		// gives a circle.
		float max = Math.min(width, height) / 2f;
		// Each radius is capped at half the shorter side: on a 100x60 bitmap a 48px radius becomes
		// 30.
		float tl = Math.min(topLeft, max);
		float tr = Math.min(topRight, max);
		float br = Math.min(bottomRight, max);
		float bl = Math.min(bottomLeft, max);

		Path path = new Path();
		// Radii go in x,y pairs clockwise from the top-left, in the constructor's order.
		path.addRoundRect(new RectF(0, 0, width, height),
				new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
		Canvas canvas = new Canvas(result);
		canvas.drawPath(path, paint);
		// Detaches the canvas from the result before the result is handed back to Glide.
		canvas.setBitmap(null);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GlideRoundTransform) {
			GlideRoundTransform other = (GlideRoundTransform) o;
			// Equal pixel radii give the same output, which lets the memory cache reuse it.
			return other.topLeft == topLeft && other.topRight == topRight
					&& other.bottomRight == bottomRight && other.bottomLeft == bottomLeft;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = ID.hashCode();
		// The float bits of each radius are folded in, so hashCode agrees with equals.
		hash = 31 * hash + Float.floatToIntBits(topLeft);
		hash = 31 * hash + Float.floatToIntBits(topRight);
		hash = 31 * hash + Float.floatToIntBits(bottomRight);
		hash = 31 * hash + Float.floatToIntBits(bottomLeft);
		return hash;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update(ID_BYTES);
		// 16 bytes hold the four 4-byte floats in constructor order.
		messageDigest.update(ByteBuffer.allocate(16).putFloat(topLeft).putFloat(topRight)
				.putFloat(bottomRight).putFloat(bottomLeft).array());
	}
}
