/*
 * Fades a view's background from a fixed opaque color to fully transparent over half a second,
 * changing only alpha.
 */
package com.selvavik.hotel.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** 颜色渐变动画 */
public class ColorAnimation extends Animation {	
	View v;
	int fromColor = 0xFFFEF4EB;
	int toColor = 0;
	public ColorAnimation(View v) {
		this.v = v;
		setDuration(500);//0.5s
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int color = toColor;
		if(interpolatedTime < 1.0f) {
			// 透明度从255渐变到0，颜色分量保持不变
			int alpha = (int) (255 - interpolatedTime * 255);
			// Reads as (fromColor & 0xFFFFFF) | (alpha << 24); at interpolatedTime 0.5, alpha is
			// 127.
			color = fromColor & 0xFFFFFF | alpha << 24;
		}
		v.setBackgroundColor(color);
	}
}
