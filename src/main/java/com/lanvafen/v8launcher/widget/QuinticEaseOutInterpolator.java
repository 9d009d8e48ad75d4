/*
 * Quintic ease-out, 1 + (f - 1)^5: it moves fast at first and flattens near the end, so 0.5 maps
 * to 0.96875.
 */
package com.lanvafen.v8launcher.widget;

import android.view.animation.Interpolator;

class QuinticEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float f) {
        float f2 = f - 1.0F;
        return 1.0F + (f2 * (f2 * f2 * f2 * f2));
    }
}
