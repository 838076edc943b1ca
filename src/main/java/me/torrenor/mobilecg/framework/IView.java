/*
 * Empty marker type that every view given to a presenter must implement.
 */
package me.torrenor.mobilecg.framework;

public interface IView {
}
