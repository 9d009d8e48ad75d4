/*
 * Runs a BoostItem's two-phase progress animation through message codes on its handler, and keeps
 * all of its state in the owning item. Message 1 steps the scroller and lowers percent toward
 * zero, then sends 3 when the scroller finishes. Message 4 arrives from LoadNotifyRunnable after
 * the boost work has run. Codes 3 and 4 each count one ready signal, and two signals start the
 * recoil animation. Message 2 raises percent toward targetProgress and, when it finishes, shows
 * the result and restores the title.
 */
package com.lanvafen.v8launcher.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.wenyue.ios.nine.launcher.R;

class BoostHandler extends Handler {
    final BoostItem owner;

    BoostHandler(BoostItem boostItem) {
        super();
        owner = boostItem;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Each running step re-sends its own code after owner.gap, so a loop stops once animating
        // is false or the scroller finishes.
        switch (message.what) {
            case 1:
                if (owner.animating) {
                    if (!owner.scroller.isFinished()) {
                        if (owner.scroller.computeScrollOffset()) {
                            // While editing, steps still run and reschedule, but percent is not
                            // updated or redrawn.
                            if (!owner.listener.isEditing()) {
                                int currX = owner.scroller.getCurrX();
                                // With startProgress 60 and scrollDistance 100, currX 25 gives 60
                                // - 1500/100 = 45.
                                owner.percent =
                                    owner.startProgress - ((currX * owner.startProgress) / owner.scrollDistance);
                                owner.needsRedraw = true;
                                owner.touchHandler.postInvalidate();
                            }
                            owner.handler.sendEmptyMessageDelayed(1, owner.gap);
                            return;
                        }
                        return;
                    }
                    owner.handler.sendEmptyMessage(3);
                    return;
                }
                return;
            case 2:
                if (owner.animating) {
                    if (owner.scroller.isFinished()) {
                        owner.animating = false;
                        // A positive releasedMemory is formatted into the finish text; zero or
                        // less shows the already-perfect text.
                        String text =
                            owner.boostRecord.releasedMemory > 0L ? String.format(
                                owner.context.getResources().getString(R.string.boost_finish),
                                Long.valueOf(owner.boostRecord.releasedMemory)) :
                                owner.context.getResources().getString(R.string.boost_allready_perfect);
                        Toast.makeText(owner.context, text, 2000).show();
                        owner.percent = owner.targetProgress;
                        owner.displayTitle = null;
                        owner.title = owner.context.getResources().getString(R.string.item_boost_title);
                        owner.recycleFrames();
                        owner.touchHandler.postInvalidate();
                        return;
                    }
                    if (owner.scroller.computeScrollOffset()) {
                        if (!owner.listener.isEditing()) {
                            owner.percent =
                                (owner.scroller.getCurrX() * owner.targetProgress) / owner.scrollDistance;
                            owner.needsRedraw = true;
                            owner.touchHandler.postInvalidate();
                        }
                        owner.handler.sendEmptyMessageDelayed(2, owner.gap);
                        return;
                    }
                    return;
                }
                return;
            case 3:
            case 4:
                owner.readySignals++;
                // Codes 3 and 4 are not told apart: any second signal starts the recoil and resets
                // the count.
                if (owner.readySignals >= 2) {
                    owner.startRecoilAnimation();
                    owner.readySignals = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
