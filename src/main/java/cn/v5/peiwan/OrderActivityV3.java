/*
 * payNow and pay drive the screen, while the static payOrder and queryPaymentStatus touch no
 * fields of it and answer only through PaymentListener. The order accepted by the server is kept
 * in orderInfo, which lets a retry skip placing a new order. Every network call runs on the IO
 * scheduler and answers on the main thread, where the views change. The pay button is disabled
 * while a step runs and turned back on after any failure or an unpaid state.
 */
package cn.v5.peiwan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.DouyuPaymentInfo;
import cn.v5.peiwan.model.OrderInfoV3;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuSdkParams;
import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.cashier.UrlPage;
import com.evmeto.gamesdk.http.ApiConfig;
import com.evmeto.gamesdk.util.CallbackManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Ordering a product: the product, its fee, zone, division and count come in as extras. Pay
 * submits the order (the server prices it), fetches its Douyu payment parameters, pays in the game
 * SDK's cashier and then shows the payment state the server has for the order.
 */
public class OrderActivityV3 extends Activity {
    public static final String EXTRA_PRODUCT_ID = "product_id";
    public static final String EXTRA_FEE = "fee";
    public static final String EXTRA_ZONE = "zone";
    public static final String EXTRA_DIVISION = "division";
    /**
     * Read with a default of 1 when absent.
     */
    public static final String EXTRA_NUM = "num";

    /** The game SDK's cashier page, on its API host. */
    private static final String CASHIER_PATH = "/v1/game/cashier";

    /** The end of a payment: the state the server has for the order, or null when it can't be had. */
    interface PaymentListener {
        void onPaymentState(String state);
    }

    TextView textZone;
    TextView textDivision;
    TextView textNum;
    TextView textFee;
    TextView textState;
    Button btnPay;

    /**
     * productId, gameZone and num are what orderProductV3 needs; the division and fee extras are
     * only shown.
     */
    private String productId;
    private String gameZone;
    private int num;
    /**
     * Null until the server accepts an order; from then on every pay tap reuses its ID.
     */
    private OrderInfoV3 orderInfo;

    public static void start(Activity activity, String productId, String fee, String zone, String division, int num) {
        Intent starter = new Intent(activity, OrderActivityV3.class);
        starter.putExtra(EXTRA_PRODUCT_ID, productId);
        starter.putExtra(EXTRA_FEE, fee);
        starter.putExtra(EXTRA_ZONE, zone);
        starter.putExtra(EXTRA_DIVISION, division);
        starter.putExtra(EXTRA_NUM, num);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_v3);
        textZone = (TextView) findViewById(R.id.text_order_v3_zone);
        textDivision = (TextView) findViewById(R.id.text_order_v3_division);
        textNum = (TextView) findViewById(R.id.text_order_v3_num);
        textFee = (TextView) findViewById(R.id.text_order_v3_fee);
        textState = (TextView) findViewById(R.id.text_order_v3_state);
        btnPay = (Button) findViewById(R.id.btn_order_v3_pay);

