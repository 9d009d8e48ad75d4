/*
 * Worker thread that reads the used-memory percent and stores it in the boost item only when it
 * differs from the current value. Unless the listener is editing, it then posts an
 * InvalidateRunnable to the handler to request a redraw.
 */
package com.lanvafen.v8launcher.widget;

import com.lanvafen.v8launcher.utils.TaskUtil;

class ProgressUpdateThread extends Thread {
    final BoostItem owner;

    ProgressUpdateThread(BoostItem boostItem) {
        super();
        owner = boostItem;
    }

    @Override
    public void run() {
        if (owner.percent != TaskUtil.getMemoryInfo().usedPercent) {
            owner.percent = TaskUtil.getMemoryInfo().usedPercent;
            if (!owner.listener.isEditing()) {
                owner.handler.post(new InvalidateRunnable(this));
            }
        }
    }
}
