/*
 * Runs the beauty settings overlay, which has two tabs (effects and beautify), a face beauty
 * on/off switch, a back button and a blank area that takes a picture on long press. onCreate
 * builds the IBeauty proxy over the host activity and fetches the shared handlers. onViewCreated
 * binds the views and listeners, then afterViews sets the tab colours, syncs the switch with
 * config, opens the effects tab and asks IBeauty to show the settings. Tab changes go through
 * btnClick, which recolours the tab bar and cross-fades from the current panel to the chosen one.
 * The switch flips the stored flag, tells the camera, enables or disables both panels and animates
 * the knob and background colour.
 */
package me.torrenor.mobilecg.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.fragment.events.IBeauty;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.TemplateHandler;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ITemplateData;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.views.BeautyAdjustView;
import me.torrenor.mobilecg.views.BeautyEffectsView;
import me.torrenor.mobilecg.views.IconFontTextView;

public class JumpBeautySettingFragment extends BaseFragment {

    /**
     * These values are also indexes into optionImageList and optionTextList, and they are what
     * onActivityCreated matches against the saved position.
     */
    public static final int POSITION_EFFECTS = 0;//滤镜
    public static final int POSITION_BEAUTIFY = 1;//美化
    /**
     * selectOption loops this many times, so both option lists must hold at least this many
     * entries.
     */
    private static final int OPTION_NUMBER = 2;

    IconFontTextView ivOptionEffects;

    BeautyEffectsView beautyEffectsView;

    TextView tvOptionBeautify;

    IconFontTextView ivOptionBeautify;

    View viewSplash;

    RelativeLayout relativeBeautyOnoff;

    TextView tvOptionEffects;

    View viewBeautyOnoff;

    RelativeLayout rlBack;

    View viewBeautyOnoffBg;

    BeautyAdjustView beautyAdjustView;

    View layoutBottomOptions;

    View viewBlank;

    RelativeLayout layoutBottom;
    /**
     * Duration in milliseconds, shared by the panel cross-fade and the switch animation.
     */
    private final int ANIMATION_DURATION = 300;
    private View contentView_;
    /**
     * The panel currently on screen; it stays null until the first showView, which then shows the
     * panel without animation.
     */
    private View currentView;
    private int colorSelected;
    private int colorUnselected;
    private List<IconFontTextView> optionImageList;
    private List<TextView> optionTextList;

    MainApp app;
    ICamera cameraHandler;

