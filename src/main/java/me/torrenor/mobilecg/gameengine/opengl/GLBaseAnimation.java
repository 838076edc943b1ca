/*
 * Base class for time-driven animations of a GLBaseView. Subclasses draw each frame in onAnimation
 * from a time within one period. bind attaches the view and listener and marks the animation
 * initialized, and start records the start time. Each doAnimation call subtracts the start time,
 * the offset and all paused time from the current time, folds the result into one period and
 * forwards it. RESTART replays every period forward, while REVERSE plays odd periods backward.
 * With MANY the animation ends after repeatCount periods; with INFINITE it never ends by time.
 * pause, resume, stop and reStart only change flags and time offsets.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * opengl 动画基类<br>
 * 1、初始化 {@link #bind(GLBaseView, GLAnimationListener)} or {@link #GLBaseAnimation(int, int, int, int, long)} <br>
 * 2、开始动画 {@link #start(long)}<br>
 * 3、子类实现 {@link #onAnimation(long)} 处理动画<br>
 * 重启、暂停、重载、停止等{@link #reStart()} {@link #resume()} {@link #pause()} {@link #stop()}<br>
 */
public abstract class GLBaseAnimation {
    /**
     * MANY ends after repeatCount periods; INFINITE never ends by elapsed time.
     */
    public static final int MANY = 0;
    public static final int INFINITE = 1;

    /**
     * Set by bind; neither start nor doAnimation does anything before it.
     */
    protected boolean initialized = false;
    /**
     * Set by end, pause and stop; doAnimation draws nothing while it is true.
     */
    protected boolean ended = false;
    /**
     * Set once by start and never cleared, so a second start has no effect, and reStart is the way
     * to replay.
     */
    protected boolean started = false;
    /**
     * Becomes true after reStart or resume and false after pause or stop; it is reported by
     * isReStart.
     */
    protected boolean reStart = false;
    /**
     * When true, the final frame drawn by end is time 0, which puts the view back in its starting
     * state.
     */
    protected boolean isRecoveryAtEnd = true;
    /**
     * 动画开始时间
     */
    protected long startTime = -1;
    /**
     * 相对于{@link #startTime}的偏移时间
     */
    protected long startOffset;

    /**
     * 动画暂停时间
     */
    protected long pauseTime = 0;

    /**
     * Time of the last pause; resume adds the gap since then to pauseTime.
     */
    private long pauseStartTime = 0;

    /**
     * 动画重复次数
     */
    protected int repeatCount = 0;
    /**
     * 动画重复类型
     */
    @TimesType
    protected int timesType = INFINITE;

    /**
     * 动画重复模式
     */
    @RepeatType
    protected int repeatMode = RESTART;

    /**
     * 动画已经重复了几次
     */
    protected int repeated = 0;

    /**
     * 动画相对模式
     */
    @RelativeType
    protected int relativeMode = RELATIVE_TO_SELF;

    protected GLBaseView glBaseView;
    protected GLAnimationListener glAnimationListener;

    /**
     * Length of one period in ms.
     */
    protected long duration = 2000;

    public static final int RESTART = 0;
    public static final int REVERSE = 1;
    /**
     * relative to view self
     */
    public static final int RELATIVE_TO_SELF = 1;
    /**
     * absolute
     */
    public static final int ABSOLUTE = 0;

    /**
     * Integer z values of a Point3D are divided by this to get float depth; for example, 500
     * becomes 0.5.
     */
    public static final int Z_DENSITY = 1000;

    @IntDef({MANY, INFINITE})
    public @interface TimesType {}
    @IntDef({RESTART, REVERSE})
    public @interface RepeatType {}
    @IntDef({RELATIVE_TO_SELF, ABSOLUTE})
    public @interface RelativeType {}


    public GLBaseAnimation(){}
    public GLBaseAnimation(@TimesType int timesType, @RepeatType int repeatMode, @RelativeType int relativeMode, int repeatCount, long duration) {
        this.timesType = timesType;
        this.repeatMode = repeatMode;
        this.relativeMode = relativeMode;
        this.repeatCount = repeatCount;
        this.duration = duration;
    }

    protected void onBind() {}

    /**
     * Receives a time from 0 to duration: normal RESTART frames stay below duration, while a
     * backward REVERSE frame can reach duration itself.
     */
    protected abstract void onAnimation(long relateTime);

