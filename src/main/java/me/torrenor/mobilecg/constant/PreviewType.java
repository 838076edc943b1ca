/*
 * Mode of the image preview page, one of five: single, talk, demo, avatar or local.
 */
package me.torrenor.mobilecg.constant;

/**
 * 图片预览页面的预览类型
 */
public enum  PreviewType {
    SINGLE,
    TALK,
    DEMO,
    AVATAR,  // 点击大图check符号后，直接预览图片 类型是大图的弹出预览框
    LOCAL
}
