/*
 * Renders order-info chat messages as a card. getViewType maps each message it is asked about to
 * one fixed view type, createViewHolder inflates the order card layout for it, and
 * OrderInfoViewHolder.bind parses the message's raw JSON into an OrderInfoV3. bind then fills the
 * card's avatar, operator name, creation date, status icon, first item's game details and fee.
 */
package cn.v5.peiwan.model;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.v5.peiwan.R;
import cn.v5.peiwan.widget.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.torrenor.mobilecg.adapter.viewholder.AvatarViewHolder;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.sdk.ChatViewHolderHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatViewOrderInfoHolderHandler implements ChatViewHolderHandler {

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_order_info, parent, false);
        RecyclerView.ViewHolder viewHolder = new OrderInfoViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getViewType(DuduMessage msg, int msgType, boolean senderIsMe) {
        Log.d("Peiwan", "msgType: " + msgType + ", msg: " + msg);
        // Returns the same type 10000 whatever the message, type or sender, so every message
        // routed to this handler gets the order card holder built in createViewHolder.
        return 10000;
    }

    class OrderInfoViewHolder extends AvatarViewHolder {
        /**
         * Each holder owns its own formatter; new Date reads getCreateTime as milliseconds since
         * the epoch, shown as year/month/day.
         */
        private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd");
        /**
         * With a num of 3 this gives "3局".
         */
        private String paymentNumPattern = "%d局";
        private String paymentFeePattern = "订单金额: %s元";

        ImageView imageOrderListItemUser;
        TextView textOrderListItemUser;
        TextView textOrderListItemTime;
        ImageView imageOrderListItemStatus;
        TextView textGameServer;
        TextView textGameLevel;
        TextView textGameNum;
        TextView textFee;

        public OrderInfoViewHolder(View itemView) {
            super(itemView);
            imageOrderListItemUser = (ImageView) itemView.findViewById(R.id.image_order_list_item_user);
            textOrderListItemUser = (TextView) itemView.findViewById(R.id.text_order_list_item_user);
            textOrderListItemTime = (TextView) itemView.findViewById(R.id.text_order_list_item_time);
            imageOrderListItemStatus = (ImageView) itemView.findViewById(R.id.image_order_list_item_status);
            textGameServer = (TextView) itemView.findViewById(R.id.text_game_server);
            textGameLevel = (TextView) itemView.findViewById(R.id.text_game_level);
            textGameNum = (TextView) itemView.findViewById(R.id.text_game_num);
            textFee = (TextView) itemView.findViewById(R.id.text_payment_fee);
        }

        @Override
        public void bind(DuduMessage message) {
            super.bind(message);
            try {
                Gson gson = new Gson();
                // The raw message is a JSON object whose "content" field holds the order as a JSON
                // string; a missing field or malformed raw JSON throws JSONException, caught
                // below, and the views then keep whatever a previously bound message left in them.
                String jsonStr = new JSONObject(message.getMsgRaw()).getString("content");
                OrderInfoV3 orderInfo = gson.fromJson(jsonStr, OrderInfoV3.class);
                Glide.with(imageOrderListItemUser.getContext())
                        .load(orderInfo.getOperatorPhotoUrl())
                        .placeholder(R.drawable.avatar_holder)
                        .transform(new GlideCircleTransform(imageOrderListItemUser.getContext()))
                        .into(imageOrderListItemUser);
                textOrderListItemUser.setText(orderInfo.getOperatorName());
                textOrderListItemTime.setText(dataFormat.format(new Date(orderInfo.getCreateTime())));
                // The constant is on the left so a null state never throws; only these three
                // states set an icon, and any other state keeps the icon from an earlier bind.
                if ("支付成功".equals(orderInfo.getState())) {
                    imageOrderListItemStatus.setImageResource(R.drawable.pay_finished);
                } else if ("支付失败".equals(orderInfo.getState())) {
                    imageOrderListItemStatus.setImageResource(R.drawable.icon_order_cancel);
                } else if ("交易结束".equals(orderInfo.getState())) {
                    imageOrderListItemStatus.setImageResource(R.drawable.icon_order_finish);
                }
                // Only the first item is shown; with a null or empty list the three game fields
                // keep their earlier text.
                if (orderInfo.getItems() != null && !orderInfo.getItems().isEmpty()) {
                    OrderItemV3 orderItem = (OrderItemV3) orderInfo.getItems().get(0);
                    textGameServer.setText(orderItem.getGameZone());
                    textGameLevel.setText(orderItem.getDivision());
                    textGameNum.setText(String.format(paymentNumPattern, orderItem.getNum()));
                }
                // An amount string of "30" gives "订单金额: 30元".
                textFee.setText(String.format(paymentFeePattern, orderInfo.getAmountStr()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
