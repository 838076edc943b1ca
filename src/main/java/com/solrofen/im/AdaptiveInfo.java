package com.solrofen.im;

/**
 * Media adaptation details the native agent passes to MediaListener.mediaAdaptiveInfo.
 */
public class AdaptiveInfo {
}
