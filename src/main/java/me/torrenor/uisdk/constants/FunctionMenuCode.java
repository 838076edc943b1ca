/*
 * Fixed negative integer codes naming the four built-in extension menu actions: voice, video,
 * image and photo.
 */
package me.torrenor.uisdk.constants;

/**
 * 扩展功能按钮的code
 */
public interface FunctionMenuCode {

    public static final int VOICE_RECORD = -1;

    public static final int VIDEO_RECORD = -2;

    public static final int IMAGE_CHOOSE = -3;

    public static final int PHOTO_CAPTURE = -4;

}
