/*
 * Runs the page scroll animation for a dragged item as a message loop. Each message 3 advances the
 * scroller, refreshes the page offset and reschedules itself after 20 ms. When the scroller
 * finishes, it hands dragItem to the listener and clears it.
 */
package com.lanvafen.v8launcher.widget;

import android.os.Handler;
import android.os.Message;

class DragingHandler extends Handler
{
	final DragingLayer layer;

	DragingHandler(DragingLayer layer)
	{
		this.layer = layer;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		switch (msg.what)
		{
		// 滚动动画
		case 3:
			if (layer.scrolling)
			{
				if (!layer.scroller.isFinished())
				{
					if (layer.scroller.computeScrollOffset())
					{
						int offset = layer.scroller.getCurrX();
						layer.refreshPage(offset);
					}

					layer.invalidate();
					// Removing pending ticks before posting keeps a single tick in flight.
					layer.handler.removeMessages(3);
					layer.handler.sendEmptyMessageDelayed(3, 20);
				} 
				else
				{
					layer.scrolling = false;
					layer.listener.onItemSelected(layer.dragItem);
					layer.dragItem = null;
				}
			}
			break;
		}
	}
}
