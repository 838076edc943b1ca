/*
 * Holds no data, and receivers can distinguish it only by its class.
 */
package me.torrenor.mobilecg.events;

public class SceneCreateResultEvent {
}
