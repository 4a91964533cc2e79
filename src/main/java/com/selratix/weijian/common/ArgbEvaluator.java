/*
 * Interpolates between two packed ARGB colour ints for Android property animations, blending each
 * 8-bit channel on its own; one shared instance is exposed.
 */
package com.selratix.weijian.common;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {
	private static final ArgbEvaluator sInstance = new ArgbEvaluator();
	
	public static ArgbEvaluator getInstance(){
		return sInstance;
	}
	
	/**
	 * Each channel moves linearly and the step is truncated toward zero. For example, fraction 0.5
	 * from 0xFF000000 to 0xFFFFFFFF gives red 0+(int)127.5=127, so the result is 0xFF7F7F7F.
	 */
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = (startInt >> 0) & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = (endInt >> 0) & 0xff;

		return (int) ((int) (startA + (int) ((endA - startA) * fraction)) << 24)
				| (int) ((int) (startR + (int) ((endR - startR) * fraction)) << 16)
				| (int) ((int) (startG + (int) ((endG - startG) * fraction)) << 8)
				| (int) ((int) (startB + (int) ((endB - startB) * fraction)) << 0);
	}
}
