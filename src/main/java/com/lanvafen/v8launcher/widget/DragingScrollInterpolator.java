/*
 * Quintic ease-out, f(t) = (t-1)^5 + 1: t = 0.5 gives 0.96875.
 */
package com.lanvafen.v8launcher.widget;

import android.view.animation.Interpolator;

class DragingScrollInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
