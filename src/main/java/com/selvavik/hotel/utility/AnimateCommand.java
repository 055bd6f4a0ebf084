package com.selvavik.hotel.utility;

import android.app.Activity;

import java.io.Serializable;

/**
 * The transitions a screen opens and closes with; travels to the screen in its intent.
 */
public abstract class AnimateCommand implements Serializable {

	/** Applied right after the screen is started. */
	public abstract void show(Activity activity);

	/** Applied right after the screen finishes. */
	public abstract void finish(Activity activity);
}
