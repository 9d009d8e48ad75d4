package com.lanvafen.v8launcher.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lanvafen.v8launcher.LaucherApplication;

import java.util.List;

/**
 * The device's memory in use, in percent, and the boost that frees the background processes of
 * other apps.
 */
public class TaskUtil {
	public int usedPercent;

	public static TaskUtil getInstance() {
		// Each call reads the memory afresh and returns a new object.
		return getMemoryInfo();
	}

	public static TaskUtil getMemoryInfo() {
		TaskUtil info = new TaskUtil();
		info.usedPercent = usedPercent(LaucherApplication.getContext());
		return info;
	}

	private static int usedPercent(Context context) {
		ActivityManager.MemoryInfo memory = readMemory(context);
		if (memory.totalMem <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps the precision. Example: total 4096 MB and available
		// 1024 MB give 3072 * 100 / 4096 = 75.
		return (int) ((memory.totalMem - memory.availMem) * 100 / memory.totalMem);
	}

	private static ActivityManager.MemoryInfo readMemory(Context context) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		return memory;
	}

	/**
	 * Kills the background processes of every package but this one; the record holds how many
	 * packages were asked, when, and the memory that came back, in MB.
	 */
	public static BoostRecord boost(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		long before = readMemory(context).availMem;
		BoostRecord record = new BoostRecord();
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// A higher importance value means less important, so foreground and visible
				// processes are skipped.
				if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || process.pkgList == null) {
					continue;
				}
				for (String pkg : process.pkgList) {
					if (!pkg.equals(context.getPackageName())) {
						manager.killBackgroundProcesses(pkg);
						// Counts every package in every process, so a package listed in two
						// processes counts twice.
						record.count++;
					}
				}
			}
		}
		record.timeStamp = System.currentTimeMillis();
		// A drop in free memory is clamped to 0. Bytes become whole MB, e.g. 52428800 gives 50.
		record.releasedMemory = Math.max(0, readMemory(context).availMem - before) / (1024 * 1024);
		return record;
	}
}
