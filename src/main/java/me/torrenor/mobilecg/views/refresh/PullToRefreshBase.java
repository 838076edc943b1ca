/*
 * Builds a vertical LinearLayout whose first child is a header placed above the top edge by
 * negative top padding, and whose second child is the content. A pull is a scroll of the whole
 * layout: a negative scrollY moves header and content down together. onInterceptTouchEvent takes a
 * gesture from the content once it heads down at the content's top, and onTouchEvent turns the
 * finger's travel into scrollY and header states. smoothScrollTo animates back to 0 or to the
 * header height. The refreshing flag blocks all touch handling until onRefreshComplete clears it.
 */
package me.torrenor.mobilecg.views.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.torrenor.mobilecg.R;

/**
 * Small pull-down-to-refresh container. It holds one content view (the only child given in XML,
 * usually the chat list) under a loading header that sits just above the top edge. While the
 * content is scrolled to its top, dragging down pulls content and header down; letting go after
 * the header is fully shown, or calling setRefreshing, fires OnRefreshListener.onRefresh. The
 * header then stays shown until onRefreshComplete is called.
 */
public class PullToRefreshBase extends LinearLayout {

    /**
     * Called once per refresh, either from a pull released past the header or from setRefreshing.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    /**
     * The content moves half as far as the finger, so the header has to be pulled twice its height.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of the animation back to rest or to the shown header.
     */
    private static final int SCROLL_DURATION = 200;

    private LoadingLayout headerLayout;
    private View refreshableView;
    private OnRefreshListener onRefreshListener;

