/*
 * Builds the home screen when the activity is created. It loads the stored apps and folders and
 * sorts those with a saved slot ahead of the unplaced ones. It adds the boost and wallpaper tiles
 * when their checks say they are missing, hands every item to the WorkSpace and compacts its
 * pages. A package receiver, registered in onCreate and unregistered in onDestroy, then adds icons
 * for installed packages and drops the icons and stored rows of removed ones, ignoring updates.
 * Home and Back both close the search page, any open folder and edit mode.
 */
package com.lanvafen.v8launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanvafen.v8launcher.data.AppLoader;
import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.data.Provider;
import com.lanvafen.v8launcher.utils.AppConfig;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.lanvafen.v8launcher.utils.UpdateChecker;
import com.lanvafen.v8launcher.widget.WorkSpace;
import com.wenyue.ios.nine.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The home screen: loads the apps into the WorkSpace and keeps it in step with the apps that are
 * installed and removed.
 */
public class Launcher extends Activity {
	private WorkSpace workspace;
	private View searchPage;

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The package name is the data URI's scheme-specific part: package:com.example gives
			// com.example.
			String pkg = intent.getData().getSchemeSpecificPart();
			// An update sends both removed and added with EXTRA_REPLACING set; skipping both keeps
			// the icon where it is.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				workspace.addApps(AppLoader.getInstance().loadAppsForPackage(Launcher.this, pkg));
			} else {
				workspace.removePackage(pkg);
				// The package's stored rows are deleted through the provider as well as its views.
				getContentResolver().delete(Provider.APP_INFO_URI, "package=?", new String[] { pkg });
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenMetrics.initialize(this);
		AppConfig.loadChannel(this);
		setContentView(R.layout.launcher);
		workspace = findViewById(R.id.workspace);
		searchPage = findViewById(R.id.search_page);

		// The lists are raw and hold both FolderInfo and ItemInfo objects, which slot and the loop
		// below tell apart with instanceof.
		ArrayList apps = AppLoader.getInstance().loadApps(this);
		ArrayList placed = new ArrayList();
		ArrayList unplaced = new ArrayList();
		for (Object app : apps) {
			(slot(app) < 0 ? unplaced : placed).add(app);
		}
		// Items with a page and slot go first, in slot order, so the ones placed in the next free
		// slot do not take their places.
		Collections.sort(placed, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				return slot(a) - slot(b);
			}
		});
		// Unplaced items come after every placed one, so addItem gives them free slots only once
		// the saved slots are taken.
		placed.addAll(unplaced);
		if (!ItemInfo.isBoostAdded()) {
			placed.add(ItemInfo.createBoostItem());
		}
		if (!ItemInfo.isWallpaperAdded()) {
			placed.add(ItemInfo.createWallpaperItem());
		}
		for (Object app : placed) {
			if (app instanceof FolderInfo) {
				workspace.addFolder((FolderInfo) app);
			} else {
				workspace.addItem((ItemInfo) app);
			}
		}
		// Runs once all items are in, so it can remove the pages left empty, renumber the rest and
		// save.
		workspace.compactPages();

		UpdateChecker.getInstance().checkOncePerDay(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and a filter without this scheme matches
		// none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	/** Page and position as one number: the dock first, then page by page; below 0 unplaced. */
	private static int slot(Object app) {
		if (app instanceof FolderInfo) {
			FolderInfo folder = (FolderInfo) app;
			return folder.page == -1 ? -1 : (folder.page + 2) * 1000 + folder.position;
		}
		ItemInfo item = (ItemInfo) app;
		// Worked example: dock page -2, position 1 gives 1; page 0, position 3 gives 2003; page 1,
		// position 0 gives 3000. Sorting therefore puts the dock first, then each page in order.
		return item.page == -1 ? -1 : (item.page + 2) * 1000 + item.position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		workspace.startIdleRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration in onCreate.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	/** Home while the launcher shows: back to the plain home screen. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			leaveAll();
		}
	}

	@Override
	public void onBackPressed() {
		leaveAll();
	}

	/**
	 * The search text is cleared before the page is hidden. onClose and stopShaking do nothing
	 * when no folder is open or edit mode is off.
	 */
	private void leaveAll() {
		if (searchPage.getVisibility() == View.VISIBLE) {
			((EditText) searchPage.findViewById(R.id.search_text)).setText("");
			searchPage.setVisibility(View.GONE);
		}
		workspace.onClose();
		workspace.stopShaking();
	}
}
