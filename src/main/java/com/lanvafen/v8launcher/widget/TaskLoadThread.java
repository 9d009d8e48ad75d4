package com.lanvafen.v8launcher.widget;

import com.lanvafen.v8launcher.utils.TaskUtil;

/**
 * Runs the memory boost off the UI thread, then reports back through the handler.
 */
class TaskLoadThread extends Thread {
    final BoostItem owner;

    TaskLoadThread(BoostItem boostItem) {
        super();
        owner = boostItem;
    }

    @Override
    public void run() {
        // boostRecord is written on this worker thread. Message 2 reads it only after message 4 has
        // arrived through the handler.
        owner.boostRecord = TaskUtil.boost(owner.context);
        owner.handler.post(new LoadNotifyRunnable(this));
    }
}
