/*
 * A plain Activity subclass whose static start launches any Activity class by explicit intent,
 * with no extras or flags.
 */
package cn.v5.peiwan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's single screens, started by class.
 */
public class BaseSingleActivity extends Activity {

    public static void start(Context context, Class<? extends Activity> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
