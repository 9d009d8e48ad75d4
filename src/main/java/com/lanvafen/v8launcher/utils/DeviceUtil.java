/*
 * Static helpers with no state of their own, each reading one fact from the Context, the system or
 * the file system. The version lookups return "" or 0 when the package cannot be found. The
 * address lookup returns "" and isWifi returns false when nothing usable is found. String
 * preferences go to and from the default SharedPreferences, so keys written by putPrefString are
 * read back by getPrefString.
 */
package com.lanvafen.v8launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormatSymbols;
import java.util.Collections;

/**
 * The device figures that requests carry, this app's version, its preferences and day names.
 */
public class DeviceUtil {

	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as not on Wi-Fi.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 1 when an su binary is on one of the usual paths, else 0.
	 */
	public static int getRootState() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return 1;
			}
		}
		return 0;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 ask only for the basic PackageInfo fields, which include the version name
			// and code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The first IPv4 address that is not a loopback one, or an empty string.
	 */
	public static String getIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so that
			// order decides which address is first. A SocketException is swallowed and leads to
			// "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}

	public static String getLanguage(Context context) {
		// Configuration.locale gives the ISO 639 language code, such as en, without the country.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putPrefString(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		// apply writes to disk in the background, but the new value is seen at once by
		// getPrefString.
		editor.apply();
	}

	/**
	 * The day's full name in the device's language, for a Calendar.DAY_OF_WEEK value (1 is Sunday).
	 */
	public static String getDayName(int dayOfWeek) {
		// getWeekdays is indexed by the Calendar constants, so 1 to 7 map straight to Sunday
		// through Saturday. Index 0 names no day, and values above 7 throw
		// ArrayIndexOutOfBoundsException.
		return new DateFormatSymbols().getWeekdays()[dayOfWeek];
	}
}
