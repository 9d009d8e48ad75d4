/*
 * Persists, off the calling thread, every page and bottom-bar item whose page or position differs
 * from what was last saved. It then records the saved values so a later run skips unchanged
 * entries.
 */
package com.lanvafen.v8launcher.widget;

import java.util.ArrayList;
import java.util.Iterator;

import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;

/**
 * Saves changed item and folder positions in the background
 */
class ItemSaveThread extends Thread {
	final WorkSpace workspace;

	ItemSaveThread(WorkSpace workspace) {
		super();
		this.workspace = workspace;
	}

	@Override
	public void run() {
		// Items from both containers are copied into one list first, so the loop runs over a
		// snapshot.
		ArrayList list = new ArrayList();
		list.addAll(workspace.pageContainer.getItemList());
		list.addAll(workspace.bottomBar.getItemList());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			DesktopItem item = (DesktopItem) iterator.next();
			if (item.isFolder()) {
				FolderInfo folderinfo = item.getFolderInfo();
				boolean moved = false;
				for (int j = 0; j < folderinfo.items.size(); j++) {
					ItemInfo currentinfo = folderinfo.items.get(j);
					// Each folder child is stamped with its folder's id before it is compared or
					// saved.
					currentinfo.folderId = folderinfo.folderId;
					// Children still at page or position -1 are always saved, even if the last
					// values match.
					if (currentinfo.page == currentinfo.lastPage && currentinfo.position == currentinfo.lastPosition && currentinfo.page != -1
							&& currentinfo.position != -1) {
						// No change, skip
					} else {
						ItemInfo.save(workspace.getContext(), currentinfo);
						currentinfo.lastPage = currentinfo.page;
						currentinfo.lastPosition = currentinfo.position;
						moved = true;
					}
				}

				// A folder is saved when its own slot changed or when any of its children was
				// saved in this pass.
				if (folderinfo.page != folderinfo.savedPage || folderinfo.position != folderinfo.savedPosition || moved) {
					FolderInfo.saveFolder(workspace.getContext(), folderinfo);
					folderinfo.savedPage = folderinfo.page;
					folderinfo.savedPosition = folderinfo.position;
				}

			} else {
				ItemInfo iteminfo = item.getAppInfo();
				// Plain items have no -1 check and are saved only when page or position differs.
				if (iteminfo.page == iteminfo.lastPage && iteminfo.position == iteminfo.lastPosition) {
					// No change, skip
				} else {
					ItemInfo.save(workspace.getContext(), iteminfo);
					iteminfo.lastPage = iteminfo.page;
					iteminfo.lastPosition = iteminfo.position;
				}
			}
		}

	}
}
