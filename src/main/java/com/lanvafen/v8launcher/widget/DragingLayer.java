package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

/**
 * Draws the icon being dragged where the finger is, and on release carries it to its slot before
 * handing it to the listener.
 */
public class DragingLayer extends View {
	boolean scrolling;
	Scroller scroller;
	DragingHandler handler = new DragingHandler(this);
	WidgetCallback listener;
	DesktopItem dragItem;
	private Rect sourceRect;
	private Rect targetRect;

	public DragingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DragingScrollInterpolator());
	}

	public boolean isDragging() {
		// Stays true through the drop flight after the finger lifts, so touches are held off until
		// the icon lands.
		return dragItem != null || scrolling;
	}

	/** Carries the dragged item from where it was let go to the given slot (message 3). */
	void dropTo(Rect slot) {
		sourceRect = new Rect(dragItem.getBounds());
		targetRect = slot;
		// The scroller's x runs from 0 to 1000 in 250 ms and is passed to refreshPage as offset.
		scroller.startScroll(0, 0, 1000, 0, 250);
		scrolling = true;
		handler.sendEmptyMessage(3);
	}

	// offset runs from 0 to 1000 and moves the item from sourceRect to targetRect
	void refreshPage(int offset) {
		Rect rect = dragItem.getBounds();
		// Example: source left 100, target left 300, offset 500 gives 200. The size switches to
		// the target's size at once.
		rect.left = sourceRect.left + ((targetRect.left - sourceRect.left) * offset) / 1000;
		rect.top = sourceRect.top + ((targetRect.top - sourceRect.top) * offset) / 1000;
		rect.right = rect.left + targetRect.width();
		rect.bottom = rect.top + targetRect.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dragItem != null) {
			dragItem.drawScaled(canvas, dragItem.getBounds());
		}
	}
}
