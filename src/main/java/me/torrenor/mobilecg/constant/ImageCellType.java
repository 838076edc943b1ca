/*
 * Three image grid cell kinds: image, folder and camera.
 */
package me.torrenor.mobilecg.constant;

public enum ImageCellType {
    IMAGE,
    FOLDER,
    CAMERA
}