    public final void doAnimation() {
        if (initialized && started && !ended) {
            long currentTime = MyGLUtils.getCurrentTimeMS();
            // Example: startTime 1000, offset 300, no pause and a current time of 1200 give -100,
            // so nothing is drawn until 300 ms have passed since start.
            long relateTime = currentTime - startOffset - startTime - pauseTime;
            if (relateTime < 0) {
                return;
            }

            // A repeatMode other than RESTART or REVERSE draws nothing.
            switch (repeatMode) {
                case REVERSE:
                    doReverseAnimation(relateTime);
                    break;
                case RESTART:
                    doRestartAnimation(relateTime);
                    break;

            }
        }
    }

    private void doRestartAnimation(long relateTime) {

        // For example, repeatCount 3 with duration 2000 ends once more than 6000 ms have elapsed;
        // with repeatCount 0 under MANY, the first frame after time 0 ends the animation.
        if (timesType == MANY && relateTime > repeatCount * duration) {
            end();
        } else {
            long timeInDuration = relateTime % duration;
            // repeated holds the index of the current period, and the listener hears of each
            // change; if a frame skips several periods, only one repeat callback fires.
            if (repeated != (int) (relateTime / duration)) {
                repeated = (int) (relateTime / duration);
                if (glAnimationListener != null) {
                    glAnimationListener.onGLAnimationRepeat(this, glBaseView);
                }
            }
            onAnimation(timeInDuration);
        }
    }

    private void doReverseAnimation(long relateTime) {
        if (timesType == MANY && relateTime > repeatCount * duration) {
            end();
        } else {
            long timeInDuration = relateTime % duration;
            if (repeated != (int) (relateTime / duration)) {
                repeated = (int) (relateTime / duration);
                if (glAnimationListener != null) {
                    glAnimationListener.onGLAnimationRepeat(this, glBaseView);
                }
            }
            // Even periods play forward and odd periods backward; with duration 2000, time 2500
            // falls in period 1, so onAnimation gets 2000 − 500 = 1500.
            if ((repeated & 1) == 0) {
                onAnimation(timeInDuration);
            } else {
                onAnimation(duration - timeInDuration);
            }
        }
    }

    private void end () {
        // Without recovery, the last frame is where the final period stopped: 0 after an odd
        // REVERSE period, which ran backward, and duration − 1 otherwise; repeated still holds the
        // period of the previous frame.
        if (isRecoveryAtEnd) {
            onAnimation(0);
        } else {
            if (repeatMode == REVERSE && (repeated & 1) == 1) {
                onAnimation(0);
            } else {
                onAnimation(duration - 1);
            }
        }

        // Once ended, doAnimation stops drawing until reStart or resume clears the flag.
        ended = true;
        if (glAnimationListener != null) {
            glAnimationListener.onGLAnimationEnd(this, glBaseView);
        }
    }

