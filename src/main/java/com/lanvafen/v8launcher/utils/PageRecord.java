package com.lanvafen.v8launcher.utils;

public class PageRecord {
	public int count;
	public long timeStamp;
	public long releasedMemory;
}
