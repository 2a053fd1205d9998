/*
 * Builds a colour filter that turns hues by a given angle in degrees, using a 5x4 colour matrix
 * with no offsets and alpha passed through unchanged.
 */
package com.dl.kid.frames.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class EffectUtils {
	/** Luminance weights of red, green and blue. */
	private static final float LUM_R = 0.213f;
	private static final float LUM_G = 0.715f;
	private static final float LUM_B = 0.072f;

	/**
	 * Turns every colour's hue by value degrees about the grey axis, keeping its luminance: the
	 * hue rotation matrix of the SVG feColorMatrix filter. 0 leaves colours as they are.
	 */
	public static ColorFilter adjustHue(int value) {
		double angle = Math.toRadians(value);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// In each row the three weights sum to 1 at any angle, because the weights sum to 1 and
		// the cos and sin terms cancel, so greys stay grey. At 0 degrees, cos is 1 and sin is 0,
		// which gives the identity.
		float[] matrix = {
				LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G,
				LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
				LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f,
				LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
				LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G,
				LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
				0, 0, 0, 1, 0 };
		return new ColorMatrixColorFilter(new ColorMatrix(matrix));
	}
}
