/*
 * Maps animation progress t from 0 to 1 onto (t - 1)^5 + 1, moving fast at first and settling
 * gently at 1.
 */
package com.lanvafen.v8launcher.widget;

import android.view.animation.Interpolator;

class EaseOutQuintInterpolator implements Interpolator {
    EaseOutQuintInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        float shifted = input - 1.0f;
        return shifted * (shifted * shifted * shifted * shifted) + 1.0f;
    }
}
