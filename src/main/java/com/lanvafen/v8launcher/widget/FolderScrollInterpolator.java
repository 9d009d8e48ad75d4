/*
 * Quintic ease-out, (t-1)^5 + 1: fast start, slow finish; f(0.5) = 0.96875.
 */
package com.lanvafen.v8launcher.widget;

import android.view.animation.Interpolator;

class FolderScrollInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