    public void setDuration(long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException("GLBaseAnimation duration cannot be negative");
        }
        duration = durationMillis;
    }

    public void bind(@NonNull GLBaseView glBaseView) {
        // Keeps whatever listener is already set; each call marks the animation initialized and
        // runs onBind again.
        bind(glBaseView, glAnimationListener);
    }

    public void bind(@NonNull GLBaseView glBaseView, @Nullable GLAnimationListener glAnimationListener) {
        this.glBaseView = glBaseView;
        this.glAnimationListener = glAnimationListener;
        initialized = true;
        // Runs after the view and listener are stored, so a subclass can use them.
        onBind();
    }

    public void start(long startOffset) {
        if (initialized && !started) {
            // The offset delays the first frame, because doAnimation sees negative time until
            // startOffset ms have passed.
            this.startTime = MyGLUtils.getCurrentTimeMS();
            this.startOffset = startOffset;
            started = true;
            if (glAnimationListener != null) {
                glAnimationListener.onGLAnimationStart(this, glBaseView);
            }
        }
    }

    @NonNull
    public Point3DF getAbsolutePoint3DF(@NonNull Point3D point3D) {
        switch (relativeMode) {
            case RELATIVE_TO_SELF:
                // z is scaled by Z_DENSITY in both modes; for example, 1500 becomes a depth of
                // 1.5.
                return new Point3DF(relativeSelfToAbsolute(point3D), point3D.z / (float) Z_DENSITY);
            case ABSOLUTE:
                return new Point3DF(glBaseView.point2PointF(point3D), point3D.z / (float) Z_DENSITY);
            default:
                throw new IllegalArgumentException("relativeMode must be @RelativeType");
        }
    }

    @NonNull
    public Point3DF getAbsolutePoint3DF(@NonNull Point3DF point3DF) {
        switch (relativeMode) {
            case RELATIVE_TO_SELF:
                // Float z is kept as given, and in ABSOLUTE mode the same instance is returned,
                // not a copy.
                return new Point3DF(relativeSelfToAbsolute(point3DF), point3DF.z);
            case ABSOLUTE:
                return point3DF;
            default:
                throw new IllegalArgumentException("relativeMode must be @RelativeType");
        }
    }

    @NonNull
    public PointF getAbsolutePointF(@NonNull Point point) {
        switch (relativeMode) {
            case RELATIVE_TO_SELF:
                return relativeSelfToAbsolute(point);
            case ABSOLUTE:
                return glBaseView.point2PointF(point);
            default:
                throw new IllegalArgumentException("relativeMode must be @RelativeType");
        }
    }

    @NonNull
    public PointF getAbsolutePointF(@NonNull PointF pointF) {
        switch (relativeMode) {
            case RELATIVE_TO_SELF:
                return relativeSelfToAbsolute(pointF);
            case ABSOLUTE:
                return pointF;
            default:
                throw new IllegalArgumentException("relativeMode must be @RelativeType");
        }
    }

    @NonNull
    private PointF relativeSelfToAbsolute(@NonNull PointF point) {
        PointF pointF = new PointF(glBaseView.getBorderRectF().centerX(), glBaseView.getBorderRectF().centerY());
        float k = glBaseView.getBorderRectF().height() / 2;
        float b = - (glBaseView.getBorderRectF().width() / 2);
        pointF.x -= point.x * b;
        pointF.y -= point.y * k;
        return pointF;
    }

    @NonNull
    private PointF relativeSelfToAbsolute(@NonNull Point point) {
        PointF pointF = glBaseView.point2PointF(point);
        pointF.x -= (glBaseView.getGlFrame().getRatio() - glBaseView.getBorderRectF().right);
        pointF.y -= (1 - glBaseView.getBorderRectF().top);
        return pointF;
    }

    public void reStart() {
        // Only an ended animation can restart; startOffset is kept, so the replay waits for the
        // offset again, and no start callback fires.
        if (initialized && started && ended) {
            startTime = MyGLUtils.getCurrentTimeMS();
            pauseTime = 0;
            repeated = 0;
            reStart = true;
            ended = false;
        }
    }

    /**
     * Clears ended so that doAnimation draws again, continuing from the moment of the pause
     * because the paused time is subtracted.
     */
    public void resume() {
        // The length of this pause is added to the total paused time.
        pauseTime += MyGLUtils.getCurrentTimeMS() - pauseStartTime;
        reStart = true;
        ended = false;
    }

    public void pause() {
        // Halts doAnimation through the ended flag, without drawing a final frame or notifying the
        // listener.
        ended = true;
        reStart = false;
        pauseStartTime = MyGLUtils.getCurrentTimeMS();
    }

    public void stop() {
        // Unlike end, stop draws no final frame and fires no callback; startTime is unchanged, and
        // reStart replays from zero.
        repeated = 0;
        reStart = false;
        ended = true;
    }

    public GLAnimationListener getGlAnimationListener() {
        return glAnimationListener;
    }

    public void setGlAnimationListener(GLAnimationListener glAnimationListener) {
        this.glAnimationListener = glAnimationListener;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @RepeatType
    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(@RepeatType int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @RelativeType
    public int getRelativeMode() {
        return relativeMode;
    }

    public void setRelativeMode(@RelativeType int relativeMode) {
        this.relativeMode = relativeMode;
    }

    public int getRepeated() {
        return repeated;
    }

    public boolean isRecoveryAtEnd() {
        return isRecoveryAtEnd;
    }

    public void setIsRecoveryAtEnd(boolean isRecoveryAtEnd) {
        this.isRecoveryAtEnd = isRecoveryAtEnd;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReStart() {
        return reStart;
    }
}
