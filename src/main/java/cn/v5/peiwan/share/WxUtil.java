/*
 * Sends a webpage share of a room to the WeChat timeline scene, through a fresh API object on each
 * call.
 */
package cn.v5.peiwan.share;

import android.content.Context;

import cn.v5.peiwan.base.AppConfig;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sharing a game room to WeChat Moments.
 */
public class WxUtil {

    public static boolean isWechatInstalled(Context context) {
        return api(context).isWXAppInstalled();
    }

    public static void shareFriends(Context context, int roomNo, String zoneName) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppConfig.WX_SHARE_URL;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = zoneName + " " + roomNo;
        message.description = zoneName + " " + roomNo;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request, made distinct per millisecond by the current time.
        req.transaction = "room" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api(context).sendReq(req);
    }

    /**
     * Creates and registers a new IWXAPI each time, so both public methods register the app on
     * every call.
     */
    private static IWXAPI api(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.WECHAT_APP_ID, true);
        api.registerApp(AppConfig.WECHAT_APP_ID);
        return api;
    }
}
