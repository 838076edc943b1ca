/*
 * Marker interface that adds no members to IChatPreview, only a distinct type.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IChatPresentationPreview extends IChatPreview {
}
