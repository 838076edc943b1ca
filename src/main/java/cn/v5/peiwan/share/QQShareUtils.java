/*
 * Creates one Tencent client per instance for the app's QQ id, checks for the QQ app by package
 * name, and builds a share bundle for a room.
 */
package cn.v5.peiwan.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.v5.peiwan.R;
import cn.v5.peiwan.base.AppConfig;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Sharing a game room to a QQ friend.
 */
public class QQShareUtils {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Context context;
    private final Tencent tencent;

    public QQShareUtils(Context context) {
        this.context = context;
        this.tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, context);
    }

    /**
     * True only when the package manager knows the QQ package; the lookup throws, rather than
     * returning null, when the package is missing.
     */
    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareRoomToFriends(Activity activity, int roomNo, String zoneName) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Title and summary carry the same text: zone "Alpha" and room 12 give "Alpha 12".
        params.putString("title", zoneName + " " + roomNo);
        params.putString("summary", zoneName + " " + roomNo);
        params.putString("targetUrl", AppConfig.WX_SHARE_URL);
        params.putString("appName", context.getString(R.string.app_name));
        // Every outcome of the share is ignored, so completion, error and cancel all pass
        // silently.
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
