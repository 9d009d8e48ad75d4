/*
 * Completes the switch into the folder view when its animation ends: it marks the workspace as in
 * a folder and no longer animating, then hides the page container and bottom bar.
 */
package com.lanvafen.v8launcher.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Finishes the transition into the folder view
 */
class WorkSpaceAnimationListener implements Animation.AnimationListener {
	final WorkSpace workspace;

	WorkSpaceAnimationListener(WorkSpace workspace) {
		this.workspace = workspace;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		workspace.inFolder = true;
		workspace.animating = false;

		// INVISIBLE keeps both views' layout space while they are hidden.
		workspace.pageContainer.setVisibility(View.INVISIBLE);
		workspace.bottomBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
