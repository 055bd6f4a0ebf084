/*
 * Evaluates to a pulse: fraction 0.25 gives the full end minus start, and fractions above 0.5 give
 * 0.
 */
package com.selvavik.hotel.widget.waitingdot;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * 定义一个动画的时间函数：max(0, sin(Math.PI*2*x))，x 在 0 到 0.5 之间为正，其余为 0
 */
public class SinTypeEvaluator implements TypeEvaluator<Number> {

	public Number evaluate(float fraction, Number startValue, Number endValue) {
		double rate = Math.max(0d, Math.sin(Math.PI * 2 * fraction));
		return (endValue.floatValue() - startValue.floatValue()) * rate;
	}

}
