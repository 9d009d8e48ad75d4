/*
 * Plain data holder with public count, timeStamp and releasedMemory fields.
 */
package com.lanvafen.v8launcher.utils;

public class BoostRecord {
	public int count;
	public long timeStamp;
	public long releasedMemory;
}
