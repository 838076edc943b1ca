/*
 * Checks two integration helpers. SignUtils.sign either returns the signing string with its MD5 or
 * lists what the query lacks. SdkValidityChecker's report on the initialized test application must
 * name exactly the expected gaps.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmeto.gamesdk.util.SdkValidityChecker;
import com.evmeto.gamesdk.util.SignUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The SDK's integration tools: the pay-parameter signer and the integration check.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkToolsTest {

    @Test
    public void signsAGoodQueryAndListsWhatABadOneLacks() throws Exception {
        // The query below, reordered: fields sorted by name, key moved to the end and timestamp
        // dropped.
        String signed = "amount=100&area_id=2&order_id=1&role_name=r&title=t&key=k";
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(signed.getBytes(StandardCharsets.UTF_8));
        // Upper-case hex, two digits per byte, giving 32 characters for the 16-byte digest.
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02X", b & 0xff));
        }
        assertEquals("正确签名前字符串:" + signed + " 签名为:" + hex,
                SignUtils.sign("order_id=1&area_id=2&role_name=r&title=t&amount=100&key=k&timestamp=5"));

        // With only order_id and amount=1.5, each missing field and the non-integer amount add a
        // message in turn, joined with no separator.
        assertEquals("area_id为空role_name为空title为空amount应为整型数据单位为分key为空",
                SignUtils.sign("order_id=1&amount=1.5"));
    }

    @Test
    public void validityReportTellsWhatIsThere() throws Exception {
        GameSdkTestEnv.init();
        // Each assertion below passes the whole report as its message, so a failure shows all of
        // it.
        String report = SdkValidityChecker.checkSdkValid(SdkTestEnv.app());

        // the native library's stand-in is there but is not the real one
        assertTrue(report, report.contains("libgamesdk.so不是最新文件"));
        assertFalse(report, report.contains("libgamesdk.so没有集成"));
        assertTrue(report, report.contains("DouyuLiveSdk.jar不是最新文件"));
        // resources, assets and the SDK's activities are in place
        assertFalse(report, report.contains("没有集成到"));
        assertFalse(report, report.contains("com.evmeto.gamesdk"));
        assertFalse(report, report.contains("DOUYU_APP_ID"));
        // the Alipay pieces beside PayTask are not
        assertTrue(report, report.contains("alipaysecsdk.jar文件没有集成"));
        assertTrue(report, report.endsWith("***请参考SDK接入文档***"));
    }
}
