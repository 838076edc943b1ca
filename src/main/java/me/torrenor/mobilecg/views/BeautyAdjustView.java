/*
 * Binds two SeekBars from its own layout to the face beauty settings. On inflate it finds the bars
 * and attaches listeners, then loads the current levels and enabled state from IConfig. Only user
 * drags reach applySmooth and applyLight, which save the level and send it to ICamera; both are
 * skipped while beauty is disabled. afterViews must come after binding because it uses both bars.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;

/**
 * Beauty adjust panel with two sliders, skin smoothing and brightening, from 0 to 20. Each slider
 * starts at the level saved in config; a move is saved and applied to the camera while face
 * beauty is on.
 */
public class BeautyAdjustView extends RelativeLayout {

    SeekBar seekSmooth;
    SeekBar seekLight;

    IConfig config;
    ICamera cameraHandler;

    private boolean alreadyInflated_ = false;

    public BeautyAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For panels created in code. The framework calls onFinishInflate only for views inflated from
     * XML, so build calls it here to create the children.
     */
    public static BeautyAdjustView build(Context context, AttributeSet attrs) {
        BeautyAdjustView instance = new BeautyAdjustView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Guarded so the layout is inflated and bound once, even when build() has already called this.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root attaches the layout's views as children of this
            // RelativeLayout.
            inflate(getContext(), R.layout.solrofen_layout_beauty_adjust, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(View hasViews) {
        // Looked up in the view passed in, which is normally this panel after inflation.
        seekSmooth = (SeekBar) hasViews.findViewById(R.id.seek_adjust_smooth);
        seekLight = (SeekBar) hasViews.findViewById(R.id.seek_adjust_light);
        if (seekSmooth != null) {
            seekSmooth.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set from code, such as the initial values in afterViews, arrives
                    // with fromUser false. So loading a saved level never writes it back or
                    // reaches the camera.
                    if (fromUser) {
                        applySmooth(progress);
                    }
                }
            });
        }
        if (seekLight != null) {
            seekLight.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The same fromUser filter as the smooth slider.
                    if (fromUser) {
                        applyLight(progress);
                    }
                }
            });
        }
        afterViews();
    }

    void afterViews() {
        config = ConfigHandler.getInstance_(getContext());
        cameraHandler = CameraHandler.getInstance_(getContext());
        // SeekBar clamps setProgress to its max, so a saved level above the layout's range shows
        // at the end of the bar.
        seekSmooth.setProgress(config.getFaceBeautyEpoLevel());
        seekLight.setProgress(config.getFaceBeautyLightLevel());
        // The enable flag is read once here; later toggles need a call to setAdjustEnable from
        // outside.
        setAdjustEnable(config.isFaceBeautyEnable());
    }

    /**
     * A disabled panel keeps its values and is drawn at 30% opacity, like the effects panel.
     */
    public void setAdjustEnable(boolean enable) {
        // Both bars get the same enabled state and alpha, so the panel never looks half active.
        float alpha = enable ? 1f : 0.3f;
        seekSmooth.setEnabled(enable);
        seekSmooth.setAlpha(alpha);
        seekLight.setEnabled(enable);
        seekLight.setAlpha(alpha);
    }

    private boolean isBeautyOff() {
        return !config.isFaceBeautyEnable();
    }

    void applySmooth(int level) {
        // The config flag is read again on each move rather than relying on the bars' enabled
        // state.
        if (isBeautyOff()) {
            return;
        }
        config.setFaceBeautySetFlag(true);
        // Config is written before the camera call, so the saved level matches what was last sent.
        config.setFaceBeautyEpoLevel(level);
        cameraHandler.setFaceBeautySmooth(level);
    }

    /**
     * The colour level goes along only for template 1, the one it belongs to; -1 leaves it unset,
     * as the call handlers do.
     */
    void applyLight(int level) {
        if (isBeautyOff()) {
            return;
        }
        config.setFaceBeautySetFlag(true);
        config.setFaceBeautyLightLevel(level);
        // For example, template 1 with colour level 6 sends (6, level); any other template sends
        // (-1, level).
        int color = config.getFaceBeautyTemplateIndex() == 1 ? config.getFaceBeautyColorLevel() : -1;
        cameraHandler.setFaceBeautyColorAndLight(color, level);
    }

    /**
     * An adapter so the listeners above only override onProgressChanged; touch start and stop are
     * ignored.
     */
    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
