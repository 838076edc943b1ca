/*
 * Shows the full-screen login screen. onCreate reads whether to stay put, binds the views,
 * initialises the social helper, decodes the background images and starts the clock-ring rotation.
 * Unless told to stay, it asks the Douyu SDK whether a session already exists, and on success
 * opens MainActivity without waiting for a tap. A tap on the Douyu button finishes the recorded
 * login instance and opens MainActivity. onResume and onPause keep the shared activity count in
 * step, onActivityResult forwards the QQ login result, and onDestroy releases the decoded
 * backgrounds.
 */
package cn.v5.peiwan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.v5.peiwan.base.ImageUtils;
import cn.v5.peiwan.base.SocialNetworkHelper;
import cn.v5.peiwan.base.VCloudHelper;
import cn.v5.peiwan.base.WidgetUtils;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.DouyuSdkParams;
import com.tencent.tauth.Tencent;

public class LoginActivity extends Activity {
    /**
     * Intent extra key; when the extra is absent, onCreate treats it as false.
     */
    private static final String FORCE_STAY_HERE = "force_stay_here";

    @BindView(R.id.btn_login_douyu)
    ImageButton btnLoginDouyu;
    @BindView(R.id.login_clock_circle)
    ImageView clockCircle;
    @BindView(R.id.login_clock_bg)
    ImageView clockBackground;
    @BindView(R.id.login_bg)
    RelativeLayout loginLayout;

    /**
     * Most recently created LoginActivity, set in onCreate and used by loginDouyu to finish it.
     */
    private static LoginActivity instance;
    private boolean forceStayHere = false;

    /**
     * Callers pass true to keep the user on this screen, which skips the automatic login-state
     * check in initUI.
     */
    public static void start(Context context, boolean forceStayHere) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.putExtra(FORCE_STAY_HERE, forceStayHere);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content must be set before ButterKnife.bind, which looks the bound views up in it;
        // initUI then relies on those fields being non-null.
        setContentView(R.layout.activity_login);

        forceStayHere = getIntent().getBooleanExtra(FORCE_STAY_HERE, false);

        instance = this;
        ButterKnife.bind(this);

        SocialNetworkHelper.getInstance().init(this);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the decrement in onPause, so the count is one higher only while this screen
        // is resumed.
        VCloudHelper.getInstance().addActivityCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VCloudHelper.getInstance().minusActivityCount();
    }

    private void initUI() {
        // 加载资源
        loginLayout.setBackground(ImageUtils.decodeToDrawable(loginLayout, R.raw.login_bg));
        clockBackground.setBackground(ImageUtils.decodeToDrawable(clockBackground,
                R.raw.login_clock_bg));
        clockCircle.setBackground(ImageUtils.decodeToDrawable(clockCircle, R.raw.login_clock_circle));
        btnLoginDouyu.setBackground(ImageUtils.decodeToDrawable(btnLoginDouyu, R.raw.login_douyu));
        WidgetUtils.setImageButonEffect(btnLoginDouyu);

        // 初始化时钟动画
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.login_round_rotate);
        // Linear interpolation gives the ring a constant angular speed, with no easing at either
        // end of each cycle.
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setInterpolator(interpolator);
        if (circle_anim != null)
            clockCircle.startAnimation(circle_anim);

        // On an existing session, MainActivity opens with false. On error nothing happens, and the
        // login button stays as the way forward.
        if (!forceStayHere) {
            DouyuGameSdk.getInstance().checkLoginState(this, new DouyuCallback() {
                @Override
                public void onSuccess(DouyuSdkParams douyuSdkParams) {
                    MainActivity.start(LoginActivity.this, false);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Each field is checked because it stays null if onCreate did not reach ButterKnife.bind.
     */
    private void destoryUI() {
        if (loginLayout != null) {
            ImageUtils.releaseBackground(loginLayout);
        }
        if (clockBackground != null) {
            ImageUtils.releaseBackground(clockBackground);
        }
        if (clockCircle != null) {
            ImageUtils.releaseBackground(clockCircle);
        }
        if (btnLoginDouyu != null) {
            ImageUtils.releaseBackground(btnLoginDouyu);
        }
        if (clockCircle != null) {
            clockCircle.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryUI();
        // Requests a collection after the large backgrounds are released; the VM may ignore it.
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录回调
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    SocialNetworkHelper.getInstance().getmLoginQQListener());
        }
        // Every result, the QQ one included, still reaches the superclass after forwarding.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.btn_login_douyu)
    public void loginDouyu() {
        // Finishes the instance recorded in onCreate, which is the latest LoginActivity created,
        // then opens MainActivity with true.
        instance.finish();
        MainActivity.start(this, true);
    }
}
