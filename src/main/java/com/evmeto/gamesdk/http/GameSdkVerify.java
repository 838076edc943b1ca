/*
 * Loads the native gamesdk library when the class is first initialised. The constructor ignores
 * its context.
 */
package com.evmeto.gamesdk.http;

import android.content.Context;

/**
 * libgamesdk.so的Java接口
 */
public final class GameSdkVerify {

    static {
        System.loadLibrary("gamesdk");
    }

    public GameSdkVerify(Context context) {
    }

    /**
     * @return libgamesdk.so的版本
     */
    public native String a();
}
