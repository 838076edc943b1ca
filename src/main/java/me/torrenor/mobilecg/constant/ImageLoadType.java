/*
 * Load modes: thumbnail only, thumbnail then original, or original only.
 */
package me.torrenor.mobilecg.constant;

public enum ImageLoadType {
    THUMB_ONLY,
    THUMB_AND_ORIGINAL,
    ORIGINAL
}
