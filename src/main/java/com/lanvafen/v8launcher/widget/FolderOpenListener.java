/*
 * Ends the folder open animation. If the layer is in shaking mode, shaking is turned back on; the
 * focused page leaves its animating state and the page indicator is shown. Start and repeat need
 * no work.
 */
package com.lanvafen.v8launcher.widget;

import android.view.View;
import android.view.animation.Animation;

class FolderOpenListener implements Animation.AnimationListener
{
	final FolderLayer layer;

	FolderOpenListener(FolderLayer layer)
	{
		this.layer = layer;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (layer.shaking)
			layer.setShakingMode(true);
		layer.pageContainer.getFocusPage().setAnimating(false);
		layer.pageIndicator.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		
	}
}
