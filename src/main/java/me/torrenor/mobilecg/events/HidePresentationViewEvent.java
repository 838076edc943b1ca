/*
 * Has no fields or methods, so the type alone is the signal.
 */
package me.torrenor.mobilecg.events;

public class HidePresentationViewEvent {
}
