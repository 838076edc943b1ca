/*
 * Runs an integration self-check for the SDK and reports every problem it finds, rather than
 * stopping at the first. checkSdkValid tests, in turn, the verifier's version string, required
 * classes and their versions, one asset, the density folders of bundled drawables, declared
 * activities and two manifest meta-data keys. Each failed check adds one line through
 * appendMessage. A closing line then either says all checks passed or points to the integration
 * document, and the full text is logged, shown as a long Toast and returned.
 */
package com.evmeto.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.evmeto.gamesdk.http.GameSdkVerify;
import com.evmeto.livesdk.DouyuLiveSdk;
import com.evmeto.socialize.DYShareAPI;

import java.io.IOException;
import java.io.InputStream;

public final class SdkValidityChecker {

    public static String checkSdkValid(Context context) {

        // A null context ends the check at once; the returned text is the error itself and no
        // Toast is shown.
        if (context == null) {
            SdkUtils.logError("SdkValidity", "context为空");
            return "context为空";
        }

        // Collects one message per failed check, separated by newlines; it stays empty only if
        // every check passes.
        StringBuilder builder = new StringBuilder();

        String version = "";
        try {
            // Catching Throwable rather than Exception also covers Errors such as
            // UnsatisfiedLinkError or NoClassDefFoundError, and all of them are reported as "not
            // integrated". A returned string that differs from the expected one is reported as
            // outdated instead.
            GameSdkVerify verify = new GameSdkVerify(null);
            version = verify.a();
            if (!"1.0.0_Apr 11 2017_18:52:44".equals(version)) {
                appendMessage(builder, "libgamesdk.so不是最新文件");
            }
        } catch (Throwable t) {
            appendMessage(builder, "libgamesdk.so没有集成");
        }

        // Each class is looked up by its exact name, and a missing class adds that jar's message.
        if (!isClassPresent("com.alipay.sdk.app.PayTask")) {
            appendMessage(builder, "alipaysdk.jar文件没有集成或没有忽略混淆");
        }
        if (!isClassPresent("com.alipay.mobilesecuritysdk.MainHandler")) {
            appendMessage(builder, "alipaysecsdk.jar文件没有集成或没有忽略混淆");
        }
        if (!isClassPresent("com.ta.utdid2.device.UTUtdid")) {
            appendMessage(builder, "alipayutdid.jar文件没有集成或没有忽略混淆");
        }
        if (!isClassPresent("com.evmeto.socialize.DYShareAPI")) {
            appendMessage(builder, "SocialSDK_Douyu_pro_gameSDK.jar文件没有集成或没有忽略混淆");
        } else {
            // Reached only when DYShareAPI resolved, so this direct call cannot fail on a missing
            // class. Version codes below 103 are reported as outdated.
            int sdkVersionCode = DYShareAPI.getSDKVersionCode();
            if (sdkVersionCode < 103) {
                appendMessage(builder, "SocialSDK_Douyu_pro_gameSDK.jar不是最新文件");
            }
        }

        if (!isClassPresent("com.evmeto.livesdk.DouyuLiveSdk")) {
            appendMessage(builder, "DouyuLiveSdk.jar文件没有集成或没有忽略混淆");
        } else {
            String version2 = DouyuLiveSdk.getSDKVersion();
            // An exact match is required, so any other version string, older or newer, is
            // reported.
            if (!"1.1.0".equals(version2)) {
                appendMessage(builder, "DouyuLiveSdk.jar不是最新文件");
            }
        }

        if (!isClassPresent("com.unionpay.uppay.PayActivity")) {
            appendMessage(builder, "UPPayPluginExPro.jar文件没有集成或没有忽略混淆");
        }
        if (!isClassPresent("com.unionpay.UPPayAssistEx")) {
            appendMessage(builder, "UPPayAssistEx.jar文件没有集成或没有忽略混淆");
        }

        // Only opening data.bin is attempted; its contents are never read.
        if (!isAssetPresent(context, "data.bin")) {
            appendMessage(builder, "data.bin文件没有集成到assets");
        }

        // 160 is the mdpi density and 480 the xxhdpi density; each image must resolve from that
        // density folder.
        if (!hasDrawableDensity(context, DrawableRes.sdkPay, 160)) {
            appendMessage(builder, "douyu_game_sdk_pay.png文件没有集成到drawable-mdpi");
        }

        if (!hasDrawableDensity(context, DrawableRes.floatDark, 480)) {
            appendMessage(builder, "douyu_game_float_dark.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.floatDarkLeft, 480)) {
            appendMessage(builder, "douyu_game_float_dark_left.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.floatDarkRight, 480)) {
            appendMessage(builder, "douyu_game_float_dark_right.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.floatLight, 480)) {
            appendMessage(builder, "douyu_game_float_light.png文件没有集成到drawable-xxhdpi");
        }

        if (!hasDrawableDensity(context, DrawableRes.backNormal, 480)) {
            appendMessage(builder, "douyu_game_back_normal.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.backPressed, 480)) {
            appendMessage(builder, "douyu_game_back_pressed.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.closeNormal, 480)) {
            appendMessage(builder, "douyu_game_close_normal.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.closePressed, 480)) {
            appendMessage(builder, "douyu_game_close_pressed.png文件没有集成到drawable-xxhdpi");
        }

        if (!hasDrawableDensity(context, DrawableRes.loadError, 480)) {
            appendMessage(builder, "douyu_game_load_error.png文件没有集成到drawable-xxhdpi");
        }


        if (!hasDrawableDensity(context, DrawableRes.msg1, 480)) {
            appendMessage(builder, "douyu_game_msg1.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.msg2, 480)) {
            appendMessage(builder, "douyu_game_msg2.png文件没有集成到drawable-xxhdpi");
        }

        if (!hasDrawableDensity(context, DrawableRes.splashLand, 480)) {
            appendMessage(builder, "douyu_game_splash_land.png文件没有集成到drawable-xxhdpi");
        }
        if (!hasDrawableDensity(context, DrawableRes.splashPort, 480)) {
            appendMessage(builder, "douyu_game_splash_port.png文件没有集成到drawable-xxhdpi");
        }

        // Each activity must resolve by its explicit class name within this app's manifest.
        if (!isActivityDeclared(context, "com.evmeto.gamesdk.AuthProxyActivity")) {
            appendMessage(builder, "com.evmeto.gamesdk.AuthProxyActivity没有在AndroidManifest中配置");
        }
        if (!isActivityDeclared(context, "com.evmeto.gamesdk.h5.DouyuWebActivity")) {
            appendMessage(builder, "com.evmeto.gamesdk.h5.DouyuWebActivity没有在AndroidManifest中配置");
        }
        if (!isActivityDeclared(context, "com.alipay.sdk.app.H5PayActivity")) {
            appendMessage(builder, "com.alipay.sdk.app.H5PayActivity没有在AndroidManifest中配置");
        }
        if (!isActivityDeclared(context, "com.unionpay.uppay.PayActivity")) {
            appendMessage(builder, "com.unionpay.uppay.PayActivity没有在AndroidManifest中配置");
        }
        if (!isActivityDeclared(context, "com.unionpay.UPPayWapActivity")) {
            appendMessage(builder, "com.unionpay.UPPayWapActivity没有在AndroidManifest中配置");
        }

        // Empty and missing meta-data values both fail this check.
        if (TextUtils.isEmpty(SdkUtils.getAppIdFromManifest(context))) {
            appendMessage(builder, "DOUYU_APP_ID没有在AndroidManifest中配置");
        }
        if (TextUtils.isEmpty(SdkUtils.getAppScopeFromManifest(context))) {
            appendMessage(builder, "DOUYU_APP_SCOPE没有在AndroidManifest中配置");
        }

        // An empty builder means no check failed, so the success line becomes the only message.
        if (TextUtils.isEmpty(builder)) {
            appendMessage(builder, "斗鱼游戏SDK资源检查正确，可开始SDK接入，接入成功后请将游戏apk提供给斗鱼后台打渠道测试支付功能");
        } else {
            appendMessage(builder, "***请参考SDK接入文档***");
        }

        // logError ignores DEBUG, so the result is logged in every build.
        SdkUtils.logError("SdkValidity", "checkSdkValid result:" + builder);
        // Toast.makeText needs a thread with a Looper, so calling this method from a background
        // thread throws here.
        Toast.makeText(context, builder, Toast.LENGTH_LONG).show();
        return builder.toString();
    }

    // 检查是否包含该类
    private static boolean isClassPresent(String className) {
        // Only ClassNotFoundException maps to false. Class.forName also runs the class's static
        // initialiser, and any error from that propagates.
        boolean isPresent;
        try {
            Class.forName(className);
            isPresent = true;
        } catch (ClassNotFoundException e) {
            isPresent = false;
        }
        return isPresent;
    }

    // 检查drawable是否放在指定密度的目录中
    private static boolean hasDrawableDensity(Context context, int drawableId, int density) {
        // getValue with resolveRefs true fills value.density with the density of the folder the
        // resource was resolved from on this device, so a resource present only in drawable-xxhdpi
        // yields 480. An unknown id throws and counts as false.
        try {
            TypedValue value = new TypedValue();
            context.getResources().getValue(drawableId, value, true);
            if (value.density == density) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * resolveActivity returns null when the explicit component is not declared in the manifest,
     * which maps to false.
     */
    private static boolean isActivityDeclared(Context context, String activityName) {
        boolean declared = false;
        Intent intent = new Intent();
        intent.setClassName(context, activityName);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info != null) {
            declared = true;
        }
        return declared;
    }

    // 检查assets文件是否存在
    private static boolean isAssetPresent(Context context, String assetName) {
        // AssetManager.open throws when the asset is missing, which leaves false. The stream is
        // closed in finally on either path.
        boolean present = false;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            if (inputStream != null) {
                present = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return present;
    }

    /**
     * Empty messages are skipped, and a newline goes only between messages, so "a" then "b" gives
     * "a\nb" with no leading or trailing break.
     */
    private static void appendMessage(StringBuilder builder, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append("\n");
            }
            builder.append(message);
        }
    }
}
