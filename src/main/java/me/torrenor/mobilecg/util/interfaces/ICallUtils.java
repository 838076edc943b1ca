/*
 * Declares video call entry points. The FROM_ constants are plain String values, and requestCall
 * and requestCallFromOtherActivity each take a String parameter named from.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface ICallUtils {
	public static final String FROM_CHAT = "chat";
	public static final String FROM_MAIN = "main";
	public static final String FROM_FIND = "find";
	public static final String FROM_INSTANCE = "instance";
	public static final String FROM_SHORTCUT = "shortcut";

	void videoIncoming();

	void floatVideo2Live();

	boolean requestCall(String contactId, String from);

	void requestCallFromOtherActivity(String from);

}
