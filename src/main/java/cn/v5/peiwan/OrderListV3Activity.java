/*
 * loadOrders fetches the first page once in onCreate and hands it to OrderAdapter, which keeps its
 * own copy and redraws the list. A failed or non-2000 answer leaves the list as it was, so the
 * empty view stays. Each row binds the operator's round avatar and name, the creation date, a
 * status icon, the first order item and the order total.
 */
package cn.v5.peiwan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.OrderInfoV3;
import cn.v5.peiwan.model.OrderItemV3;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import cn.v5.peiwan.widget.BaseSingleActivity;
import cn.v5.peiwan.widget.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's orders (my billing), newest first as the server lists them, each shown as the order
 * card of the chat; started with BaseSingleActivity.start.
 */
public class OrderListV3Activity extends BaseSingleActivity {
    /**
     * Only page 1 is requested, so at most this many orders are ever listed.
     */
    private static final int PAGE_SIZE = 20;

    ListView listOrders;
    TextView textEmpty;

    private final OrderAdapter adapter = new OrderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_v3);
        listOrders = (ListView) findViewById(R.id.list_order_v3);
        textEmpty = (TextView) findViewById(R.id.text_order_v3_empty);
        findViewById(R.id.btn_order_list_back).setOnClickListener(v -> finish());
        listOrders.setAdapter(adapter);
        listOrders.setEmptyView(textEmpty);
        loadOrders();
    }

    private void loadOrders() {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .getOrderList(1, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatus() == 2000 && result.getResult() != null) {
                        // Replaces whatever the adapter held.
                        adapter.setOrders(result.getResult());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    private class OrderAdapter extends BaseAdapter {
        /**
         * Created once per adapter and used only from getView on the main thread.
         */
        private final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd");
        private final List<OrderInfoV3> orders = new ArrayList<>();

        /**
         * Copies the list into the adapter's own, so later changes to the passed list don't reach
         * the rows.
         */
        void setOrders(List<OrderInfoV3> list) {
            orders.clear();
            orders.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public OrderInfoV3 getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the ID, so IDs don't stay tied to an order across
            // setOrders.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call, and cleared where there
            // is nothing to show, to keep old values off reused rows.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_order_info, parent, false);
            // createTime goes through new Date(long), so it is read as milliseconds since the
            // epoch and shown as year/month/day.
            OrderInfoV3 order = getItem(position);
            ImageView imageUser = (ImageView) view.findViewById(R.id.image_order_list_item_user);
            Glide.with(OrderListV3Activity.this)
                    .load(order.getOperatorPhotoUrl())
                    .placeholder(R.drawable.avatar_holder)
                    .transform(new GlideCircleTransform(OrderListV3Activity.this))
                    .into(imageUser);
            ((TextView) view.findViewById(R.id.text_order_list_item_user)).setText(order.getOperatorName());
            ((TextView) view.findViewById(R.id.text_order_list_item_time)).setText(dataFormat.format(new Date(order.getCreateTime())));
            ImageView imageStatus = (ImageView) view.findViewById(R.id.image_order_list_item_status);
            // Paid, cancelled and finished each get an icon; any other state shows none.
            if (AppConfig.PAYMENT_STATUS_PAYED.equals(order.getState())) {
                imageStatus.setImageResource(R.drawable.pay_finished);
            } else if (AppConfig.PAYMENT_STATUS_CANCEL.equals(order.getState())) {
                imageStatus.setImageResource(R.drawable.icon_order_cancel);
            } else if (AppConfig.PAYMENT_STATUS_FINISH.equals(order.getState())) {
                imageStatus.setImageResource(R.drawable.icon_order_finish);
            } else {
                imageStatus.setImageDrawable(null);
            }
            TextView textServer = (TextView) view.findViewById(R.id.text_game_server);
            TextView textLevel = (TextView) view.findViewById(R.id.text_game_level);
            TextView textNum = (TextView) view.findViewById(R.id.text_game_num);
            // Only the first item is shown; an order with no items blanks the three fields.
            if (order.getItems() != null && !order.getItems().isEmpty()) {
                OrderItemV3 item = order.getItems().get(0);
                textServer.setText(item.getGameZone());
                textLevel.setText(item.getDivision());
                textNum.setText(getString(R.string.order_item_num, item.getNum()));
            } else {
                textServer.setText(null);
                textLevel.setText(null);
                textNum.setText(null);
            }
            ((TextView) view.findViewById(R.id.text_payment_fee)).setText(getString(R.string.order_fee_card, order.getAmountStr()));
            return view;
        }
    }
}
