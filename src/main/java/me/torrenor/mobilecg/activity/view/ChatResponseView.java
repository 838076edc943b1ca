/*
 * Shows the incoming-call response panel. After inflation it binds the avatar, the caller name,
 * two pulsing circles and the hang-up, video-accept and voice-accept buttons. show() posts a
 * UI-thread task that reads the contact from CallState, loads the avatar and name, and starts a
 * looping circle animation. The hasResponsed flag lets the buttons act once per showing: one sends
 * a reject event, the others broadcast "live_accpet" locally. hide() and detaching from the window
 * reset that flag, stop the animation and clear the name.
 */
package me.torrenor.mobilecg.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.views.CGImageView;

public class ChatResponseView extends BaseChatLiveView {
    /**
     * Set on the first onFinishInflate so the layout is inflated and bound at most once, even if
     * onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    View buttonRegion;
    CGImageView imgAvatar;
    TextView txtCallingName;

    View body;
    View imgCircle1;
    View imgCircle2;
    IFaceUtils faceUtils;

    /**
     * The running circle animation; replaced on each start and set to null by cancelAnimation.
     */
    private AnimatorSet set;
    /**
     * Read by the set's end listener to decide whether to restart; cancelAnimation clears it
     * before cancelling so the cancel does not start a new loop.
     */
    private boolean isAnimating;
    private DuduContact contact;

    private int avatarW;
    /**
     * Becomes true on the first accepted button press and blocks later presses until hide() or
     * detaching resets it.
     */
    protected boolean hasResponsed = false;

    public ChatResponseView(Context context) {
        super(context);

        init_();
    }

