/*
 * Integer constants for read state: 1 for read, 0 for unread as the default.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class ReadStatus {
	/**
	 * 已读
	 * */
	public final static int READ = 1;
	/**
	 * 未读，默认为未读
	 */
	public final static int UNREAD = 0;
}
