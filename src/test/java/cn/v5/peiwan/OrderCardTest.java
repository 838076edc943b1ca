/*
 * Checks that an order sent as a user-defined chat message renders as an order card. A real order
 * is created on the test server and turned into JSON with Gson as the message content under
 * AppConfig.ORDER_ITEM_TYPE. It is then sent to an operator, and the opened chat must show one row
 * of that view type carrying the order's fields. IM must be signed in, so signIn is called with im
 * set to true.
 */
package cn.v5.peiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.OrderInfoV3;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.model.UserDefineMsgData;
import me.torrenor.uisdk.activity.ChatActivity;

/**
 * An order card in a chat: a user-defined message carrying an order shows as the order, through
 * the app's ChatViewOrderInfoHolderHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCardTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    /**
     * Returns the text of the TextView with that id under root. If the view is missing, getText
     * fails with a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anOrderMessageShowsAsTheOrderCard() throws Exception {
        OrdersTestEnv.signIn("sid-card", true);
        // Orders 2 games of p-silver through the authed API and blocks for the result. The
        // result's JSON becomes the card's content.
        OrderInfoV3 order = RetrofitFactory.createAuthedRetrofit().create(HttpRequest.class)
                .orderProductV3("p-silver", 2, "微信大区").toBlocking().first().getResult();
        UserDefineMsgData data = new UserDefineMsgData();
        data.setPushText("订单");
        data.setContent(new Gson().toJson(order));
        SdkTestEnv.sdk().sendMessage("kefu-lily", AppConfig.ORDER_ITEM_TYPE, data, false);

        ChatActivity chat = OrdersTestEnv.openChat("kefu-lily");
        RecyclerView list = chat.getChatView().getChatList();
        // The chat must hold exactly this one message.
        assertTrue(SdkTestEnv.await(() -> list.getChildCount() == 1));
        View card = list.getChildAt(0);
        // The row's view type must equal the message type, which shows that the message type chose
        // the row's holder.
        assertEquals(AppConfig.ORDER_ITEM_TYPE, list.getChildViewHolder(card).getItemViewType());
        assertEquals(order.getOperatorName(), text(card, R.id.text_order_list_item_user));
        assertEquals("微信大区", text(card, R.id.text_game_server));
        assertEquals("白银", text(card, R.id.text_game_level));
        assertEquals("2局", text(card, R.id.text_game_num));
        // 2 games came to 30 in total, so the server priced this product at 15 per game.
        assertEquals("订单金额: 30元", text(card, R.id.text_payment_fee));
    }
}
