/*
 * Starts a horizontal scroll from 0 to 1000 over animDuration, then sends message 3 to start the
 * folder handler's tick loop.
 */
package com.lanvafen.v8launcher.widget;

class FolderScrollRunnable implements Runnable
{
	final FolderLayer layer;

	FolderScrollRunnable(FolderLayer layer)
	{
		this.layer = layer;
	}
	
	@Override
	public void run()
	{
		layer.scroller.startScroll(0, 0, 1000, 0, layer.animDuration);
		layer.handler.sendEmptyMessage(3);
	}
}
