/*
 * A camera tile that centers its camera container, attaches a click listener and, after a delay,
 * plays a scale animation on the camera icon. The animation helper is fetched in the constructor,
 * and the child views are assigned when build triggers inflation, so both exist before bind
 * schedules the animation.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.views.IconFontTextView;

public class ImageCameraItem extends RelativeLayout {

    LinearLayout linearCamera;

    IconFontTextView camera;

    IAnimUtils animUtils;

    private boolean alreadyInflated_ = false;

    public ImageCameraItem(Context context) {
        super(context);
        init_();
    }

    public static ImageCameraItem build(Context context) {
        ImageCameraItem instance = new ImageCameraItem(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_image_camera, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Called from the constructor, so animUtils is set before any scheduled animation runs.
     */
    private void init_() {
        initialize();
    }

    public void onViewChanged(View hasViews) {
        linearCamera = (LinearLayout) hasViews.findViewById(R.id.linear_camera);
        camera = (IconFontTextView) hasViews.findViewById(R.id.camera);
    }

    /**
     * Adds CENTER_IN_PARENT to the container's existing layout params and sets them back so the
     * new rule takes effect. A null listener leaves any earlier click listener attached. Each call
     * schedules another animation.
     */
    public void bind(OnClickListener listener) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearCamera.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearCamera.setLayoutParams(lp);
        if (listener != null) {
            linearCamera.setOnClickListener(listener);
        }
        playAnimation();
    }

    void initialize() {
        animUtils = AnimUtils.getInstance_(getContext());
    }

    /**
     * Passes the animation to UiThreadExecutor.runTask with a 500 ms delay instead of running it
     * at once during bind.
     */
    void playAnimation() {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                playAnimation_();
            }
        }, 500L);
    }

    /**
     * Scales the camera icon through the animation helper; null is passed as the second argument.
     */
    void playAnimation_() {
        animUtils.scaleButton(camera, null);
    }
}
