/*
 * Callback interface that passes one object of type T to its implementer.
 */
package me.torrenor.mobilecg.handler;

public interface ObjectGetter<T> {
	void getter(T object);
}
