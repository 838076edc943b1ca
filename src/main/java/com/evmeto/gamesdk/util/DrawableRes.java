/*
 * Looks up drawable resource ids by name through the SDK-wide context, so the ids resolve against
 * the host app's package.
 */
package com.evmeto.gamesdk.util;

import android.content.Context;

import com.evmeto.gamesdk.DouyuGameSdk;

public final class DrawableRes {

    /**
     * These constants are computed once, when the class is first loaded; if the SDK context is
     * still null at that moment, every id is 0 and stays 0 for the process.
     */
    public static final int backNormal = resolveDrawable("douyu_game_back_normal");
    public static final int backPressed = resolveDrawable("douyu_game_back_pressed");
    public static final int closeNormal = resolveDrawable("douyu_game_close_normal");
    public static final int closePressed = resolveDrawable("douyu_game_close_pressed");
    public static final int loadError = resolveDrawable("douyu_game_load_error");
    public static final int floatLight = resolveDrawable("douyu_game_float_light");
    public static final int floatDark = resolveDrawable("douyu_game_float_dark");
    public static final int floatDarkLeft = resolveDrawable("douyu_game_float_dark_left");
    public static final int floatDarkRight = resolveDrawable("douyu_game_float_dark_right");
    public static final int sdkPay = resolveDrawable("douyu_game_sdk_pay");
    public static final int msg1 = resolveDrawable("douyu_game_msg1");
    public static final int msg2 = resolveDrawable("douyu_game_msg2");
    public static final int splashLand = resolveDrawable("douyu_game_splash_land");
    public static final int splashPort = resolveDrawable("douyu_game_splash_port");

    private static int resolveDrawable(String drawableName) {
        Context context = DouyuGameSdk.getInstance().getContext();
        // getIdentifier also returns 0 when no drawable has that name.
        return context == null ? 0 :
                context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

}
