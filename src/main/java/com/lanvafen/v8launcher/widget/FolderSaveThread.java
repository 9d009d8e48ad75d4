/*
 * Runs FolderInfo.saveFolder for one folder on its own thread, using the workspace only to supply
 * the Context for the save.
 */
package com.lanvafen.v8launcher.widget;

import com.lanvafen.v8launcher.data.FolderInfo;

/**
 * Saves a folder in the background
 */
class FolderSaveThread extends Thread {
	final WorkSpace workspace;
	private final FolderInfo folder;

	FolderSaveThread(WorkSpace workspace, FolderInfo folderInfo) {
		super();
		this.workspace = workspace;
		folder = folderInfo;
	}

	@Override
	public void run() {
		FolderInfo.saveFolder(workspace.getContext(), folder);
	}
}
