/*
 * Pairs enter and exit animation resources for four kinds of screen change and applies them
 * through overridePendingTransition. The show and finish forms pair up: the screen that moves
 * animates, while the other keeps activity_nochange.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.Context;

import com.jyinns.hotel.view.R;

/**
 * The app's screen transitions. Each call applies to the transition just started, so it follows
 * startActivity or finish. A context that is not an Activity gets none.
 */
public class ActivityAnimate {

	public static void applyAnimate(Context context, int enterAnim, int exitAnim) {
		// A context that is not an Activity, such as the Application, gets no animation rather
		// than a cast error.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/** A new screen comes in from the right. */
	public static void showActivity(Context context) {
		applyAnimate(context, R.anim.activity_right_show, R.anim.activity_nochange);
	}

	/** The closing screen leaves the way it came. */
	public static void finishActivity(Context context) {
		applyAnimate(context, R.anim.activity_nochange, R.anim.activity_left_dismiss);
	}

	/** A dialog-like screen rises from the bottom. */
	public static void showActivityDialog(Context context) {
		applyAnimate(context, R.anim.activity_bottom2top, R.anim.activity_nochange);
	}

	/** A dialog-like screen drops back down. */
	public static void finishActivity_dismiss(Context context) {
		applyAnimate(context, R.anim.activity_nochange, R.anim.activity_top2bottom);
	}
}
