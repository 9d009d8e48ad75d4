/*
 * A desktop item that shows a fixed wallpaper icon. When tapped outside edit mode, it opens the
 * system chooser for activities handling ACTION_SET_WALLPAPER.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.content.Intent;

import com.lanvafen.v8launcher.data.AppLoader;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.lanvafen.v8launcher.utils.StatisticHelper;
import com.wenyue.ios.nine.launcher.R;

public class WallpaperItem extends DesktopItem {

	public WallpaperItem(Context context, ItemInfo appInfo) {
		super(context, appInfo);
		initWallpaper(context);
	}

	private void initWallpaper(Context context) {

		maskWidth = ScreenMetrics.getIconWidth();
		maskHeight = ScreenMetrics.getIconHeight();

		// The base icon is replaced with the wallpaper drawable, and appInfo is pointed at the
		// same bitmap.
		icon = AppLoader.loadScaledIcon(R.drawable.app_wallpaper);
		appInfo.icon = icon;

	}

	@Override
	public void handleClick(int x, int y) {
		if (!listener.isEditing()) {
			Intent localIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
			// The set-wallpaper intent is wrapped as EXTRA_INTENT of a chooser, so the user picks
			// the handling app under the titled prompt from resources.
			Intent chooseIntent = new Intent("android.intent.action.CHOOSER");
			chooseIntent.putExtra(Intent.EXTRA_INTENT, localIntent);
			chooseIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.choose_wallpaper));
			context.startActivity(chooseIntent);
			listener.onItemLaunched(this);
			StatisticHelper.reportEvent("WALLPAPER_CLICK");
		}

	}
}
