/*
 * After the folder close animation ends, clears the folder info and removes all pages. Doing it
 * here keeps the views on screen while they animate out.
 */
package com.lanvafen.v8launcher.widget;

import android.view.animation.Animation;

class FolderReleaseListener implements Animation.AnimationListener
{
	final FolderLayer layer;

	FolderReleaseListener(FolderLayer layer)
	{
		this.layer = layer;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		layer.folderInfo = null;
		layer.pageContainer.removeAllViews();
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
