// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent, not served by any registry here).
// Login and share hand the request to the QQ app's agent screen for a result, as the SDK does; the
// result comes back through the caller's onActivityResult into onActivityResultData, which hands
// it to the listener. No QQ app is present here, so nothing answers unless a test plays its part.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The request code of a login, and of a share to QQ. */
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    /** QQ's package and the screen that answers SDK requests. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    /** The extras of the request and of its result. */
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_APP_ID = "client_id";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_PARAMS = "key_params";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // A new instance is made on every call and context is unused; the SDK's createInstance
        // keeps one instance for an app id and uses the context.
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = request("action_login");
        intent.putExtra(KEY_SCOPE, scope);
        // Nothing checks that QQ is installed, so without it this throws
        // ActivityNotFoundException; the SDK falls back to a web login instead.
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = request("action_share");
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    private Intent request(String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(QQ_PACKAGE, AGENT_ACTIVITY));
        intent.putExtra(KEY_ACTION, action);
        intent.putExtra(KEY_APP_ID, appId);
        return intent;
    }

    /**
     * Hands a login or share result to the listener: RESULT_OK with a response is complete, a
     * cancelled result cancels, anything else is an error. false when the result is not QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode == Activity.RESULT_OK && response != null) {
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", response));
            }
            return true;
        }
        listener.onError(new UiError(data == null ? -6 : data.getIntExtra(KEY_ERROR_CODE, -6),
                data == null ? null : data.getStringExtra(KEY_ERROR_MSG),
                data == null ? null : data.getStringExtra(KEY_ERROR_DETAIL)));
        return true;
    }
}
