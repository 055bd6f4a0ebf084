package com.selvavik.hotel.widget;

import android.view.animation.Animation;

/**
 * Empty start and repeat callbacks; subclasses implement onAnimationEnd.
 */
public abstract class SimpleAnimationListener implements
        Animation.AnimationListener {

    /**
     * No-op; a subclass overrides this only if it needs the start event.
     */
    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