    IBeauty beauty;
    IConfig config;
    IEventSender eventSender;
    ITemplateData templateHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The proxy is built before readSettings and super.onCreate, so IBeauty calls made later
        // in setup are routed through ReflectInterfaceProxy to the host activity.
        beauty = (IBeauty) ReflectInterfaceProxy.newInstance(IBeauty.class, getActivity());
        readSettings();
        super.onCreate(savedInstanceState);
    }

    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.solrofen_layout_jump_beauty_setting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChanged();
    }

    public void onViewChanged() {
        // Each lookup yields null if the id is not in the inflated layout; only the listener
        // wiring below checks for null.
        ivOptionEffects = (IconFontTextView) findViewById(R.id.img_option_effects);
        beautyEffectsView = (BeautyEffectsView) findViewById(R.id.root_beauty_filter);
        tvOptionBeautify = (TextView) findViewById(R.id.tv_option_beautify);
        ivOptionBeautify = (IconFontTextView) findViewById(R.id.img_option_beautify);
        viewSplash = findViewById(R.id.view_splash);
        relativeBeautyOnoff = (RelativeLayout) findViewById(R.id.relative_beauty_onoff);
        tvOptionEffects = (TextView) findViewById(R.id.tv_option_effects);
        viewBeautyOnoff = findViewById(R.id.view_beauty_onoff);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        viewBeautyOnoffBg = findViewById(R.id.view_beauty_onoff_bg);
        beautyAdjustView = (BeautyAdjustView) findViewById(R.id.root_beauty_adjust);
        layoutBottomOptions = findViewById(R.id.prl_bottom_options);
        viewBlank = findViewById(R.id.view_blank);
        layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);

        View view = findViewById(R.id.rl_beautify);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beautyAdjustClick();
                }
            });
        }
        view = findViewById(R.id.rl_effects);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beautyEffectsClick();
                }
            });
        }
        view = findViewById(R.id.layout_root);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootLayoutClick();
                }
            });
        }
        if (rlBack != null) {
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backClick();
                }
            });
        }
        if (viewBlank != null) {
            // Returning true consumes the long press, so no click is delivered after it.
            viewBlank.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickOnBlank();
                    return true;
                }
            });
        }
        if (relativeBeautyOnoff != null) {
            // Only the down event triggers the toggle, so one press switches it once however long
            // it is held or dragged.
            relativeBeautyOnoff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        btnBeautyOnoffClick();
                    }
                    return true;
                }
            });
        }
        // Must run after every field above is bound, because afterViews places those views into
        // the option lists.
        afterViews();
    }

    void afterViews() {
        colorSelected = getResources().getColor(R.color.solrofen_txt_selected);
        colorUnselected = getResources().getColor(R.color.solrofen_bg_white_60);
        // The list order matches POSITION_EFFECTS = 0 and POSITION_BEAUTIFY = 1.
        optionImageList = new ArrayList<>();
        optionImageList.add(ivOptionEffects);
        optionImageList.add(ivOptionBeautify);
        optionTextList = new ArrayList<>();
        optionTextList.add(tvOptionEffects);
        optionTextList.add(tvOptionBeautify);
        initBeautySwitchSettings();
        // Opens the effects tab first; currentView is still null, so it appears at once with no
        // cross-fade.
        beautyEffectsClick();
        beauty.showOrHideBeautySetting(true);
    }

    private void readSettings() {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(getActivity());
        eventSender = EventSender.getInstance_();
        cameraHandler = CameraHandler.getInstance_(getActivity());
        templateHandler = TemplateHandler.getInstance_(getActivity());

    }

    private int getBottomHeight() {
        // Sums the option bar and template strip heights, each converted from a dimension resource
        // to pixels by app.getPxFromDp.
        return app.getPxFromDp(R.dimen.solrofen_layout_option_height) + app.getPxFromDp(R.dimen.solrofen_layout_template_height);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key reads as 0 and selects effects again, which does nothing because that
            // panel is already current; any value other than the two positions keeps the tab
            // chosen in afterViews.
            int selectPos = savedInstanceState.getInt("currentPosition");
            switch (selectPos) {
                case POSITION_EFFECTS:
                    beautyEffectsClick();
                    break;
                case POSITION_BEAUTIFY:
                    beautyAdjustClick();
                    break;
            }
        }
    }

    private void selectOption(int pos) {
        // All tabs are first reset to the unselected colour and then only pos is highlighted; a
        // pos outside 0..1 would throw on the list lookup.
        for (int i = 0; i < OPTION_NUMBER; i++) {
            optionImageList.get(i).setTextColor(colorUnselected);
            optionTextList.get(i).setTextColor(colorUnselected);
        }
        optionImageList.get(pos).setTextColor(colorSelected);
        optionTextList.get(pos).setTextColor(colorSelected);
    }

    private void showView(final View view) {
        // Selecting the tab that is already shown does nothing, so the animation is not replayed.
        if (view == null || currentView == view) {
            return;
        }
        // The new panel is raised first and the bottom option bar is raised after it, so the tab
        // bar stays drawn above the panel.
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        layoutBottomOptions.bringToFront();

        // This local copy is captured by the end listener, because the field is switched to the
        // new panel right after the animation starts.
        final View currentView = this.currentView;
        if (currentView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(ANIMATION_DURATION);
            // Example: if the outgoing panel is 600 px tall, it slides down from 0 to 200 px while
            // fading out, and the new panel slides up from 200 to 0 while fading in (the height is
            // divided as an integer).
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(currentView, View.TRANSLATION_Y, 0, currentView.getHeight() / 3),
                    ObjectAnimator.ofFloat(currentView, View.ALPHA, 1, 0),
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, currentView.getHeight() / 3, 0),
                    ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1)
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                    // The old panel is hidden only at the end, so it stays visible while it fades
                    // out.
                    currentView.setVisibility(View.GONE);
                }
            });
            animatorSet.start();
            // currentView is updated when the animation starts, not when it ends, so a second tab
            // switch during the 300 ms fade animates away from this panel.
            this.currentView = view;
        } else { // 首次显示立即展示
            view.setVisibility(View.VISIBLE);
            this.currentView = view;
        }

    }

    private void showHideViews(boolean option) {
        relativeBeautyOnoff.setVisibility(option ? View.VISIBLE : View.GONE);
        viewSplash.setVisibility(option ? View.VISIBLE : View.GONE);
        viewBlank.setVisibility(option ? View.VISIBLE : View.GONE);
    }

    public void initBeautySwitchSettings() {
        boolean isBeautyOn = config.isFaceBeautyEnable();
        // Sets the switch without animation. When on, the knob sits at the outer width minus the
        // outer height in pixels (e.g. 50 dp wide and 30 dp tall gives a 20 dp shift); when off it
        // sits at 0.
        int deltaX = app.getPxFromDp(R.dimen.solrofen_main_beauty_onoff_out_w) - app.getPxFromDp(R.dimen.solrofen_main_beauty_onoff_out_h);
        int resId = isBeautyOn ? R.drawable.solrofen_shape_main_beauty_on : R.drawable.solrofen_shape_main_beauty_off;
        viewBeautyOnoff.setTranslationX(isBeautyOn ? deltaX : 0);
        viewBeautyOnoffBg.setBackgroundResource(resId);
    }

    void clickOnBlank() {
        eventSender.sendCameraTakePictureEvent();
        // After the picture event is sent, the splash view fades from opaque to transparent over
        // 1000 ms.
        ObjectAnimator.ofFloat(viewSplash, View.ALPHA, 1f, 0f).setDuration(1000).start();
    }

    public void beautyEffectsClick() {
        btnClick(POSITION_EFFECTS, beautyEffectsView);

    }

    public void beautyAdjustClick() {
        btnClick(POSITION_BEAUTIFY, beautyAdjustView);
    }

    private void btnClick(int pos, View view) {
        // Every tab selection shows the switch, the splash and the blank area again before
        // changing panels.
        showHideViews(true);
        selectOption(pos);
        showView(view);
    }

    void rootLayoutClick() {
        beauty.costumeClick();
    }

    void backClick() {
        // When Utils.isFastDoubleClick reports a rapid repeat, the tap is ignored, so one burst of
        // taps closes the panel only once.
        if (!Utils.isFastDoubleClick()) {
            beauty.beautyClose();
        }
    }

    void btnBeautyOnoffClick() {
        if (!Utils.isFastDoubleClick()) {
            boolean enable;
            // The new state is the inverse of the stored flag. Config is written first, then the
            // camera, the panels and the template are updated, and the switch animation runs last.
            enable = !config.isFaceBeautyEnable();
            config.setFaceBeautyEnable(enable);
            cameraHandler.switchFaceBeauty(enable);
            setViewsEnable(enable);
            if (enable) {
                // The template is refreshed only when beauty is turned on.
                templateHandler.updateTemplate();
            }
            animateToShowBeautyOnoff(enable);
        }
    }


    private void setViewsEnable(boolean enable) {
        beautyAdjustView.setAdjustEnable(enable);
        beautyEffectsView.setEffectsEnable(enable);
    }

    private void animateToShowBeautyOnoff(boolean open) {
        // Unlike initBeautySwitchSettings, the knob travel here comes from the measured widths: a
        // 150 px track and a 90 px knob give 60 px, so opening moves 0 to 60 and closing moves 60
        // to 0.
        int deltaX = relativeBeautyOnoff.getWidth() - viewBeautyOnoff.getWidth();
        int translateStart = open ? 0 : deltaX;
        int translateEnd = open ? deltaX : 0;
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewBeautyOnoff, View.TRANSLATION_X, translateStart, translateEnd);
        int colorOn = getResources().getColor(R.color.solrofen_bg_beauty_on);
        int colorOff = getResources().getColor(R.color.solrofen_bg_beauty_off);
        int colorStart = open ? colorOff : colorOn;
        int colorEnd = open ? colorOn : colorOff;
        // ArgbEvaluator blends the colour channels between off and on, and each frame repaints the
        // track through setBeautyOnoffBgShape.
        ValueAnimator animColor = ValueAnimator.ofObject(new ArgbEvaluator(), colorStart, colorEnd);
        animColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                setBeautyOnoffBgShape(color);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIMATION_DURATION);
        set.playTogether(anim, animColor);
        set.start();
    }

    private void setBeautyOnoffBgShape(int color) {
        // The cast relies on the background being a GradientDrawable, which is what the shape
        // resources set in initBeautySwitchSettings inflate to. setColor changes only the fill, so
        // the shape's outline is kept.
        GradientDrawable drawable = (GradientDrawable) viewBeautyOnoffBg.getBackground();
        drawable.setColor(color);
        viewBeautyOnoffBg.setBackgroundDrawable(drawable);
    }


}