    /**
     * Header height in pixels; it is both the size of the negative top padding and the pull needed
     * to refresh.
     */
    private int headerHeight;
    private int touchSlop;
    private float lastMotionY;
    /**
     * Finger Y where the current pull began; pull distance is measured from this point, not from
     * the down point.
     */
    private float dragStartY;
    private boolean isBeingDragged = false;
    private boolean refreshing = false;
    private boolean pullToRefreshEnabled = true;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.solrofen_pull_refresh_header_h);
        headerLayout = new LoadingLayout(context);
        // Added through super at index 0, so the header is always the first child.
        super.addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // The negative top padding lays the header out just above the visible area; pulling
        // scrolls it into view.
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Any child other than the header becomes the content view and fills the rest of the height.
     * Only one content view is kept.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The header passes straight through, so it never becomes the content view.
        if (child == headerLayout) {
            super.addView(child, index, params);
            return;
        }
        if (refreshableView != null) {
            // A second content view replaces the first, so at most one content view sits under the
            // header.
            removeView(refreshableView);
        }
        refreshableView = child;
        // Height 0 with weight 1 makes the content take all the space left. The usable height is
        // the layout height plus headerHeight, because the padding is negative, and the header
        // takes headerHeight, so the content is as tall as the visible area minus the bottom
        // padding.
        super.addView(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public void setRefreshableView(View view) {
        // Goes through the overridden addView, so it replaces any earlier content view.
        addView(view);
    }

    public View getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * The header, for changing its labels, icon or typeface.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return headerLayout;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    /**
     * A disabled view ignores pulls; setRefreshing still works.
     */
    public void setPullToRefreshEnabled(boolean enabled) {
        this.pullToRefreshEnabled = enabled;
        if (!enabled && isBeingDragged) {
            // A pull in progress is dropped and the layout scrolls back to rest.
            isBeingDragged = false;
            smoothScrollTo(0);
        }
    }

    /**
     * Shows the header and fires onRefresh, as if the user had pulled. Does nothing while a refresh
     * is already running.
     */
    public void setRefreshing() {
        if (!refreshing) {
            startRefreshing(true);
        }
    }

    /**
     * Ends the refresh: the header goes back to its pull label and scrolls out of view.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            // The header is reset before it scrolls away, so a later pull starts with the pull
            // label.
            headerLayout.setState(LoadingLayout.STATE_RESET);
            smoothScrollTo(0);
        }
    }

    private void startRefreshing(boolean notify) {
        refreshing = true;
        headerLayout.setState(LoadingLayout.STATE_REFRESHING);
        // Scrolling to -headerHeight shows exactly the header above the content.
        smoothScrollTo(-headerHeight);
        if (notify && onRefreshListener != null) {
            // The listener is called after the state and scroll have been set, so it can call
            // onRefreshComplete straight away.
            onRefreshListener.onRefresh(this);
        }
    }

    /**
     * Ready when the content cannot scroll any further up, i.e. its top is shown.
     */
    protected boolean isReadyForPull() {
        return refreshableView != null && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, all touches stay with the content.
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        int action = ev.getActionMasked();
        // Up and cancel end any pull, and the content keeps those events.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a pull has started, every later event is taken, so onTouchEvent gets the rest of
        // the gesture.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = y - lastMotionY;
                // Only a downward move past the touch slop at the content's top starts a pull;
                // everything else stays with the content.
                if (dy > touchSlop && isReadyForPull()) {
                    isBeingDragged = true;
                    // The pull is measured from here, so the content does not jump by the slop
                    // when the pull starts.
                    dragStartY = y;
                } else if (dy < -touchSlop) {
                    // An upward move resets the baseline, so a later downward move is measured
                    // from the new point: with a slop of 8, moving up 20 and then down 10 starts a
                    // pull.
                    lastMotionY = y;
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is reached when no child took the down event; a pull then starts at once,
                // without the slop.
                if (isReadyForPull()) {
                    lastMotionY = ev.getY();
                    dragStartY = lastMotionY;
                    isBeingDragged = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    // Example with a 60-pixel header: a finger 130 pixels below the start gives
                    // distance 65, scrollY -65 and the release label, while moving above the start
                    // gives 0.
                    float distance = Math.max(0f, ev.getY() - dragStartY) / FRICTION;
                    // A return animation that is still running would otherwise fight the finger.
                    cancelScrollAnimator();
                    scrollTo(0, -Math.round(distance));
                    headerLayout.setState(distance >= headerHeight
                            ? LoadingLayout.STATE_RELEASE_TO_REFRESH : LoadingLayout.STATE_PULL_TO_REFRESH);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // The same header height decides here as it did for the label; a cancel never
                    // refreshes, even when pulled far enough.
                    if (-getScrollY() >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(true);
                    } else {
                        headerLayout.setState(LoadingLayout.STATE_RESET);
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void smoothScrollTo(int y) {
        cancelScrollAnimator();
        // No animator is created when the layout is already at the target.
        if (getScrollY() == y) {
            return;
        }
        // Animates scrollY from its current value, so a refresh started mid pull continues from
        // where the finger left it.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(animation -> scrollTo(0, (Integer) animation.getAnimatedValue()));
        scrollAnimator.start();
    }

    private void cancelScrollAnimator() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it does not keep scrolling a detached view.
        cancelScrollAnimator();
        super.onDetachedFromWindow();
    }

    /**
     * The header: a spinner shown while refreshing, the state label and an optional last-updated
     * line.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        static final int STATE_RESET = 0;
        static final int STATE_PULL_TO_REFRESH = 1;
        static final int STATE_RELEASE_TO_REFRESH = 2;
        static final int STATE_REFRESHING = 3;

        private final ProgressBar progressBar;
        private final TextView labelView;
        private final TextView lastUpdatedView;

        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        /**
         * -1 matches no state, so the constructor's setState(STATE_RESET) runs in full.
         */
        private int state = -1;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);

            int size = getResources().getDimensionPixelSize(R.dimen.solrofen_pull_refresh_progress_w);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            LayoutParams progressLp = new LayoutParams(size, size);
            // The spinner's right margin, half its size, is the gap between the spinner and the
            // text.
            progressLp.rightMargin = size / 2;
            addView(progressBar, progressLp);

            LinearLayout textBox = new LinearLayout(context);
            textBox.setOrientation(VERTICAL);
            textBox.setGravity(Gravity.CENTER_HORIZONTAL);
            labelView = new TextView(context);
            labelView.setTextColor(getResources().getColor(R.color.solrofen_A2));
            // setTextSize with a single argument takes the size in sp.
            labelView.setTextSize(13);
            textBox.addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            lastUpdatedView = new TextView(context);
            lastUpdatedView.setTextColor(getResources().getColor(R.color.solrofen_A2));
            lastUpdatedView.setTextSize(11);
            lastUpdatedView.setVisibility(GONE);
            textBox.addView(lastUpdatedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(textBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            pullLabel = getResources().getString(R.string.solrofen_pull_refresh_pull_label);
            releaseLabel = getResources().getString(R.string.solrofen_pull_refresh_release_label);
            refreshingLabel = getResources().getString(R.string.solrofen_pull_refresh_refreshing_label);
            setState(STATE_RESET);
        }

        void setState(int newState) {
            // setState is called on every move of a pull; a repeat of the current state does
            // nothing.
            if (state == newState) {
                return;
            }
            state = newState;
            switch (newState) {
                case STATE_RELEASE_TO_REFRESH:
                    // INVISIBLE rather than GONE keeps the spinner's space, so the label stays in
                    // place between states.
                    progressBar.setVisibility(INVISIBLE);
                    labelView.setText(releaseLabel);
                    break;
                case STATE_REFRESHING:
                    progressBar.setVisibility(VISIBLE);
                    labelView.setText(refreshingLabel);
                    break;
                case STATE_RESET:
                case STATE_PULL_TO_REFRESH:
                default:
                    progressBar.setVisibility(INVISIBLE);
                    labelView.setText(pullLabel);
                    break;
            }
        }

        private void refreshLabel() {
            // setState skips a repeat, so the state is cleared to -1 first to force the current
            // label to be applied again.
            int current = state;
            state = -1;
            setState(current);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedView.setText(label);
            // An empty or null label hides the line, so it takes no space.
            lastUpdatedView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            progressBar.setIndeterminateDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            // The new text shows at once if the header is in a state that uses it.
            refreshLabel();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
            refreshLabel();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
            refreshLabel();
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            labelView.setTypeface(tf);
            lastUpdatedView.setTypeface(tf);
        }
    }
}
