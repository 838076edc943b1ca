/*
 * Drives the cashier page's payment call and checks what the pay callback receives. setUp resets
 * BillingStandIn to unpaid, registers a fresh Result as the pay callback and opens
 * DouyuWebActivity on the server's cashier URL. Each test then invokes the bridge method
 * Js_call_Java_Pay_Sumit with an order string and a pay type.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.cashier.UrlPage;
import com.evmeto.gamesdk.h5.payment.PayLauncher;
import com.evmeto.gamesdk.util.CallbackManager;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import billing.BillingStandIn;
import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The cashier page submits a payment through the JS bridge; the billing stand-ins answer unpaid
 * unless the test sets them paid.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkPayTest {

    private DouyuWebActivity cashier;
    private GameSdkTestEnv.Result result;

    @Before
    public void setUp() throws Exception {
        GameSdkTestEnv.init();
        // The paid flag is static and outlives a test, so every test starts unpaid and only the
        // paid test turns it on.
        BillingStandIn.setPaid(false);
        result = new GameSdkTestEnv.Result();
        CallbackManager.setPayCallback(result);
        DouyuWebActivity.start(SdkTestEnv.app(), UrlPage.class,
                new DouyuSdkParams().put("url", GameSdkTestEnv.server.url() + "/v1/game/cashier"));
        // start only records the launch intent in the shadow application; building the activity
        // from that intent is what creates and resumes the cashier.
        Intent intent = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        cashier = Robolectric.buildActivity(DouyuWebActivity.class, intent).setup().get();
    }

    @Test
    public void unpaidUnionPayReportsPayError() throws Exception {
        GameSdkTestEnv.js(GameSdkTestEnv.bridge(cashier), "Js_call_Java_Pay_Sumit", "tn-001", PayLauncher.PAY_UNIONPAY);

        // The PAY_UNIONPAY path opens a separate screen for a result. The test builds that screen
        // from the recorded intent and hands its result code and data back to the cashier, as the
        // system would.
        ShadowActivity.IntentForResult pay = shadowOf(cashier).getNextStartedActivityForResult();
        assertEquals(10, pay.requestCode);
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        shadowOf(cashier).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());

        assertTrue(result.done);
        assertEquals("-106", result.errorCode);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void paidAlipayReportsSuccess() throws Exception {
        BillingStandIn.setPaid(true);
        GameSdkTestEnv.js(GameSdkTestEnv.bridge(cashier), "Js_call_Java_Pay_Sumit",
                "out_trade_no=9&total_amount=1.00", PayLauncher.PAY_ALIPAY);

        // The PAY_ALIPAY path reports without a result screen and may answer off the test thread,
        // so the result is polled. A null errorCode means onSuccess was the callback that ran.
        assertTrue(SdkTestEnv.await(() -> result.done));
        assertNull(result.errorCode);
        assertTrue(cashier.isFinishing());
    }
}
