/*
 * Declares conversion of any object to a JSON String, and of a String back to an instance of a
 * given Class.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface IJsonHandler {
	public String toJson(Object obj);

	public <T> T fromJson(String info, Class<T> classOfT);
}
