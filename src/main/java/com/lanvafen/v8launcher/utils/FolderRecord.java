/*
 * Plain data holder with public index, folderId and time fields.
 */
package com.lanvafen.v8launcher.utils;

public class FolderRecord {
	public int index;
	public long folderId;
	public long time;
}