        Intent intent = getIntent();
        productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
        gameZone = intent.getStringExtra(EXTRA_ZONE);
        num = intent.getIntExtra(EXTRA_NUM, 1);
        textZone.setText(getString(R.string.order_zone, gameZone));
        textDivision.setText(getString(R.string.order_division, intent.getStringExtra(EXTRA_DIVISION)));
        textNum.setText(getString(R.string.order_num, num));
        // Until an order exists the fee line shows the unit fee from the extras; the order's total
        // replaces it after submit.
        textFee.setText(getString(R.string.order_unit_fee, intent.getStringExtra(EXTRA_FEE)));
        btnPay.setOnClickListener(v -> payNow());
    }

    /**
     * The order is submitted once; paying again after an unpaid answer pays the same order.
     */
    void payNow() {
        // Stays disabled until the flow ends; only a failure or an unpaid state enables it again.
        btnPay.setEnabled(false);
        if (orderInfo != null) {
            pay(orderInfo.getId());
            return;
        }
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .orderProductV3(productId, num, gameZone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Status 2000 with a body is the only success; the order's total and state are
                    // shown before payment starts.
                    if (result.getStatus() == 2000 && result.getResult() != null) {
                        orderInfo = result.getResult();
                        textFee.setText(getString(R.string.order_fee, orderInfo.getAmountStr()));
                        textState.setText(getString(R.string.order_state, orderInfo.getState()));
                        pay(orderInfo.getId());
                    } else {
                        onOrderFailed();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    onOrderFailed();
                });
    }

    private void pay(String orderId) {
        payOrder(this, orderId, state -> {
            if (state == null) {
                onOrderFailed();
                return;
            }
            textState.setText(getString(R.string.order_state, state));
            // Any other state counts as unpaid: the button comes back on so the same order can be
            // paid again, while a paid state leaves it disabled.
            if (AppConfig.PAYMENT_STATUS_PAYED.equals(state)) {
                Toast.makeText(this, R.string.order_paid, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.order_unpaid, Toast.LENGTH_SHORT).show();
                btnPay.setEnabled(true);
            }
        });
    }

    private void onOrderFailed() {
        Toast.makeText(this, R.string.order_fail, Toast.LENGTH_SHORT).show();
        btnPay.setEnabled(true);
    }

    /**
     * Pays an order through the game SDK: the server's Douyu payment parameters go to the SDK's
     * cashier page; whatever the cashier answers, the server is then asked for the order's payment
     * state, which the listener gets (null when a request fails).
     */
    static void payOrder(Activity activity, String orderId, PaymentListener listener) {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .getDouyuPaymentInfo(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Without parameters the cashier never opens and the listener gets null.
                    if (result.getStatus() != 2000 || result.getResult() == null) {
                        listener.onPaymentState(null);
                        return;
                    }
                    // Set before the cashier page opens so the SDK can reach it when the page
                    // ends; both branches clear it before querying, so it is held only for this
                    // one cashier visit.
                    CallbackManager.setPayCallback(new DouyuCallback() {
                        @Override
                        public void onSuccess(DouyuSdkParams douyuSdkParams) {
                            CallbackManager.setPayCallback(null);
                            // Success and error both end in the server query, so the state shown
                            // always comes from the server rather than from the cashier's answer.
                            queryPaymentStatus(orderId, listener);
                        }

                        @Override
                        public void onError(String code, String msg) {
                            CallbackManager.setPayCallback(null);
                            queryPaymentStatus(orderId, listener);
                        }
                    });
                    DouyuWebActivity.start(activity, UrlPage.class,
                            new DouyuSdkParams().put("url", cashierUrl(result.getResult())));
                }, throwable -> {
                    throwable.printStackTrace();
                    listener.onPaymentState(null);
                });
    }

    private static void queryPaymentStatus(String orderId, PaymentListener listener) {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .getOrderPaymentStatus(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatus() == 2000 && result.getResult() != null) {
                        // The result is turned into text with String.valueOf; the caller compares
                        // it against the payment states.
                        listener.onPaymentState(String.valueOf(result.getResult()));
                    } else {
                        listener.onPaymentState(null);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    listener.onPaymentState(null);
                });
    }

    /** The cashier page for the payment, with the server's signed parameters (the page asks the SDK for the app id). */
    private static String cashierUrl(DouyuPaymentInfo info) {
        // Built on the SDK's configured API host, so the page follows whatever host the SDK is set
        // to.
        Uri.Builder builder = Uri.parse(ApiConfig.apiHost + CASHIER_PATH).buildUpon();
        // Parameters go in this fixed order and Uri.Builder percent-encodes each value; for
        // example order_id A1 with an empty area_id gives ?order_id=A1 followed by the later
        // parameters, with no area_id at all.
        appendIfSet(builder, "order_id", info.getOrderId());
        appendIfSet(builder, "area_id", info.getAreaId());
        appendIfSet(builder, "order_info", info.getOrderInfo());
        appendIfSet(builder, "title", info.getTitle());
        appendIfSet(builder, "amount", info.getAmount());
        appendIfSet(builder, "callback", info.getCallback());
        appendIfSet(builder, "sign", info.getSign());
        return builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        // Null and empty values are both dropped rather than sent as empty parameters.
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
