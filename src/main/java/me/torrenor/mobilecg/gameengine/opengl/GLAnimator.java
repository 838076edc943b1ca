/*
 * Interpolates linearly through float keyframes, spending duration milliseconds on each segment.
 * Time is measured from the wall clock since the first update. Each updateAnimator call works out
 * the current segment and value and passes them to the listener. repeat counts the remaining
 * passes through the whole list. When it reaches zero, the last keyframe is reported and isOver
 * becomes true.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public class GLAnimator {
    private long                           lastStart = 0;
    private int                            timesPerPeriod;
    private float[]                        values;
    private int                            repeat;
    private int                            duration;
    AnimatorUpdateListener updateListener;

    private GLAnimator() {

    }
    public static GLAnimator ofFloats(int duration, int repeat, float ... values) {
        GLAnimator animator = new GLAnimator();
        animator.values = values;
        // Length of one full pass in ms; for example, 3 values with a duration of 500 give 1000.
        animator.timesPerPeriod = (values.length - 1) * duration;
        animator.repeat = repeat;
        animator.duration = duration;
        return animator;
    }

    public boolean isOver() {
        return repeat == 0;
    }

    public void setUpdateListener(AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void updateAnimator() {
        // The clock starts at the first update, not when the animator is created.
        if (lastStart == 0) {
            lastStart = System.currentTimeMillis();
        }
        if (repeat == 0) {
            return;
        }
        //总共走了多久
        long    timeDuration = System.currentTimeMillis() - lastStart;

        // Example: duration 500, values {0,10,20} and 1200 ms elapsed give steps 2, timeLeft 200,
        // period 0.4 and step 0; one pass is used up, and the value reported is 0 + 10 × 0.4 = 4.
        int     steps      = (int) (timeDuration / duration);
        long    timeLeft = timeDuration % duration;
        float   period     = timeLeft * 1.0f / duration;

        int   step     = steps % (values.length - 1);
        // A negative repeat skips this block, so the animator never ends.
        if (repeat > 0) {
            // Time is counted from the start of the current pass, so each full elapsed pass is
            // subtracted once and the start moves past it.
            int passes = steps / (values.length - 1);
            repeat -= passes;
            lastStart += (long) passes * timesPerPeriod;
            if (repeat < 0) {
                repeat = 0;
            }
        }

        // Once no passes are left, the final keyframe is reported, while step still comes from the
        // elapsed time.
        if (repeat == 0) {
            if (updateListener != null) {
                updateListener.onDuration(step, values[values.length - 1]);
            }
        } else if (updateListener != null ){
            updateListener.onDuration(step, values[step] + (values[step + 1] - values[step]) * period);
        }
    }

    public void onEnd () {
        if (updateListener != null) {
            updateListener.onEnd();
        }
    }

    public interface AnimatorUpdateListener {
        void onDuration(int step, float value);
        void onEnd();
    }
}
