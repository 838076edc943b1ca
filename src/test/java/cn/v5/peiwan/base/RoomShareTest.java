/*
 * Checks VCloudHelper.roomShare for its two targets, qq and wechat, with a JSON room made of a
 * number and a zone name. With neither app installed, each share shows a not-installed toast and
 * starts nothing. With both installed through the shadow package manager, the QQ share is started
 * for a result from MainActivity and the WeChat share from the application context, and each
 * request's title must contain the room number and the zone.
 */
package cn.v5.peiwan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.v5.peiwan.AppTestEnv;
import cn.v5.peiwan.MainActivity;
import cn.v5.peiwan.R;
import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The engine shares its room (number and zone) to QQ or WeChat through VCloudHelper.roomShare.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomShareTest {

    /**
     * The room as the engine passes it: a JSON object whose roomNo and zoneName must both end up
     * in the share titles checked below.
     */
    static final String ROOM = "{\"roomNo\":1024,\"zoneName\":\"微信大区\"}";

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    /** The QQ app on the phone. */
    static void installQq() {
        // A bare PackageInfo with only the QQ package name is enough for the QQ share; no
        // signature is set.
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(SdkTestEnv.app().getPackageManager()).installPackage(qq);
    }

    /** The WeChat app on the phone, signed as the WeChat SDK expects it to be. */
    static void installWechat() throws Exception {
        // The WeChat SDK's expected signature is held in WX_APP_SIGNATURE; setAccessible lets the
        // test read it whatever its access.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is signed with that same value, so the SDK takes it as the real WeChat.
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(SdkTestEnv.app().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void withoutQqOrWechatTheShareTellsThatTheyAreNotInstalled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        VCloudHelper.roomShare("qq", ROOM);
        // Each missing app gets its own string resource, compared with the toast text
        // BugReportTest.toast reports.
        assertEquals(main.getString(R.string.not_installed_qq), BugReportTest.toast());
        VCloudHelper.roomShare("wechat", ROOM);
        assertEquals(main.getString(R.string.not_installed_wechat), BugReportTest.toast());
        // Both the activity and the application context are checked, since the two shares start
        // their activities from different contexts.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(SdkTestEnv.app()).getNextStartedActivity());
    }

    @Test
    public void withQqAndWechatInstalledTheShareRequestCarriesTheRoomAndZone() throws Exception {
        installQq();
        installWechat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        VCloudHelper.roomShare("qq", ROOM);
        // The QQ share goes out from MainActivity for a result, with the QQ SDK's share request
        // code.
        ShadowActivity.IntentForResult qq = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, qq.intent.getComponent().getPackageName());
        assertEquals(Tencent.REQUEST_QQ_SHARE, qq.requestCode);
        Bundle params = qq.intent.getBundleExtra(Tencent.KEY_PARAMS);
        // The title is read from the KEY_PARAMS bundle; the whole bundle is printed as the failure
        // message.
        assertTrue(params.toString(), params.getString("title").contains("1024") && params.getString("title").contains("微信大区"));

        VCloudHelper.roomShare("wechat", ROOM);
        Intent wechat = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        // Rebuilding the request from the intent's extras reads back the message as the SDK wrote
        // it.
        SendMessageToWX.Req req = new SendMessageToWX.Req(wechat.getExtras());
        assertTrue(req.message.title, req.message.title.contains("1024") && req.message.title.contains("微信大区"));
    }
}
