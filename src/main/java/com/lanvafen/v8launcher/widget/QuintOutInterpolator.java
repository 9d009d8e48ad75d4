/*
 * Eases out with 1 + (f - 1)^5, so 0 maps to 0, 1 maps to 1 and 0.5 maps to 0.96875.
 */
package com.lanvafen.v8launcher.widget;

import android.view.animation.Interpolator;

class QuintOutInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float f) {
		return ((f = f - 1F) * f * f * f * f + 1F);
	}
}