    public ChatResponseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init_();
    }

    public ChatResponseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init_();
    }

    /**
     * A view built in code is not inflated from XML, so onFinishInflate is called here by hand to
     * inflate the layout and bind the children.
     */
    public static ChatResponseView build(Context context) {
        ChatResponseView _this = new ChatResponseView(context);
        _this.onFinishInflate();
        return _this;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_chat_response, this);

            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The init() override also loads faceUtils, so the name can be rendered before liveActivity is
     * created.
     */
    private void init_() {
        init();
        liveActivity= (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class,getContext());
    }

    public static ChatResponseView build(Context context, AttributeSet attrs) {
        ChatResponseView _this = new ChatResponseView(context, attrs);
        _this.onFinishInflate();
        return _this;
    }

    public static ChatResponseView build(Context context, AttributeSet attrs,
                                         int defStyle) {
        ChatResponseView _this = new ChatResponseView(context, attrs, defStyle);
        _this.onFinishInflate();
        return _this;
    }

    /**
     * Each button lookup is null-checked, so a layout without one of the buttons still binds the
     * rest; afterViews runs last because it needs the bound views and the app helper.
     */
    public void onViewChanged(View hasViews) {
        buttonRegion = hasViews.findViewById(R.id.chat_response_button_area);
        imgAvatar = (CGImageView) hasViews.findViewById(R.id.img_avatar);
        body = hasViews.findViewById(R.id.chat_response_body);
        txtCallingName = (TextView) hasViews.findViewById(R.id.chat_response_name);
        imgCircle1 = hasViews.findViewById(R.id.img_circle_1);
        imgCircle2 = hasViews.findViewById(R.id.img_circle_2);

        View view = hasViews.findViewById(R.id.btn_hangup);
        if (view != null) {
            view.setOnClickListener(v -> {
                hangupClick();
            });
        }
        view = hasViews.findViewById(R.id.btn_accept);
        if (view != null) {
            view.setOnClickListener(v -> {
                videoAcceptClick();
            });
        }
        view = hasViews.findViewById(R.id.btn_voice);
        if (view != null) {
            view.setOnClickListener(v -> {
                voiceAcceptClick();
            });
        }
        afterViews();
    }

    @Override
    void init() {
        super.init();
        faceUtils= FaceUtils.getInstance_(getContext());
    }

    void afterViews() {
        // A clickable view consumes touches on its empty areas, so they do not reach views
        // underneath.
        setClickable(true);

        // Pixel size for the square avatar decode in showContactInfo_.
        avatarW = app.getPxFromDp(R.dimen.solrofen_call_dialog_img_avatar_w);
    }

    /**
     * One cycle lasts 1600 ms. imgCircle2 grows from 1 to 1.3 over 0–1000 ms and shrinks back over
     * 1000–1600 ms. imgCircle1 fades in and grows from 1.04 to 1.3 over 800–1000 ms, then grows to
     * 1.5 while fading out over 1000–1600 ms. Below API 17 nothing is animated.
     */
    private void playCircleAnimation() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Stops any earlier set, so only one loop runs on the circles.
            cancelAnimation();
            set = new AnimatorSet();
            final ObjectAnimator outScaleX = ObjectAnimator.ofFloat(imgCircle2, View.SCALE_X, 1f, 1.3f);
            outScaleX.setDuration(1000);
            outScaleX.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator outScaleY = ObjectAnimator.ofFloat(imgCircle2, View.SCALE_Y, 1f, 1.3f);
            outScaleY.setDuration(1000);
            outScaleY.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator inScaleX = ObjectAnimator.ofFloat(imgCircle2, View.SCALE_X, 1.3f, 1f);
            inScaleX.setStartDelay(1000);
            inScaleX.setDuration(600);
            inScaleX.setInterpolator(new AccelerateInterpolator());
            final ObjectAnimator inScaleY = ObjectAnimator.ofFloat(imgCircle2, View.SCALE_Y, 1.3f, 1f);
            inScaleY.setStartDelay(1000);
            inScaleY.setDuration(600);
            inScaleY.setInterpolator(new AccelerateInterpolator());


            final ObjectAnimator outScaleX2 = ObjectAnimator.ofFloat(imgCircle1, View.SCALE_X, 1.04f, 1.3f);
            outScaleX2.setStartDelay(800);
            outScaleX2.setDuration(200);
            outScaleX2.setInterpolator(new AccelerateInterpolator());
            final ObjectAnimator outScaleY2 = ObjectAnimator.ofFloat(imgCircle1, View.SCALE_Y, 1.04f, 1.3f);
            outScaleY2.setStartDelay(800);
            outScaleY2.setDuration(200);
            outScaleY2.setInterpolator(new AccelerateInterpolator());
            final ObjectAnimator outAlpha2 = ObjectAnimator.ofFloat(imgCircle1, View.ALPHA, 0f, 1f);
            outAlpha2.setStartDelay(800);
            outAlpha2.setDuration(200);
            outAlpha2.setInterpolator(new AccelerateInterpolator());

            final ObjectAnimator inScaleX2 = ObjectAnimator.ofFloat(imgCircle1, View.SCALE_X, 1.3f, 1.5f);
            inScaleX2.setStartDelay(1000);
            inScaleX2.setDuration(600);
            inScaleX2.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator inScaleY2 = ObjectAnimator.ofFloat(imgCircle1, View.SCALE_Y, 1.3f, 1.5f);
            inScaleY2.setStartDelay(1000);
            inScaleY2.setDuration(600);
            inScaleY2.setInterpolator(new DecelerateInterpolator());

            final ObjectAnimator inAlpha2 = ObjectAnimator.ofFloat(imgCircle1, View.ALPHA, 1f, 0f);
            inAlpha2.setStartDelay(1000);
            inAlpha2.setDuration(600);
            inAlpha2.setInterpolator(new DecelerateInterpolator());


            set.playTogether(outScaleX, outScaleY, inScaleX, inScaleY, outScaleX2, outScaleY2, outAlpha2,
                    inScaleX2, inScaleY2, inAlpha2
            );
            // Restarting the whole set when it ends makes the pulse loop until isAnimating is
            // cleared; AnimatorSet.cancel also ends in onAnimationEnd, which is why the flag is
            // checked here.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAnimating) {
                        set.start();
                    } else {
                        Utils.debug("CallService animator stop");
                    }
                }

            });
            // Keeps the outer ring hidden during its 800 ms start delay, before outAlpha2 fades it
            // in.
            imgCircle1.setAlpha(0);
            isAnimating = true;
            // Hardware layers are used only while the loop runs; cancelAnimation sets them back to
            // LAYER_TYPE_NONE.
            setAnimatingViewLayerType(View.LAYER_TYPE_HARDWARE);
            set.start();
        }
    }

    private void setAnimatingViewLayerType(int type) {
        imgCircle1.setLayerType(type, null);
        imgCircle2.setLayerType(type, null);
    }


    public void showContactInfo() {
        // The update is posted to the UI thread, so callers on other threads can use this method.
        UiThreadExecutor.runTask(() -> {
            showContactInfo_();
        });
    }

    public void showContactInfo_() {
        contact = CallState.getInstance().getContactInfo();

        // With no contact in CallState the panel keeps its previous content and no animation
        // starts.
        if (contact != null) {
            imgAvatar.load(contact.getAvatarUrl(),new ResizeOptions(avatarW,avatarW));
            txtCallingName.setText(faceUtils.getFaceTextImage(contact.getShowName(), txtCallingName));
            playCircleAnimation();
        }
    }

    @Override
    public void show() {
        super.show();

        showContactInfo();
    }

    /**
     * Ignored after a response or on a fast double click. Otherwise it fades the buttons out and
     * sends the reject event.
     */
    void hangupClick() {
        if (!hasResponsed) {
            if(Utils.isFastDoubleClick()){return;}
            hasResponsed = true;

            showOrHideResponsePannel(false);

            eventSender.sendRejectEvent();

        }

    }

    /**
     * Fades from startAlpha to endAlpha, keeping the view VISIBLE during the fade. For show=false,
     * alpha goes 1→0 and the view becomes GONE when the fade ends. A null view is skipped.
     */
    private void animateToShowOrHideView(final boolean show, final View view) {
        final float startAlpha = show ? 0.0f : 1.0f;
        final float endAlpha = show ? 1.0f : 0.0f;
        if (view != null) {
            view.setAlpha(startAlpha);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(endAlpha).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showOrHideResponsePannel(boolean show) {
        animateToShowOrHideView(show, buttonRegion);
    }

    /**
     * Unlike hang-up, the buttons stay shown; the accept is only announced by the local broadcast.
     */
    void videoAcceptClick() {
        if (!hasResponsed) {
            if(Utils.isFastDoubleClick()){return;}
            hasResponsed = true;
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("live_accpet"));
        }
    }

    void voiceAcceptClick() {
        if (!hasResponsed) {
            if(Utils.isFastDoubleClick()){return;}
            hasResponsed = true;
            // Closing the camera before the broadcast is the only difference from the video
            // accept.
            callService.closeCamera();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("live_accpet"));
        }
    }

    public void hide() {
        super.hide();
        // Resetting the guard lets the next showing accept a button press.
        hasResponsed = false;
        cancelAnimation();
        txtCallingName.setText(faceUtils.getFaceTextImage("", txtCallingName));
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Does the same cleanup as hide(), so a view removed without hide() does not keep looping
        // or keep a stale name.
        hasResponsed = false;
        cancelAnimation();
        txtCallingName.setText(faceUtils.getFaceTextImage("", txtCallingName));
    }

    private void cancelAnimation() {
        isAnimating = false;
        // The layer type is reset only when an animation set existed.
        if (set != null) {
            set.cancel();
            setAnimatingViewLayerType(View.LAYER_TYPE_NONE);
            set = null;
        }
    }

    public void resizeBody(int videoPreviewH) {
        // place the body below the video preview and its header
        int marginTop=videoPreviewH+app.getPxFromDp(R.dimen.solrofen_chat_video_head_height);
        // From KitKat on, the status bar height is added too. For example, a 600 px preview with a
        // 48 px header and a 24 px status bar gives a 672 px top margin.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            marginTop+=Utils.getStatusBarHeight(getContext());
        }
        // The cast requires body's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) body.getLayoutParams();
        lp.setMargins(0, marginTop, 0, 0);
        body.setLayoutParams(lp);
    }
}
