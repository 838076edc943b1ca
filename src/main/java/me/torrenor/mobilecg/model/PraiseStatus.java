/*
 * Integer constants for praise state: 1 for liked, 0 as the default.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class PraiseStatus {
	/**
	 * 赞
	 * */
	public final static int like = 1;
	/**
	 * 没赞过，缺省值
	 * */
	public final static int unpraised = 0;
}
