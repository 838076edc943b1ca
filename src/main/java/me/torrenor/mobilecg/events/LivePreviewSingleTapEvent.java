/*
 * Has no fields or methods, so the type itself is the whole signal.
 */
package me.torrenor.mobilecg.events;

public class LivePreviewSingleTapEvent {
}
