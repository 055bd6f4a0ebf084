/*
 * Draws its models as stacked rings and moves them with one ValueAnimator. Each Model holds two
 * numbers: progress, the target set by the caller, and drawnProgress, what onDraw actually paints.
 * setModels makes the two equal; animateProgress eases drawnProgress toward progress and
 * invalidates on each frame. onSizeChanged fixes the outer diameter, from which onDraw derives
 * every ring's radius and width.
 */
package com.selvavik.hotel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Concentric progress rings, one per Model from the outside in. Each ring shows its background
 * colour all round and its progress (out of 100) in its colour clockwise from the top, with the
 * model's drawable at the head of the arc.
 */
public class ArcProgressStackView extends View {

	private static final float MAX_PROGRESS = 100f;

	/**
	 * Holds the caller's Model objects themselves, so setProgress on a model reaches this view,
	 * though it is shown only after animateProgress.
	 */
	private final List<Model> mModels = new ArrayList<Model>();
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	private Interpolator mInterpolator;
	private long mAnimationDuration = 350;
	private boolean mIsShadowed = true;
	private float mProgressModelOffset;
	private float mDrawWidthFraction = 0.5f;
	private float mSize;
	private ValueAnimator mAnimator;

	public ArcProgressStackView(Context context) {
		this(context, null);
	}

	public ArcProgressStackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcProgressStackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBgPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setModels(List<Model> models) {
		mModels.clear();
		if (models != null) {
			for (Model model : models) {
				// Starting drawnProgress at the target shows new models at once, without animating
				// up from zero.
				model.drawnProgress = model.progress;
				mModels.add(model);
			}
		}
		invalidate();
	}

	/**
	 * Interpolator of animateProgress; null runs it at an even pace.
	 */
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setAnimationDuration(long duration) {
		mAnimationDuration = duration;
	}

	public void setIsShadowed(boolean isShadowed) {
		mIsShadowed = isShadowed;
		invalidate();
	}

	/**
	 * Space in pixels between neighbouring rings; a negative value lets them overlap.
	 */
	public void setProgressModelOffset(float offset) {
		mProgressModelOffset = offset;
		invalidate();
	}

	/**
	 * Width of each ring as a part of its slot, from 0 to 1. The radius is split into one slot
	 * per model plus one left empty in the middle.
	 */
	public void setDrawWidthFraction(float fraction) {
		mDrawWidthFraction = Math.max(0f, Math.min(fraction, 1f));
		invalidate();
	}

	/**
	 * Diameter of the outer ring, 0 before the view is laid out.
	 */
	public float getSize() {
		return mSize;
	}

	/**
	 * Moves every ring from what it shows now to its model's progress.
	 */
	public void animateProgress() {
		if (mAnimator != null) {
			// Cancelling leaves drawnProgress wherever the old animation stopped, and the snapshot
			// below starts the new one from there, so rings do not jump.
			mAnimator.cancel();
		}
		final float[] from = new float[mModels.size()];
		for (int i = 0; i < mModels.size(); i++) {
			from[i] = mModels.get(i).drawnProgress;
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(mAnimationDuration);
		mAnimator.setInterpolator(mInterpolator);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Both bounds stop the loop at the shorter list if setModels replaced the models
				// during the animation; extra new models keep the drawnProgress setModels gave
				// them.
				for (int i = 0; i < mModels.size() && i < from.length; i++) {
					Model model = mModels.get(i);
					// Linear blend by the interpolated fraction: going from 20 toward 80, a
					// fraction of 0.5 gives 50.
					model.drawnProgress = from[i] + (model.progress - from[i]) * fraction;
				}
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Content size inside the padding; the smaller side is taken so the rings fit as a circle.
		mSize = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mModels.size();
		if (count == 0 || mSize <= 0) {
			return;
		}
		float radius = mSize / 2f;
		// Example: a size of 300 with two models gives radius 150 and slot 50; at the default
		// fraction of 0.5 each ring is 25 wide.
		float slot = radius / (count + 1);
		float ringWidth = slot * mDrawWidthFraction;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		mBgPaint.setStrokeWidth(ringWidth);
		mProgressPaint.setStrokeWidth(ringWidth);
		if (mIsShadowed) {
			// The shadow's blur and downward offset scale with the ring width, at a quarter and an
			// eighth of it.
			mProgressPaint.setShadowLayer(ringWidth / 4f, 0, ringWidth / 8f, 0x33000000);
		} else {
			mProgressPaint.clearShadowLayer();
		}

		for (int i = 0; i < count; i++) {
			Model model = mModels.get(i);
			// Ring centre line: the outer ring touches the edge of the view.
			float r = radius - ringWidth / 2f - i * (slot + mProgressModelOffset);
			// Continuing the example with offset 0, ring 0 centres at 137.5 and ring 1 at 87.5.
			// Once a ring reaches r <= 0, it and all rings inside it are skipped.
			if (r <= 0) {
				break;
			}
			mRect.set(cx - r, cy - r, cx + r, cy + r);

			mBgPaint.setColor(model.bgColor);
			canvas.drawArc(mRect, 0, 360, false, mBgPaint);

			float progress = Math.max(0f, Math.min(model.drawnProgress, MAX_PROGRESS));
			// Progress is clamped to 0..100 first, so the sweep never passes the full circle; 25
			// gives a sweep of 90 degrees.
			float sweep = 360f * progress / MAX_PROGRESS;
			if (sweep > 0) {
				mProgressPaint.setColor(model.color);
				// A start angle of -90 is twelve o'clock on the canvas, and a positive sweep runs
				// clockwise.
				canvas.drawArc(mRect, -90, sweep, false, mProgressPaint);
			}

			if (model.drawable != null && sweep > 0) {
				// The arc's end point: at progress 25, -90 + 90 = 0 degrees, so the drawable sits
				// at three o'clock on the ring's centre line.
				double angle = Math.toRadians(-90 + sweep);
				float hx = (float) (cx + r * Math.cos(angle));
				float hy = (float) (cy + r * Math.sin(angle));
				int half = (int) (ringWidth / 2f);
				model.drawable.setBounds((int) hx - half, (int) hy - half, (int) hx + half, (int) hy + half);
				model.drawable.draw(canvas);
			}
		}
	}

	/**
	 * One ring: its title, progress out of 100, background and progress colours, and the drawable
	 * drawn at the head of the arc (may be null).
	 */
	public static class Model {
		String title;
		float progress;
		float drawnProgress;
		int bgColor;
		int color;
		Drawable drawable;

		public Model(String title, float progress, int bgColor, int color, Drawable drawable) {
			this.title = title;
			this.progress = progress;
			this.bgColor = bgColor;
			this.color = color;
			this.drawable = drawable;
		}

		public void setProgress(float progress) {
			// Changes only the target; drawnProgress and the screen stay as they are until
			// animateProgress or setModels.
			this.progress = progress;
		}
	}
}
