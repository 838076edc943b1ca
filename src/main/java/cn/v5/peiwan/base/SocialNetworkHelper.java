/*
 * Runs third-party login through the WeChat and QQ SDKs, starts WeChat payments and turns a
 * successful login into an app session. init must run with an Activity before login; until then
 * login takes the failure path, which only logs. WeChat auth and pay results come back as intents
 * that the caller passes to handleIntent or handleWechatPay along with its own event handler. A QQ
 * result reaches loginedProcess through mLoginQQListener. loginedProcess exchanges the code with
 * the server, saves the returned user through AppConfigHandler and logs in to VCloud.
 */
package cn.v5.peiwan.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.v5.peiwan.model.OrderPaymentMap;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.DouyuSdkParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialNetworkHelper {

    private static SocialNetworkHelper instance;
    private IWXAPI wxapi;
    /**
     * Static and replaced on every wechatPay call, so handleWechatPay always uses the API object
     * built for the latest payment.
     */
    private static IWXAPI paywxapi;
    private Tencent tencentQQ;
    /**
     * Kept from the last init call; loginQQ needs it to show the QQ login screen.
     */
    private Activity activity;
    private IUiListener mLoginQQListener;

    private SocialNetworkHelper() {
    }

    public static SocialNetworkHelper getInstance() {
        if (instance == null) {
            synchronized (SocialNetworkHelper.class) {
                if (instance == null) {
                    instance = new SocialNetworkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the activity, creates the WeChat and QQ APIs and the QQ login listener, and sets the
     * Douyu SDK callback.
     */
    public void init(Activity activity) {
        this.activity = activity;
        wxapi = WXAPIFactory.createWXAPI(activity, AppConfig.WECHAT_APP_ID, true);
        wxapi.registerApp(AppConfig.WECHAT_APP_ID);
        // QQ is created with the application context, while the WeChat API above is created with
        // the Activity itself.
        tencentQQ = Tencent.createInstance(AppConfig.QQ_APP_ID, activity.getApplicationContext());
        mLoginQQListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // optString returns "" when access_token is missing, so a completed QQ login with
                // no token is still sent to the server.
                loginedProcess(true, AppConfig.QQ, ((JSONObject) response).optString("access_token"));
            }

            @Override
            public void onError(UiError error) {
                Log.e("Peiwan", "QQ login error: " + error.errorCode + ", " + error.errorMessage);
                // Errors and cancels both go to loginedProcess with success false, which logs and
                // returns without telling the UI.
                loginedProcess(false, AppConfig.QQ, null);
            }

            @Override
            public void onCancel() {
                loginedProcess(false, AppConfig.QQ, null);
            }
        };

        //初始化斗鱼SDK
        DouyuGameSdk.getInstance().setSdkCallback(new DouyuCallback() {
            @Override
            public void onSuccess(DouyuSdkParams data) {
            }

            @Override
            public void onError(String code, String msg) {
                Log.d("DouyuGameSdk onError", "code = " + code + ", msg = " + msg);
            }
        });
        Log.d("", "SocialNetworkHelper: inited");
    }

    /**
     * Forwards a WeChat callback intent to the caller's handler; before init it does nothing.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler wxEntryActivity) {
        if (wxapi != null) {
            wxapi.handleIntent(intent, wxEntryActivity);
        }
    }

    /**
     * Only AppConfig.WECHAT ("wechat") or AppConfig.QQ ("qq") start a login; any other value, null
     * included, is logged and gets no callback.
     */
    public void login(String type) {
        Log.d("Peiwan", "LoginSocialNetwork: " + type);
        if (AppConfig.WECHAT.equals(type)) {
            loginWX();
        } else if (AppConfig.QQ.equals(type)) {
            loginQQ();
        } else {
            Log.e("Peiwan", "LoginSocialNetwork type ERROR");
        }
    }

    private void loginWX() {
        if (wxapi != null) {
            // When WeChat is not installed, no request is sent and the attempt ends as a failed
            // login.
            if (wxapi.isWXAppInstalled()) {
                Log.d("Peiwan", "WeiChatLogin login-------------");
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for access to the user's profile, and WeChat returns the
                // state string unchanged in its response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxapi.sendReq(req);
            } else {
                loginedProcess(false, AppConfig.WECHAT, null);
            }
        } else {
            Log.e("Peiwan", " wxapi is null");
            loginedProcess(false, AppConfig.WECHAT, null);
        }
    }

    private void loginQQ() {
        if (activity != null && tencentQQ != null) {
            // Asks for the "all" scope; the outcome arrives in mLoginQQListener.
            tencentQQ.login(activity, "all", mLoginQQListener);
        } else {
            Log.e("Peiwan", " tencentQQ is null");
            loginedProcess(false, AppConfig.QQ, null);
        }
    }

    /**
     * A login's code goes to the app's login (useToken 0: a code, not a token); the user it answers
     * is kept and logged in to IM.
     */
    public void loginedProcess(boolean sucess, String type, String code) {
        Log.d("Peiwan", "loginedProcess: " + type + ", " + sucess);
        // A failed or cancelled login stops here and sends no request to the server.
        if (!sucess) {
            return;
        }
        // The request runs on an IO thread and its result is delivered on the main thread, so the
        // user is saved on the UI thread.
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .login(code, type, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // The user is saved before the VCloud login starts; if the request fails, the
                    // error is only logged and the stored user stays unchanged.
                    AppConfigHandler.getInstance(MainApplication.getApp()).setUser(user);
                    VCloudHelper.loginVCloud(user.getId(), user.getSessionId());
                }, throwable -> Log.e("Peiwan", "loginedProcess: app login failed", throwable));
    }

    /**
     * The QQ SDK expects this same listener to be passed back when the login Activity returns its
     * result.
     */
    public IUiListener getmLoginQQListener() {
        return mLoginQQListener;
    }

    /**
     * Builds a new WeChat API for each payment and fills the PayReq from the server's payment map.
     * The keys are read in WeChat's lowercase form, for example "prepayid" into prepayId and
     * "noncestr" into nonceStr; appId comes from AppConfig rather than from the map.
     */
    public void wechatPay(OrderPaymentMap paymentMap, Activity activity) {

        //微信 appId
        paywxapi = WXAPIFactory.createWXAPI(activity, AppConfig.WECHAT_APP_ID, true);
        //将应用编号注册到微信
        paywxapi.registerApp(AppConfig.WECHAT_APP_ID);

        if (paywxapi != null) {
            PayReq req = new PayReq();
            req.appId = AppConfig.WECHAT_APP_ID;
            req.partnerId = paymentMap.getParams("partnerid");
            req.prepayId = paymentMap.getParams("prepayid");
            req.nonceStr = paymentMap.getParams("noncestr");
            req.timeStamp = paymentMap.getParams("timestamp");
            req.packageValue = paymentMap.getParams("package");
            req.sign = paymentMap.getParams("sign");
            paywxapi.sendReq(req);
        }
    }

    /**
     * Does nothing until wechatPay has created paywxapi at least once.
     */
    public void handleWechatPay(Intent intent, IWXAPIEventHandler wxEntryActivity) {
        if (paywxapi != null) {
            paywxapi.handleIntent(intent, wxEntryActivity);
        }


    }

    public void paymentProcess(boolean sucess, String type) {

    }
}
