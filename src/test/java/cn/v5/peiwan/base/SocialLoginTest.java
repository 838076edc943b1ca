/*
 * Runs the app's QQ and WeChat login flows under Robolectric, playing the other app by feeding
 * back the answer each SDK expects. SocialNetworkHelper.login starts the request; the test answers
 * with a token or a code. loggedInAs then waits until the app holds a session the server knows,
 * VCloudHelper is logged in as the stored user, and the IM link is up. Last, it logs in again
 * directly with the same type and code and checks that the server gives the same user id. The
 * static login helper is also used by GameBridgeTest to get a user without the UI.
 */
package cn.v5.peiwan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.v5.peiwan.AppTestEnv;
import cn.v5.peiwan.LoginActivity;
import cn.v5.wzpwapp.wxapi.WXEntryActivity;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.handler.SystemStatus;

/**
 * QQ and WeChat login through SocialNetworkHelper.login: the test plays the QQ and WeChat apps,
 * which answer with a code; the code reaches the app's login, and the user it gives is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    static LoginActivity loginScreen() {
        // The login screen is built with force_stay_here set; the QQ test reads the started
        // request from this activity.
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("force_stay_here", true)).setup().get();
    }

    /** The user (id, session_id, ...) the app's server gives a login of type with code. */
    static com.alibaba.fastjson.JSONObject login(String type, String code) throws Exception {
        // Posts a URL-encoded form to the server's login endpoint with the code, the type and
        // useToken=0.
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestEnv.appServer.url() + "/gameleveling/server/user/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("code=" + code + "&type=" + type + "&useToken=0").getBytes(StandardCharsets.UTF_8));
        }
        // The whole response body is parsed as one JSON object; an error status makes
        // getInputStream throw, which fails the caller.
        try (InputStream in = c.getInputStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logged in to the app's server and IM as the user of that login. */
    static boolean loggedInAs(String type, String code) throws Exception {
        AppConfigHandler config = AppConfigHandler.getInstance(SdkTestEnv.app());
        // The wait ties three states together: the stored session is known to the server, the
        // stored user is the one VCloudHelper logged in with, and the TCP link is up with offline
        // messages loaded.
        assertTrue(SdkTestEnv.await(() -> AppTestEnv.appServer.userOfSession(config.getSession()) != null
                && config.getUserId().equals(VCloudHelper.getInstance().getLoginUserID())
                && SystemStatus.getInstance_().isTcpConnected() && !MainApp.getInstance().isLoadingOfflineMsg()));
        // The server's user for the session, now known to exist, must have the stored id.
        assertEquals(config.getUserId(), AppTestEnv.appServer.userOfSession(config.getSession()).id);
        // A fresh login with the same type and code must give the same id, which shows the app's
        // login used that code; the caller asserts the result.
        return config.getUserId().equals(login(type, code).getString("id"));
    }

    @Test
    public void qqLoginReachesTheAppsLoginWithQqsToken() throws Exception {
        LoginActivity login = loginScreen();
        SocialNetworkHelper.getInstance().login(AppConfig.QQ);

        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The QQ SDK starts its request for a result with the login request code and the app's QQ
        // id.
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode);
        assertEquals(AppConfig.QQ_APP_ID, request.intent.getStringExtra(Tencent.KEY_APP_ID));
        // The answer is a JSON response with ret 0, an openid and an access token.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"ret\":0,\"openid\":\"qq-open-7\",\"access_token\":\"qq-token-7\",\"expires_in\":7776000}"));

        // The code the server login sees for QQ is the access token, not the openid.
        assertTrue(loggedInAs(AppConfig.QQ, "qq-token-7"));
    }

    @Test
    public void wechatLoginReachesTheAppsLoginWithWechatsCode() throws Exception {
        // WeChat must be installed with the signature the SDK expects, or the login request is not
        // started.
        RoomShareTest.installWechat();
        loginScreen();
        SocialNetworkHelper.getInstance().login(AppConfig.WECHAT);

        Intent request = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The auth request is rebuilt from the extras; its state is copied into the response
        // below.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        // WeChat answers to the app's entry screen (the application id's wxapi.WXEntryActivity)
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-9";
        resp.state = req.state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "cn.v5.wzpwapp";
        args.content = "weixin://sendresp?appid=" + AppConfig.WECHAT_APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Delivers the bundle to targetPkgName as the WeChat app would, with content naming the
        // app id; the intent it starts targets the entry screen.
        MMessageActV2.send(SdkTestEnv.app(), args);
        // The token key is added to the started intent before the entry activity is built from it.
        Intent answer = shadowOf(SdkTestEnv.app()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry screen finishes right after passing on the response.
        assertTrue(entry.isFinishing());

        assertTrue(loggedInAs(AppConfig.WECHAT, "wx-code-9"));
    }
}
