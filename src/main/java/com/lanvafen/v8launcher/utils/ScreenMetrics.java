/*
 * Caches screen, folder and icon dimensions in static fields, which initialize fills from display
 * metrics and app resources and the getters return. Only initialize writes the fields, so each
 * getter returns 0 until it has run, and the values stay as first read afterwards.
 */
package com.lanvafen.v8launcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.wenyue.ios.nine.launcher.R;

public class ScreenMetrics {
	private static int screenWidth;
	private static int screenHeight;
	private static int folderBgWidth;
	private static int folderBgHeight;
	private static int folderPageWidth;
	private static int folderPageHeight;
	private static int iconWidth;
	private static int iconHeight;
	private static int iconRound;
	private static int folderBgRound;
	private static int iconGap;
	private static int boostPercentTextSize;

	public static void initialize(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// These four are dimension resources converted to pixels; the round values below come from
		// integer resources and are used as raw numbers.
		folderPageWidth = context.getResources().getDimensionPixelSize(R.dimen.folder_page_width);
		folderPageHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_page_height);
		folderBgWidth = context.getResources().getDimensionPixelSize(R.dimen.folder_page_bg_width);
		folderBgHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_page_bg_height);
		boostPercentTextSize = context.getResources().getInteger(R.integer.boost_percent_text_size);
		// The icon size is the pixel size of the mask bitmap, so this drawable must be a
		// BitmapDrawable or the cast throws.
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.appicon_mask);
		Bitmap bm = bd.getBitmap();
		iconWidth = bm.getWidth();
		iconHeight = bm.getHeight();
		iconRound = context.getResources().getInteger(R.integer.icon_round);
		folderBgRound = context.getResources().getInteger(R.integer.folder_bg_round);
		// One seventieth of the screen width in integer division: 1080 pixels gives 15.
		iconGap = context.getResources().getDisplayMetrics().widthPixels / 70;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getFolderBgWidth() {
		return folderBgWidth;
	}

	public static int getFolderBgHeight() {
		return folderBgHeight;
	}

	public static int getFolderPageWidth() {
		return folderPageWidth;
	}

	public static int getFolderPageHeight() {
		return folderPageHeight;
	}

	public static int getIconWidth() {
		return iconWidth;
	}

	public static int getIconHeight() {
		return iconHeight;
	}

	public static int getIconRound() {
		return iconRound;
	}

	public static int getFolderBgRound() {
		return folderBgRound;
	}

	public static int getIconGap() {
		return iconGap;
	}

	public static int getBoostPercentTextSize() {
		return boostPercentTextSize;
	}
}
