/*
 * Single-method callback interface that delivers one result of type T.
 */
package me.torrenor.mobilecg.util;

public interface CommonCallback<T> {

    void callback(T result);

}
