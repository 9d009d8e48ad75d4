/*
 * Checks a server for a newer version and offers it in a dialog. checkOncePerDay starts an
 * UpdateCheckThread at most once per calendar day; the thread calls checkUpdate, which queries the
 * upgrade endpoint with the current version code, stores the version name, download link and
 * notes, and posts ShowUpdateDialogTask to the handler. The confirm button opens the link and the
 * cancel button dismisses the dialog. The Handler binds to the Looper of the thread that first
 * calls getInstance, which must have one.
 */
package com.lanvafen.v8launcher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.wenyue.ios.nine.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	private String apkUrl;
	private String latestVersionName;
	private String upgradeInfo;
	private Handler handler = new Handler();
	private static UpdateChecker instance;
	private static String checkUpdateTimeKey = "check_update_time";

	public static UpdateChecker getInstance() {
		if (instance == null)
			instance = new UpdateChecker();
		return instance;
	}

	final void checkUpdate(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppConfig.getUpgradeUrl());
		// Because the URL already holds "?", buildUrl later appends its device parameters after
		// "&".
		sb.append("?");
		sb.append("version_code=");
		sb.append(DeviceUtil.getVersionCode(context));
		String url = sb.toString();
		String resp = HttpUtil.httpGet(url);
		if (resp != null) {
			try {
				JSONObject json = new JSONObject(resp);
				if (json != null) {
					if (json.has("data")) {
						// "data" is read as text and parsed again, so it may arrive either as a
						// nested object or as a string that holds one.
						resp = json.getString("data");
						if (resp != null) {
							json = new JSONObject(resp);
							if (json != null) {
								if (json.has("is_latest")) {
									if (json.getBoolean("is_latest") == false) {
										if (json.has("version_name")) {
											latestVersionName = json.getString("version_name");
											if (json.has("apk")) {
												apkUrl = json.getString("apk");
												if (json.has("upgrade_info")) {
													upgradeInfo = json.getString("upgrade_info");
													// The dialog is posted only when is_latest is false
													// and version_name, apk and upgrade_info are all
													// present; otherwise nothing happens, and a
													// JSONException is only logged.
													handler.post(new ShowUpdateDialogTask(this, context));
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	final void showUpgradeDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.upgrade_prompt);
		builder.setMessage(upgradeInfo);
		builder.setPositiveButton(R.string.upgrade_confirm, new UpgradeConfirmListener(this, context));
		builder.setNegativeButton(R.string.upgrade_cancel, new UpgradeCancelListener(this));
		builder.show();
	}

	final void openApkUrl(Context context) {
		Intent intent = new Intent();
		// apkUrl is set by checkUpdate before the dialog that leads here is posted.
		intent.setData(Uri.parse(apkUrl));
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	public void checkOncePerDay(Context context) {
		String today = getTodayDate();
		String lastCheckDate = DeviceUtil.getPrefString(context, checkUpdateTimeKey, "");
		if (today.equals(lastCheckDate) == false) {
			startCheckThread(context);
			// The date is stored as soon as the thread starts, so a failed check is not retried
			// until the next day.
			lastCheckDate = today;
			DeviceUtil.putPrefString(context, checkUpdateTimeKey, lastCheckDate);
		}
	}

	public String getTodayDate() {
		// Gives a yyyy-MM-dd string in the default time zone; a change of this string marks a new
		// day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		return date;
	}

	public void startCheckThread(Context context) {
		UpdateCheckThread thread = new UpdateCheckThread(this, context);
		thread.start();
	}
}
