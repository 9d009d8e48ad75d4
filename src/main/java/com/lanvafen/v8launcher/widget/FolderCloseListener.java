/*
 * Finishes closing a folder when its close animation ends. It hides the folder layer and clears
 * the workspace's folder and animation flags. It then reconciles the item that opened the folder
 * with what the folder now holds: it updates the item in place, removes it when the folder is
 * empty, replaces it with a new folder item, or leaves a lone app where it is. Folder data reaches
 * the workspace through a task posted 200 ms later. Finally it syncs shaking mode and clears
 * currentItem.
 */
package com.lanvafen.v8launcher.widget;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;

class FolderCloseListener implements Animation.AnimationListener {
    /**
     * Grid index at which a newly built folder item is inserted; it is fixed when the listener is
     * created.
     */
    private final int folderPosition;
    final WorkSpace workspace;

    FolderCloseListener(WorkSpace workspace, int folderPosition) {
        this.workspace = workspace;
        this.folderPosition = folderPosition;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The folder layer is hidden before the grid is rebuilt underneath it.
        this.workspace.folderLayer.setVisibility(View.INVISIBLE);
        // Drag state is cleared on currentItem before the branches below read it and before it is
        // set to null at the end.
        this.workspace.animationTarget.setDraggingItem(this.workspace.currentItem, false);
        this.workspace.inFolder = false;
        this.workspace.animating = false;
        // A folder item is updated in place with the folder's title and icon instead of being
        // swapped for a new DesktopItem.
        if (this.workspace.currentItem.isFolder()) {
            // An emptied folder item is removed and the grid is laid out again with true; a
            // non-empty one keeps its place, and only its frames are recycled so the new icon
            // shows.
            if (this.workspace.folderLayer.getItemCount() != 0) {
                FolderInfo folderInfo = this.workspace.folderLayer.getFolderInfo();
                this.workspace.currentItem.setTitle(folderInfo.title);
                this.workspace.currentItem.setIcon(folderInfo.icon);
                Log.e("WorkSpace", "closeFolder  folderid=" + folderInfo.folderId);
                for (int i = 0; i < folderInfo.items.size(); i++) {
                    Log.e("WorkSpace", "closeFolder folder item=" + folderInfo.items.get(i).title + ", folderId=" + folderInfo.items.get(i).folderId);
                }
                this.workspace.currentItem.recycleFrames();
                this.workspace.handler.postDelayed(new FolderUpdateTask(this, folderInfo), 200L);
            } else {
                this.workspace.animationTarget.removeItem(this.workspace.currentItem);
                this.workspace.animationTarget.relayout(true);
            }
        } else if (this.workspace.folderLayer.getItemCount() == 0) {
            this.workspace.animationTarget.removeItem(this.workspace.currentItem);
            this.workspace.animationTarget.relayout(true);
        } else {
            FolderInfo folderInfo = this.workspace.folderLayer.getFolderInfo();
            ItemInfo itemInfo = folderInfo.items.get(0);
            // One remaining item that is the current item's own app keeps the existing icon, in
            // no folder; only the layout is redone.
            if (this.workspace.folderLayer.getItemCount() <= 1 && itemInfo == this.workspace.currentItem.getAppInfo()) {
                itemInfo.folderId = -1L;
                this.workspace.animationTarget.relayout(false);
            } else {
                Log.e("WorkSpace", "closeFolder  folderid=" + folderInfo.folderId);
                for (int i = 0; i < folderInfo.items.size(); i++) {
                    Log.e("WorkSpace", "closeFolder folder item=" + folderInfo.items.get(i).title + ", folderId=" + folderInfo.items.get(i).folderId);
                }
                this.workspace.handler.postDelayed(new FolderRefreshTask(this, folderInfo), 200L);
                // The new folder item is inserted at folderPosition before currentItem is removed,
                // and one relayout then follows.
                DesktopItem desktopItem = new DesktopItem(this.workspace.getContext(), folderInfo);
                this.workspace.animationTarget.insertItem(desktopItem, folderPosition);
                this.workspace.animationTarget.removeItem(this.workspace.currentItem);
                this.workspace.animationTarget.relayout(false);
            }
        }
        // Shaking mode on the focus page and bottom bar is set to match workspace.shaking, and a
        // redraw is posted only when not shaking.
        if (!this.workspace.shaking) {
            this.workspace.focusPage.setShakingMode(false);
            this.workspace.bottomBar.setShakingMode(false);
        } else {
            this.workspace.focusPage.setShakingMode(true);
            this.workspace.bottomBar.setShakingMode(true);
        }
        this.workspace.currentItem = null;
        if (this.workspace.shaking) {
            return;
        }
        this.workspace.focusPage.postInvalidate();
        this.workspace.bottomBar.postInvalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
