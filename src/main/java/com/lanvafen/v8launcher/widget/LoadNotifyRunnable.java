/*
 * Sends message 4 on the boost item's handler after the boost work, one of BoostHandler's two
 * ready signals.
 */
package com.lanvafen.v8launcher.widget;

class LoadNotifyRunnable implements Runnable {
    final TaskLoadThread owner;

    LoadNotifyRunnable(TaskLoadThread taskLoadThread) {
        owner = taskLoadThread;
    }

    @Override
    public void run() {
        owner.owner.handler.sendEmptyMessage(4);
    }
}
