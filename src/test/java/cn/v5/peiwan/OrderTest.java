/*
 * Covers the order screens. OrderActivityV3 shows the unit fee, creates the order on the server
 * when pay is tapped, opens the game SDK's cashier, and reports the order's paid or unpaid state
 * afterwards. OrderV2Activity orders a coach, keeps its game count between 1 and 10, and submits
 * the count and total. The billing list shows orders newest first. The cashier is driven through
 * OrdersTestEnv.cashierPays, and each test signs in with its own session id.
 */
package cn.v5.peiwan;

import static cn.v5.peiwan.OrdersTestEnv.started;
import static cn.v5.peiwan.OrdersTestEnv.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.payment.PayLauncher;
import com.unionpay.uppay.PayActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import billing.BillingStandIn;
import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.User;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import me.torrenor.mobilecg.SdkTestEnv;

/**
 * Orders: a product ordered from the home tab (priced by the server, paid in the game SDK's
 * cashier), a coach order, and my billing on the profile tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    /** The order screen as the home tab starts it: 2 games of gold on the QQ zone, 20 each. */
    private static OrderActivityV3 orderGold() throws Exception {
        // A bare activity stands in for the home screen here, serving only as the context that
        // starts the order screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OrderActivityV3.start(home, "p-gold", "20", "QQ大区", "黄金", 2);
        return started(OrderActivityV3.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anOrderIsPricedByTheServerAndAnUnpaidPaymentSaysSo() throws Exception {
        User user = OrdersTestEnv.signIn("sid-order-unpaid", false);
        BillingStandIn.setPaid(false);
        OrderActivityV3 order = orderGold();
        // Before paying, the fee line shows the unit price.
        assertEquals("单价: 20元", text(order.getWindow().getDecorView(), R.id.text_order_v3_fee));

        // Tapping pay creates the order on the server and opens the cashier. The fee line then
        // switches to the total: 2 games × 20 = 40.
        tap(order.btnPay);
        DouyuWebActivity cashier = started(DouyuWebActivity.class);
        List<AppServer.Order> orders = AppTestEnv.appServer.ordersOf(user.getId());
        assertEquals(1, orders.size());
        assertEquals("40", orders.get(0).amount.toPlainString());
        assertEquals("订单金额: 40元", text(order.getWindow().getDecorView(), R.id.text_order_v3_fee));

        // Calls the cashier's script with a trade number and PAY_UNIONPAY. This starts that pay
        // activity for a result, and its result is then fed back to the cashier.
        OrdersTestEnv.cashierPays(cashier, "tn-1", PayLauncher.PAY_UNIONPAY);
        ShadowActivity.IntentForResult pay = shadowOf(cashier).getNextStartedActivityForResult();
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        shadowOf(cashier).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());

        // the server's answer for the order: unpaid, and pay may be tapped again
        assertTrue(SdkTestEnv.await(() -> order.btnPay.isEnabled()));
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals("订单状态: 未支付", text(order.getWindow().getDecorView(), R.id.text_order_v3_state));
        // The order on the server is still unpaid.
        assertEquals(AppServer.ORDER_UNPAID, orders.get(0).state);
    }

    @Test
    public void aPaidOrderIsShownPaid() throws Exception {
        User user = OrdersTestEnv.signIn("sid-order-paid", false);
        OrderActivityV3 order = orderGold();
        tap(order.btnPay);
        DouyuWebActivity cashier = started(DouyuWebActivity.class);

        // the payment goes through, and the payment platform tells the app's server
        BillingStandIn.setPaid(true);
        // The server marks the order paid before the cashier reports the payment, so the app's
        // state check then finds it paid.
        AppTestEnv.appServer.orderPaid(AppTestEnv.appServer.ordersOf(user.getId()).get(0).id);
        OrdersTestEnv.cashierPays(cashier, "out_trade_no=1&total_amount=40.00", PayLauncher.PAY_ALIPAY);

        assertTrue(SdkTestEnv.await(() -> text(order.getWindow().getDecorView(), R.id.text_order_v3_state).equals("订单状态: 支付成功")));
        // A paid order can no longer be paid, so the pay button is disabled.
        assertTrue(!order.btnPay.isEnabled());
    }

    @Test
    public void theCoachOrderCountStaysWithinItsBoundsAndPaySubmitsTheOrder() throws Exception {
        User user = OrdersTestEnv.signIn("sid-order-coach", false);
        Intent intent = new Intent(SdkTestEnv.app(), OrderV2Activity.class)
                .putExtra("trainer_id", "t-anna").putExtra(AppConfig.GAME_TYPE, AppConfig.GAME_TYPE_UP);
        OrderV2Activity order = Robolectric.buildActivity(OrderV2Activity.class, intent).setup().get();
        // The coach's price and name load from the server. The money text is polled until it shows
        // the price of one game, 25.
        assertTrue(SdkTestEnv.await(() -> order.orderMoney.getText().toString().equals("25元")));
        assertEquals("安娜", order.coachName.getText().toString());

        // Minus at 1 stays at 1, eleven pluses stop at 10, and one minus then gives 9. The total
        // is 9 × 25 = 225.
        tap(order.findViewById(R.id.btn_order_num_minus));
        assertEquals("1", order.textOrderNum.getText().toString());
        for (int i = 0; i < 11; i++) {
            tap(order.findViewById(R.id.btn_order_num_plus));
        }
        assertEquals("10", order.textOrderNum.getText().toString());
        tap(order.findViewById(R.id.btn_order_num_minus));
        assertEquals("9", order.textOrderNum.getText().toString());
        assertEquals("225元", order.orderMoney.getText().toString());

        tap(order.findViewById(R.id.btn_order_pay_now));
        started(DouyuWebActivity.class);
        // The submitted order carries the same count and total that the screen showed.
        AppServer.Order submitted = AppTestEnv.appServer.ordersOf(user.getId()).get(0);
        assertEquals(9, submitted.num);
        assertEquals("225", submitted.amount.toPlainString());
    }

    @Test
    public void myBillingListsTheOrdersNewestFirst() throws Exception {
        OrdersTestEnv.signIn("sid-order-billing", false);
        HttpRequest api = RetrofitFactory.createAuthedRetrofit().create(HttpRequest.class);
        // Two orders are placed directly through the API, the p-diamond one last, so it must be
        // listed first.
        api.orderProductV3("p-bronze", 1, "微信大区").toBlocking().first();
        api.orderProductV3("p-diamond", 3, "QQ大区").toBlocking().first();

        MainActivity main = OrdersTestEnv.profileTab();
        tap(main.findViewById(R.id.profile_my_billing));
        OrderListV3Activity billing = started(OrderListV3Activity.class);
        ListView list = (ListView) billing.findViewById(R.id.list_order_v3);
        assertTrue(SdkTestEnv.await(() -> list.getAdapter().getCount() == 2));

        // Calling getView with no convert view builds each row straight from the adapter, without
        // laying out the list.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("QQ大区", text(newest, R.id.text_game_server));
        assertEquals("钻石", text(newest, R.id.text_game_level));
        assertEquals("3局", text(newest, R.id.text_game_num));
        // 3 games totalling 135 means 45 per game.
        assertEquals("订单金额: 135元", text(newest, R.id.text_payment_fee));
        assertEquals("微信大区", text(list.getAdapter().getView(1, null, list), R.id.text_game_server));
    }
}
