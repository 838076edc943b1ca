/*
 * Declares one operation that combines two String arrays into a returned String array.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface IArrayUtil {

	String[] concat(String[] a, String[] b);
}
