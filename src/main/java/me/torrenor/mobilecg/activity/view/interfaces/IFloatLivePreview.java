/*
 * Marker type for floating live previews, declaring nothing beyond IAbstractLivePreview.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IFloatLivePreview extends IAbstractLivePreview {
}
