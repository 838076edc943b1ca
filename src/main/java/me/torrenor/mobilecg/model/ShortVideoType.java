/*
 * Integer codes for three short video kinds: 0, 1 and 2.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class ShortVideoType {
	public static final int NORMAL = 0;
	public static final int JUMP = 1;
	public static final int FACE = 2;
}
