/*
 * Drives a SlidePage's scroll on message 2. Each message redraws the page if it is on screen and,
 * while mIsAnimating is set, passes the scroller's current x to stepAnimation. Once the scroller
 * finishes, the flag is cleared.
 */
package com.lanvafen.v8launcher.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	final SlidePage owner;

	ScrollHandler(SlidePage slidepage) {
		super();
		owner = slidepage;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			break;
		case 2:
			if (owner.isOnScreen()) {
				owner.invalidate();
			}
			if (owner.mIsAnimating) {
				if (!owner.mScroller.isFinished()) {
					if (owner.mScroller.computeScrollOffset()) {
						owner.stepAnimation(owner.mScroller.getCurrX());
					}

				} else {
					owner.mIsAnimating = false;
				}
			}
			break;
		}

	}
}
