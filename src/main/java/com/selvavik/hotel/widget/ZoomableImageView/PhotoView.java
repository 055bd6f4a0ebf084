/*
 * Makes a RemoteImageView zoomable by handing it to a PhotoViewAttacher, with the scale type held
 * at MATRIX so the attacher's matrix positions the image. The listener setters only forward to the
 * attacher. Each image setter and size change calls update so the attacher can refit.
 */
package com.selvavik.hotel.widget.ZoomableImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.selvavik.hotel.widget.RemoteImageView;

/**
 * RemoteImageView that can be zoomed and dragged (see PhotoViewAttacher). Every new image is
 * fitted into the view.
 */
public class PhotoView extends RemoteImageView implements IPhotoView {

	/**
	 * Null while the super constructors run; set at the end of this constructor.
	 */
	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	/**
	 * The attacher positions the image itself, so the scale type stays MATRIX.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		// The requested type is ignored.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		mAttacher.setOnMatrixChangeListener(listener);
	}

	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also reached from the super constructors, before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new view size changes the fit, so the attacher recomputes it.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
