/*
 * Pinch zoom, drag and double-tap zoom are driven from onTouch, which feeds every event to a
 * ScaleGestureDetector and a GestureDetector and handles one- or many-finger drags itself. Every
 * user change goes into mSuppMatrix in view coordinates. mSuppMatrix is applied after mBaseMatrix,
 * the fit computed by update(), and checkAndDisplayMatrix() first pulls the result back within
 * bounds, then pushes it to the ImageView and the matrix listener. update() must run once the view
 * has a size and whenever the drawable changes; until then the base matrix is the identity. The
 * matrices, mValues and mDisplayRect are reused scratch objects shared by all methods.
 */
package com.selvavik.hotel.widget.ZoomableImageView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and double-tap zoom for an ImageView with scale type MATRIX. The image is
 * first fitted into the view (centred); zooming runs from that size to MAX_SCALE times it, and
 * the image is kept covering the view, or centred where it is smaller.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Scales are measured against the fitted image, so 1.0 is the fitted size; the double tap
	 * steps through all three values.
	 */
	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;

	public interface OnMatrixChangedListener {
		/**
		 * @param rect the image's rectangle in view coordinates
		 */
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		/**
		 * @param x where the tap landed, as a fraction of the image width from its left
		 * @param y the same from its top
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	/**
	 * The fit of the drawable into the padded content area, set only by update().
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Zoom and pan, post-applied to the base matrix. It only ever gets uniform postScale and
	 * postTranslate, so its MSCALE_X value is the current zoom.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Rebuilt from the other two matrices by getDrawMatrix() on every call.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * getDisplayRect() returns this same instance each time, so a caller that keeps the rectangle
	 * must copy it before the next call.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * A finger must move at least this many pixels from where it went down before the image starts
	 * to follow it.
	 */
	private final int mTouchSlop;

	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;

	/**
	 * The last focus point (average of the fingers) in view coordinates; each drag step moves the
	 * image by the distance from it.
	 */
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	/**
	 * Replaces any touch listener already on the view. The matrices stay at identity until
	 * update() is called.
	 */
	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// A NaN or infinite factor would make the matrix unusable, so such a step
						// is ignored.
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// Clamps so the zoom lands exactly on a limit: at scale 2.5 a factor of
						// 1.5 would give 3.75, so the factor becomes 3.0 / 2.5 = 1.2 and the
						// result is 3.0.
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						// Scaling about the focus keeps the point between the fingers still;
						// checkAndDisplayMatrix then re-centres or pulls back edges that the zoom
						// moved inward.
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mPhotoTapListener != null) {
							RectF rect = getDisplayRect();
							// The width and height checks rule out a division by zero. A tap
							// outside the image, or with no listener, returns false and is not
							// consumed.
							if (rect != null && rect.contains(e.getX(), e.getY()) && rect.width() > 0 && rect.height() > 0) {
								// For example, with rect.left 100 and width 400, a tap at x 300
								// gives (300 - 100) / 400 = 0.5.
								float x = (e.getX() - rect.left) / rect.width();
								float y = (e.getY() - rect.top) / rect.height();
								mPhotoTapListener.onPhotoTap(mImageView, x, y);
								return true;
							}
						}
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Fitted → middle zoom → largest zoom → fitted again.
						float scale = getScale();
						float target;
						// A zoom of 1.0 goes to 1.75, a zoom between 1.75 and just under 3.0 goes
						// to 3.0, and 3.0 goes back to 1.0.
						if (scale < MID_SCALE) {
							target = MID_SCALE;
						} else if (scale < MAX_SCALE) {
							target = MAX_SCALE;
						} else {
							target = MIN_SCALE;
						}
						setScale(target, e.getX(), e.getY());
						return true;
					}
				});
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * Zoom relative to the fitted image.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Turns an absolute zoom into the relative factor postScale needs: going from 1.75 to 1.0
	 * posts a factor of 1.0 / 1.75, about 0.571, about the focal point.
	 */
	void setScale(float scale, float focalX, float focalY) {
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkAndDisplayMatrix();
	}

	/**
	 * The image's rectangle in view coordinates, or null without an image.
	 */
	public RectF getDisplayRect() {
		return getDisplayRect(getDrawMatrix());
	}

	/**
	 * Maps the drawable's own bounds through the given matrix, so the result is where the image
	 * sits in the content area. Returns null when the view has no drawable.
	 */
	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, intrinsicWidth(d), intrinsicHeight(d));
		matrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * The content area without padding. It is zero or less before layout, which update() treats as
	 * "nothing to fit yet".
	 */
	private int viewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int viewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/** Colour drawables have no size of their own; they fill the view. */
	private int intrinsicWidth(Drawable d) {
		return d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : viewWidth();
	}

	private int intrinsicHeight(Drawable d) {
		return d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : viewHeight();
	}

	/**
	 * Base first, then supplementary: the supplementary matrix acts on already-fitted coordinates,
	 * which is why event positions can be posted to it directly.
	 */
	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Fits the current image into the view again and drops any zoom. Called when the image or
	 * the view size changes.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = viewWidth();
		int viewHeight = viewHeight();
		// Both matrices are reset, so any zoom and pan is dropped and getScale() returns 1.0
		// afterwards.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, intrinsicWidth(d), intrinsicHeight(d));
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio: a 1000x500 image in a 400x400 area scales by 0.4 to
			// 400x200 and is moved down 100 to centre it.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageViewMatrix(getDrawMatrix());
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		setImageViewMatrix(getDrawMatrix());
	}

	private void checkMatrixBounds() {
		// Vertical and horizontal are handled alike. An axis no larger than the view is centred; a
		// larger axis is shifted only when an edge has moved inside the view, so no empty band
		// shows.
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return;
		}
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;

		int viewHeight = viewHeight();
		if (height <= viewHeight) {
			// For example, an image 400 tall whose top is at 50 in an 800-high area gives (800 -
			// 400) / 2 - 50 = 150, which moves its top to 200.
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = viewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	private void setImageViewMatrix(Matrix matrix) {
		mImageView.setImageMatrix(matrix);
		if (mMatrixChangeListener != null) {
			// The listener receives the shared mDisplayRect, which changes on the next matrix
			// update.
			RectF rect = getDisplayRect(matrix);
			if (rect != null) {
				mMatrixChangeListener.onMatrixChanged(rect);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable, touches are left for the view's other handlers; otherwise every
		// event is consumed by returning true.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = mImageView.getParent();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// While zoomed in, the drag belongs to the image, not to a scrolling parent.
				if (parent != null) {
					// At the fitted scale the parent may still take the gesture, for example a
					// swipe in a scrolling container.
					parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
				}
				// Each gesture starts un-dragged from the new touch point, so the slop is measured
				// from where this finger went down.
				mDragging = false;
				mLastX = ev.getX();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The focus moves when a finger is added or lifted; restart from it.
				mLastX = averageX(ev);
				mLastY = averageY(ev);
				break;
		}

		// Both detectors see every event. The scale detector runs first so that isInProgress below
		// reflects this event.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		// Drags are skipped while pinching because onScale already moves the image about the focus
		// point.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
			float x = averageX(ev);
			float y = averageY(ev);
			float dx = x - mLastX;
			float dy = y - mLastY;
			if (!mDragging) {
				// Once the slop is passed, the whole distance from the touch-down point is applied
				// at once: with a slop of 16, a first move of 20 pixels shifts the image by 20.
				mDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mDragging) {
				mSuppMatrix.postTranslate(dx, dy);
				checkAndDisplayMatrix();
				mLastX = x;
				mLastY = y;
			}
		}
		return true;
	}

	private static float averageX(MotionEvent ev) {
		float sum = 0;
		int count = 0;
		// On POINTER_UP the lifted finger is still in the event, so it is left out. For example,
		// fingers at 100 and 300 with the second lifting give a focus of 100 rather than 200.
		int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skip) {
				sum += ev.getX(i);
				count++;
			}
		}
		// Falls back to the first pointer's x when no pointer was counted.
		return count > 0 ? sum / count : ev.getX();
	}

	/**
	 * Same rule as averageX, on the y axis.
	 */
	private static float averageY(MotionEvent ev) {
		float sum = 0;
		int count = 0;
		int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skip) {
				sum += ev.getY(i);
				count++;
			}
		}
		return count > 0 ? sum / count : ev.getY();
	}
}
