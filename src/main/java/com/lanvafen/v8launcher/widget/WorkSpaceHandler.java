/*
 * Handles the workspace's timed messages: shake ticks (6), long-press drag start (3), shake
 * teardown (2), hover blinking that ends in folder creation (5), edge checks that flip pages while
 * dragging (4), and an idle refresh (7). Each self-repeating case removes its own pending message
 * before posting the next, so one tick never stacks another copy of itself.
 */
package com.lanvafen.v8launcher.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class WorkSpaceHandler extends Handler {

	final WorkSpace workspace;

	WorkSpaceHandler(WorkSpace workspace) {
		super();
		this.workspace = workspace;

	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			break;
		case 6: // Shake animation tick
			// While shaking continues, the tick reposts itself every 25 ms. When shaking stops,
			// the next tick simply does not reschedule.
			workspace.handler.removeMessages(6);
			if (workspace.inFolder) {
				workspace.folderLayer.pageContainer.refreshPageItems();
			} else {
				workspace.pageContainer.refreshPageItems();
				workspace.currentPage++;
				workspace.bottomBar.requestRefresh();
			}
			if (workspace.shaking) {
				workspace.handler.sendEmptyMessageDelayed(6, 25L);
			}
			break;
		case 3: // Start shaking and dragging the selected item
			// Nothing happens once hasMoved is set or when no item is selected.
			if (workspace.hasMoved || workspace.selectedItem == null) {
				break;
			}
			workspace.startShaking();
			workspace.draggingLayer.invalidate();
			workspace.startDragItem();
			break;
		case 2: // Get rid of shaking stuffs
			workspace.pageContainer.setShakingMode(false);
			workspace.bottomBar.setShakingMode(false);
			workspace.folderLayer.setShakingMode(false);
			workspace.refreshWallpaper();
			break;
		case 5: // Toggle the hovered item until the blink limit is reached
			if (workspace.hoverItem != null) {
				// The hovered item's shadow is flipped on each tick. With maxBlinkCount 4, ticks 1
				// to 3 reschedule and tick 4 creates the folder.
				boolean flashing = workspace.hoverItem.shadowEnabled;
				workspace.hoverItem.setShadowEnabled(!flashing);
				workspace.blinkCount = workspace.blinkCount + 1;
				workspace.folderCreatePending = true;
				workspace.handler.removeMessages(5);
				if (workspace.blinkCount < workspace.maxBlinkCount) {
					workspace.handler.sendEmptyMessageDelayed(5, workspace.blinkDelay);
					break;
				}
				workspace.createFolder(workspace.hoverItem);
				workspace.hoverItem.setRemovable(false);
				if (workspace.dragItem != null) {
					workspace.dragItem.setHighlighted(false);
				}
				workspace.folderCreatePending = false;
			}
			break;
		case 4:
			Log.e("WorkSpace", "handleMessage  MSG_CHECK_CHANGE_PAGE");
			if (workspace.dragItem != null) {
				int leftSpace = workspace.dragItem.getHitRect().left;
				int rightSpace = workspace.dragItem.getHitRect().right;
				// The dragged item touching the left edge (left <= 0) or the right edge (right >=
				// width) turns the page, in the folder or the main pages. Before that, the focus
				// page is compacted and any pending drop item is appended to it.
				if (leftSpace <= 0) {
					workspace.focusPage.clearVacantAndLayout(true);
					if (workspace.pendingDropItem != null) {
						workspace.focusPage.appendItem(workspace.pendingDropItem);
						workspace.pendingDropItem = null;
					}
					if (workspace.inFolder) {
						workspace.folderLayer.pageContainer.goToPreviousPage();
					} else {
						workspace.pageContainer.goToPreviousPage();
					}

				} else if (rightSpace >= workspace.getWidth()) {
					workspace.focusPage.clearVacantAndLayout(true);
					if (workspace.pendingDropItem != null) {
						workspace.focusPage.appendItem(workspace.pendingDropItem);
						workspace.pendingDropItem = null;
					}
					if (workspace.inFolder) {
						workspace.folderLayer.pageContainer.goToNextPage();
					} else {
						workspace.pageContainer.goToNextPage();
					}
				}

				// A folder creation still pending on a removable hover item is cancelled when the
				// page check runs.
				if (workspace.hoverItem != null && workspace.hoverItem.isRemovable()) {
					workspace.handler.removeMessages(5);
					workspace.folderCreatePending = false;
					workspace.hoverItem.setRemovable(false);
					workspace.dragItem.setHighlighted(false);
				}
				workspace.canCheckChange = true;

			}
			break;
		case 7:
			// Periodically refresh items while idle
			if (!workspace.shaking && !workspace.draggingLayer.isDragging() && !workspace.hasDragItem && !workspace.animating) {
				if (workspace.boostItem != null) {
					workspace.boostItem.startLoader();
				}
				if (workspace.clockItem != null) {
					workspace.clockItem.refreshTime();
				}
				if (workspace.calendarItem != null) {
					workspace.calendarItem.refreshDate();
				}
			}
			workspace.handler.removeMessages(7);
			workspace.handler.sendEmptyMessageDelayed(7, 5000L);
			break;
		}
	}
}
