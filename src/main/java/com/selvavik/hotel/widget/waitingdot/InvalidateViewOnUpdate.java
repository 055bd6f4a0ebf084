package com.selvavik.hotel.widget.waitingdot;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;

/**
 * This class is used to invalidate a view when the animation frame update.
 * 
 * <pre>
 * ObjectAnimator.ofFloat(...).addUpdateListener(new InvalidateViewOnUpdate(view));
 * </pre>
 */
public class InvalidateViewOnUpdate implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * A weak reference lets a long-running animator avoid keeping a detached view alive. Once the
	 * view is collected, updates do nothing.
	 */
	private final WeakReference<View> viewRef;

	public InvalidateViewOnUpdate(View view) {
		viewRef = new WeakReference<View>(view);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		View view = viewRef.get();
		if (view == null) {
			return;
		}

		view.invalidate();
	}

}
