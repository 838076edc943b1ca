/*
 * Holds the app's view animations and activity transitions around a Context, which must be an
 * Activity for openActivity. Each getInstance_ call creates a new object, so nothing is shared
 * between callers. Click feedback pulses scale and alpha with property animators. showEarImage
 * uses view Animations. animFadeView fades a group of views together with one ValueAnimator, and
 * the first view decides whether any fade happens.
 */
package me.torrenor.mobilecg.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.listener.AnimCallback;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;

public class AnimUtils implements IAnimUtils {

    private static final int DURATION_BUTTON_SCALE = 300;
    Context mContext;
    private AnimatorSet oneTimeAnimatorSet;

    private AnimUtils(Context context){
        mContext = context;
    }

    public static AnimUtils getInstance_(Context context){
        return new AnimUtils(context);
    }



    @Override
    public void openActivity(Intent intent, int reqCode) {
        doOpenActivity(intent, reqCode);
    }

    private void doOpenActivity(Intent intent, int reqCode){
        // A request code of -1 becomes 600, so a result is always requested. The transition
        // override is applied right after the launch so that it affects this activity start.
        if(reqCode == -1) {
            ((Activity) mContext).startActivityForResult(intent, 600);
        }

        else {
            ((Activity) mContext).startActivityForResult(intent, reqCode);
        }

        ((Activity) mContext).overridePendingTransition(R.anim.solrofen_slide_to_left, R.anim.solrofen_slide_to_left_2);

    }



    @Override
    public void buttonScaleClickAnimation(View view, int duration, float scaleFactor, Animator.AnimatorListener listener){
        // The keyframes go 1 to scaleFactor to 1, and alpha goes 1 to 0.8 to 1, so the view ends
        // at its normal size and opacity. With the linear interpolator, scaleButton's 300 ms and
        // 1.3 factor reach 1.3 at 150 ms and return to 1 at 300 ms.
        float scaleFrom = 1.0f;
        float scaleTo = scaleFactor;
        float scaleFrom2 = 1.0f;
        float alphaFrom = 1.0f;
        float alphaTo = 0.80f;
        float alphaFrom2 = 1.0f;
        // The pivot is set to the centre, using integer division of the width and height, so the
        // view grows around its middle.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);

        final AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, scaleTo, scaleFrom2);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, scaleTo, scaleFrom2);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "alpha", alphaFrom, alphaTo, alphaFrom2);
        animSet.playTogether(oa1, oa2, oa3);
        animSet.setInterpolator(new LinearInterpolator());
        if(listener != null)
            animSet.addListener(listener);
        animSet.setDuration(duration);
        animSet.start();
    }

    @Override
    public void scaleButton(View view, final AnimCallback callback) {
        // The callback runs only after the whole 300 ms pulse has ended.
        buttonScaleClickAnimation(view, DURATION_BUTTON_SCALE, 1.3f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }
        });
    }




    @Override
    public void clearOneTimeTipAnimation(){
        if(oneTimeAnimatorSet != null) {
            // Listeners are removed before end so that ending the set does not trigger their
            // onAnimationEnd callbacks.
            oneTimeAnimatorSet.removeAllListeners();
            oneTimeAnimatorSet.end();
            oneTimeAnimatorSet.cancel();
            oneTimeAnimatorSet = null;
        }
    }

    @Override
    public void showEarImage(final View view, boolean action, boolean animate) {
        // action true shows the view and false hides it. Without animation, only the visibility
        // changes.
        if (!animate) {
            view.setVisibility(action ? View.VISIBLE : View.INVISIBLE);
        } else {
            boolean isVisible = view.getVisibility() == View.VISIBLE;

            // Nothing happens when the view is already in the requested state. A GONE view counts
            // as not visible, so showing it does animate.
            if (!isVisible && !action || isVisible && action) {
                return;
            }
            float alphaFrom = action ? 0 : 1;
            float alphaTo = action ? 1 : 0;

            // Showing grows the view from half size to full around its centre while fading it in.
            // Hiding does the reverse over 200 ms.
            float scaleFrom = action ? 0.5f : 1;
            float scaleTo = action ? 1f : 0.5f;

            AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFrom, alphaTo);
            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setDuration(200);
            animationSet.setInterpolator(new LinearInterpolator());

            // Visibility and enabled state switch at once, before the animation plays.
            view.setVisibility(action ? View.VISIBLE : View.INVISIBLE);
            view.setEnabled(action);
            view.startAnimation(animationSet);
        }
    }


    @Override
    public void animFadeView(final View[] views, boolean showing) {
        // Defaults to GONE rather than INVISIBLE for hidden views.
        animFadeView(views, showing, false);
    }



    @Override
    public void animFadeView(final View[] views, boolean showing, boolean useInvisible) {
        // Only views[0] is checked, so an empty array throws. Nothing happens when the first view
        // already matches the requested state.
        if (showing && views[0].getVisibility() == View.VISIBLE || !showing && views[0].getVisibility() != View.VISIBLE) {
            return;
        }
        // Only the first view's running view Animation is cancelled.
        Animation animation = views[0].getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        final float from = showing ? 0.0f : 1.0f;
        final float to = showing ? 1.0f : 0.0f;

        // Views being hidden become INVISIBLE when useInvisible is true and GONE otherwise. The
        // new visibility is applied to all views before the fade starts.
        final int penddingVisibility = showing ? View.VISIBLE : useInvisible ? View.INVISIBLE : View.GONE;
        for (View view1 : views) {
            view1.setVisibility(penddingVisibility);
        }


        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(200);
        // Every frame applies the same alpha to all views, so they fade in step.
        valueAnimator.addUpdateListener(animation1 -> {
            float value = (float) animation1.getAnimatedValue();
            for (View view1 : views) {
                view1.setAlpha(value);
            }

        });
        // The target alpha is set exactly at the end, so rounding in the last frame cannot leave a
        // partial value.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                for (View view1 : views) {
                    view1.setAlpha(to);
                }
            }
        });
        valueAnimator.start();
    }

}
