/*
 * Runnable posted 200 ms after a folder item is updated in place on close; it hands the folder's
 * FolderInfo to the workspace's updateFolder.
 */
package com.lanvafen.v8launcher.widget;

import com.lanvafen.v8launcher.data.FolderInfo;

class FolderUpdateTask implements Runnable {
    private final FolderInfo folder;
    final FolderCloseListener listener;

    FolderUpdateTask(FolderCloseListener folderCloseListener, FolderInfo folderInfo) {
        this.listener = folderCloseListener;
        folder = folderInfo;
    }

    @Override
    public void run() {
        this.listener.workspace.updateFolder(this.folder);
    }
}
