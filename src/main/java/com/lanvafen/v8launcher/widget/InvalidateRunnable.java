/*
 * Posted to the boost item's handler to flag the item for redraw and request an invalidate through
 * its touchHandler.
 */
package com.lanvafen.v8launcher.widget;

class InvalidateRunnable implements Runnable {
    final ProgressUpdateThread owner;

    InvalidateRunnable(ProgressUpdateThread progressUpdateThread) {
        owner = progressUpdateThread;
    }

    @Override
    public void run() {
        owner.owner.needsRedraw = true;
        owner.owner.touchHandler.postInvalidate();
    }
}
