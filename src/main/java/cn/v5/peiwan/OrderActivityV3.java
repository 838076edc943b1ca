package cn.v5.peiwan;

import android.app.Activity;
import android.content.Intent;

/**
 * Ordering a product: the product, its fee, zone, division and count come in as extras. The order
 * and payment flow is still to be written.
 */
public class OrderActivityV3 extends Activity {
    public static final String EXTRA_PRODUCT_ID = "product_id";
    public static final String EXTRA_FEE = "fee";
    public static final String EXTRA_ZONE = "zone";
    public static final String EXTRA_DIVISION = "division";
    public static final String EXTRA_NUM = "num";

    public static void start(Activity activity, String productId, String fee, String zone, String division, int num) {
        Intent starter = new Intent(activity, OrderActivityV3.class);
        starter.putExtra(EXTRA_PRODUCT_ID, productId);
        starter.putExtra(EXTRA_FEE, fee);
        starter.putExtra(EXTRA_ZONE, zone);
        starter.putExtra(EXTRA_DIVISION, division);
        starter.putExtra(EXTRA_NUM, num);
        activity.startActivity(starter);
    }
}
