/*
 * Turns accelerometer readings into shake events sent to the one callback set through
 * setShakeListener. The constructor only fetches the sensor manager; readings start with register
 * and stop with unRegister. The inner listener keeps its counters, timestamps and last axis values
 * in fields of the outer object, so they carry over from one reading to the next.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class ShakeListener {
	SensorManager sensorManager;
	OnShakeListener mOnShakeListener;
	Activity activity;
	MSensorEventListener mSensorEventListener;
	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Activity activity) {
		this.activity = activity;
		mSensorEventListener = new MSensorEventListener();
		sensorManager = (SensorManager) this.activity
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void register() {
		sensorManager.registerListener(mSensorEventListener,
				SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unRegister() {
		sensorManager.unregisterListener(mSensorEventListener);
	}

	private static final int SHAKE_TIMEOUT = 500;
	private static final int SHAKE_DURATION = 1000;
	private static final int SHAKE_COUNT = 3;

	private static final int FORCE_THRESHOLD = 850;
	private static final int TIME_THRESHOLD = 100;

	/**
	 * Last axis values, starting at -1 each, so the first reading is compared against a sum of -3.
	 */
	private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;

	private int mShakeCount = 0;
	private long mLastShake;
	private long mLastForce;
	private long mLastTime;

	class MSensorEventListener implements SensorListener {

		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(int sensor, float[] values) {
			if (sensor != SensorManager.SENSOR_ACCELEROMETER)
				return;
			long now = System.currentTimeMillis();
			// A gap longer than SHAKE_TIMEOUT since the last strong movement restarts the count,
			// so strong movements must follow each other within 500 ms to add up.
			if ((now - mLastForce) > SHAKE_TIMEOUT)
				mShakeCount = 0;
			if ((now - mLastTime) > TIME_THRESHOLD) {
				long diff = now - mLastTime;
				// The change in the sum of the three axes, per millisecond, times 10000; for
				// example a change of 10 over 110 ms gives about 909, which is above
				// FORCE_THRESHOLD.
				float speed = Math.abs(values[0] + values[1] + values[2]
						- mLastX - mLastY - mLastZ)
						/ diff * 10000;
				if (speed > FORCE_THRESHOLD) {
					// Once SHAKE_COUNT strong readings have come in, the callback runs only if
					// more than SHAKE_DURATION has passed since the last shake; until then the
					// count keeps rising.
					if ((++mShakeCount >= SHAKE_COUNT)
							&& now - mLastShake > SHAKE_DURATION) {
						mLastShake = now;
						mShakeCount = 0;
						if (mOnShakeListener != null)
							mOnShakeListener.onShake();
					}
					mLastForce = now;
				}
				mLastTime = now;
				mLastX = values[0];
				mLastY = values[1];
				mLastZ = values[2];
			}
		}
	}

	public void setShakeListener(OnShakeListener mOnShakeListener) {
		this.mOnShakeListener = mOnShakeListener;
	}

}
