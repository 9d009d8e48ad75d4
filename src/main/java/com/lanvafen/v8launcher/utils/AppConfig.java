/*
 * Static settings: the channel sent with every request, fixed endpoint addresses, and the alpha
 * used for folder icon backgrounds.
 */
package com.lanvafen.v8launcher.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppConfig {
	public static String channel = "web";
	public static String fallbackChannel = "";
	public static String webChannel = "web";
	public static String defaultChannel = "web";

	public static String getUpgradeUrl() {
		return "http://api.launcher.example/api/ilaucherclient/upgrade/";
	}

	public static String getReportUrl() {
		return "http://report.launcher.example/ilaucher/";
	}

	public static String getCategoryUrl() {
		return "http://report.launcher.example/ilaucher_appcategory/";
	}

	/**
	 * Overwrites channel with the UMENG_CHANNEL manifest metadata; if the package lookup fails,
	 * channel keeps its previous value.
	 */
	public static void loadChannel(Context context) {
		try {
			channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static int getPaintAlpha() {
		// 150 of 255, so backgrounds drawn with it are partly transparent.
		return 150;
	}
}
