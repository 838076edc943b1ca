/*
 * Declares string lookup by int resource id, with an overload that takes format arguments.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IResource {
    String getString(int id);
    String getString(int id, Object... formatArgs);
}
