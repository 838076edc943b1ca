/*
 * Builds and pays one order for a coach. onCreate reads the coach id and game type, marks the
 * matching type panel, shows the count and starts loadCoach, whose answer fills the coach card and
 * sets price. The minus and plus handlers move num and redraw through showNum, which also drops
 * any submitted order id. orderPayNow submits num games of gameType once, keeps the returned id
 * and hands it to OrderActivityV3.payOrder. Every path ends in onPaymentState, which clears the
 * paying guard and then either finishes the screen or shows a toast.
 */
package cn.v5.peiwan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.CoachPrice;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import cn.v5.peiwan.widget.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Ordering games with a coach, over the screen that started it: the coach (extra "trainer_id") and
 * the game type (extra AppConfig.GAME_TYPE: amusement or scores) come in; the count goes from 1 to
 * MAX_NUM, the money is the coach's price of that type times the count, and pay submits the order
 * and pays it through the game SDK. A tap outside the panel closes the screen.
 */
public class OrderV2Activity extends Activity {
    public static final String EXTRA_TRAINER_ID = "trainer_id";
    /**
     * Inclusive bounds of num; the step handlers stop at them, and num starts at MIN_NUM.
     */
    static final int MIN_NUM = 1;
    static final int MAX_NUM = 10;

    ImageView imageAvatar;
    TextView coachName;
    TextView orderMoney;
    TextView coachDesc;
    TextView textOrderNum;
    RelativeLayout gemeTypeFun;
    RelativeLayout gemeTypeUp;

    private String trainerId;
    private String gameType;
    private int num = MIN_NUM;
    /** The coach's price of the game type; null until the coach is loaded. */
    private BigDecimal price;
    /**
     * Set while a submit or payment is running, so repeated taps on pay do nothing; only
     * onPaymentState clears it.
     */
    private boolean paying;
    /** The order submitted; paying again after an unpaid answer pays it, until the count changes. */
    private String orderId;

    /**
     * Starts the screen with both extras; a null gameType here falls back to the amusement type in
     * onCreate.
     */
    public static void start(Context context, String trainerId, String gameType) {
        Intent starter = new Intent(context, OrderV2Activity.class);
        starter.putExtra(EXTRA_TRAINER_ID, trainerId);
        starter.putExtra(AppConfig.GAME_TYPE, gameType);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_v2);
        ButterKnife.bind(this);
        trainerId = getIntent().getStringExtra(EXTRA_TRAINER_ID);
        gameType = getIntent().getStringExtra(AppConfig.GAME_TYPE);
        // A missing type defaults to amusement, so gameType is never null below.
        if (gameType == null) {
            gameType = AppConfig.GAME_TYPE_FUN;
        }
        // Any type other than GAME_TYPE_UP selects the amusement panel.
        boolean up = AppConfig.GAME_TYPE_UP.equals(gameType);
        gemeTypeFun.setSelected(!up);
        gemeTypeUp.setSelected(up);
        // Shows the starting count now; the money stays blank until loadCoach sets price and calls
        // showNum again.
        showNum();
        loadCoach();
    }

    private void loadCoach() {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .getCoachById(trainerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only a status of 2000 with a result fills the card; any other answer, or an
                    // error, leaves price null, so no amount is shown.
                    if (result.getStatus() == 2000 && result.getResult() != null) {
                        CoachPrice coach = result.getResult();
                        coachName.setText(coach.getName());
                        coachDesc.setText(coach.getIntroduce());
                        Glide.with(this).load(coach.getCoverPicture()).placeholder(R.drawable.avatar_holder)
                                .transform(new GlideCircleTransform(this)).into(imageAvatar);
                        // The unit price follows the chosen type: the scores price for
                        // GAME_TYPE_UP and the play price otherwise. A missing price keeps the
                        // amount hidden.
                        String unit = AppConfig.GAME_TYPE_UP.equals(gameType) ? coach.getScoresPrice() : coach.getPlayPrice();
                        price = unit == null ? null : new BigDecimal(unit);
                        showNum();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Writes the count and, once price is known, the total of price times num; for example, price
     * 25.5 and num 3 give 76.5, printed without an exponent by toPlainString.
     */
    private void showNum() {
        // Any redraw, and so any change to the count, forgets an order already submitted, so the
        // next pay submits a new one with the new count.
        orderId = null;
        textOrderNum.setText(String.valueOf(num));
        if (price != null) {
            orderMoney.setText(getString(R.string.order_money, price.multiply(BigDecimal.valueOf(num)).toPlainString()));
        }
    }

    public void closeOrderActivity() {
        finish();
    }

    /** Taps on the panel itself stay there, so only the background around it closes the screen. */
    public void doNothing() {
    }

    /**
     * At MIN_NUM nothing changes and showNum is not called, so a submitted orderId survives the
     * tap.
     */
    public void orderNumMinus() {
        if (num > MIN_NUM) {
            num--;
            showNum();
        }
    }

    public void orderNumPlus() {
        if (num < MAX_NUM) {
            num++;
            showNum();
        }
    }

    public void orderPayNow() {
        if (paying) {
            return;
        }
        paying = true;
        // An order already submitted for this same count is paid again instead of submitting a
        // second order.
        if (orderId != null) {
            OrderActivityV3.payOrder(this, orderId, this::onPaymentState);
            return;
        }
        // The submit runs on the IO scheduler and its answer comes back on the main thread, where
        // the views and fields are touched.
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .orderPaymentSubmitV2(trainerId, gameType, num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatus() == 2000 && result.getResult() != null) {
                        orderId = result.getResult().getId();
                        OrderActivityV3.payOrder(this, orderId, this::onPaymentState);
                    } else {
                        // A rejected submit is reported as a null state, which shows the failure
                        // toast and releases the pay guard.
                        onPaymentState(null);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    onPaymentState(null);
                });
    }

    /**
     * PAYMENT_STATUS_PAYED finishes the screen after a toast. Null means the submit or payment
     * failed, and any other state is shown as unpaid. In both of those cases orderId is left as it
     * is for the next tap.
     */
    private void onPaymentState(String state) {
        paying = false;
        if (AppConfig.PAYMENT_STATUS_PAYED.equals(state)) {
            Toast.makeText(this, R.string.order_paid, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, state == null ? R.string.order_fail : R.string.order_unpaid, Toast.LENGTH_SHORT).show();
        }
    }
}
