/*
 * Keeps the header row of the current section drawn over the top of a ListView. The list installs
 * its own scroll listener, which passes every call on to the one set by callers and then
 * recomputes which header is pinned. bindPinnedView asks the adapter for that row's view and
 * measures and lays it out off-screen, and dispatchDraw paints it after the children. Data
 * changes, adapter swaps and size changes reset pinnedPosition or clear the pinned state, so the
 * next scroll binds the header again.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section header rows stay pinned at the top while the list scrolls. The adapter
 * tells which view types are headers; the header of the section at the top is drawn over the list
 * and is pushed up by the next header as it arrives.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * True for the view type of section header rows.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The caller's scroll listener; the list's own listener stays registered with the superclass.
     */
    private OnScrollListener delegateScrollListener;
    private PinnedSectionListAdapter pinnedAdapter;
    private View pinnedView;
    /**
     * Adapter position of the header held in pinnedView, or -1 when it must be bound again on the
     * next scroll.
     */
    private int pinnedPosition = -1;
    /**
     * View type of pinnedView, used to decide whether pinnedView can go back to getView for reuse;
     * ITEM_VIEW_TYPE_IGNORE matches no real type.
     */
    private int pinnedViewType = ITEM_VIEW_TYPE_IGNORE;
    /**
     * Vertical shift of the pinned header, zero or negative; a negative value moves it up while
     * the next header approaches.
     */
    private int pinnedOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The row at the pinned position may now hold other data, so it is bound again.
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            // Invalidated data drops the pinned view itself, not just its position, so no stale
            // view is offered for reuse.
            clearPinnedView();
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // The caller is told first; the pinned header is then updated from the same position
            // values.
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // super is called directly so the overriding setOnScrollListener below doesn't store the
        // list's own listener as the delegate.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps its own listener to follow the sections and passes every call on.
        delegateScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this list before the new one is wired in, so only the
        // current adapter's changes reset the pinned state.
        if (pinnedAdapter != null) {
            pinnedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        // An adapter without PinnedSectionListAdapter is still shown, but nothing is pinned.
        pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        if (pinnedAdapter != null) {
            pinnedAdapter.registerDataSetObserver(dataSetObserver);
        }
        // Cleared before super.setAdapter, so no header from the old adapter is drawn over the new
        // rows.
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private void clearPinnedView() {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedViewType = ITEM_VIEW_TYPE_IGNORE;
        pinnedOffset = 0;
    }

    /**
     * getAdapter() may wrap the section adapter when header views are added; positions and types
     * are taken from the wrapper, whose header rows are never pinned.
     */
    private boolean isPinned(ListAdapter adapter, int position) {
        // Only called after updatePinnedView has checked that pinnedAdapter is not null.
        return pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        // With no section adapter, no visible rows or a first position past the end, any pinned
        // header is dropped and the list redrawn once.
        if (pinnedAdapter == null || adapter == null || visibleItemCount == 0
                || firstVisibleItem >= adapter.getCount()) {
            if (pinnedView != null) {
                clearPinnedView();
                invalidate();
            }
            return;
        }

        // Walks back from the first visible row to the nearest header at or above it; e.g. headers
        // at 0 and 5 with first visible row 7 pin row 5.
        int section = -1;
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // Rows above the first header belong to no section, so nothing is pinned there.
        if (section < 0) {
            if (pinnedView != null) {
                clearPinnedView();
                invalidate();
            }
            return;
        }

        // Binding only on a new section or after a reset avoids calling getView on every scroll
        // frame.
        if (section != pinnedPosition || pinnedView == null) {
            bindPinnedView(adapter, section);
        }

        // The next header pushes the pinned one up as it reaches it.
        pinnedOffset = 0;
        int pinnedHeight = pinnedView.getHeight();
        // Only the first header below the top row matters; the loop breaks on it whether or not it
        // pushes.
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount && i < adapter.getCount(); i++) {
            if (isPinned(adapter, i)) {
                // Child indexes count from the first visible row, so position i is child i -
                // firstVisibleItem.
                View next = getChildAt(i - firstVisibleItem);
                if (next != null && next.getTop() - getPaddingTop() < pinnedHeight) {
                    // E.g. a 40 px header with the next header's top 30 px below the padding gives
                    // an offset of -10, sliding the pinned header up 10 px; when the next header
                    // becomes the first visible row it is pinned in turn.
                    pinnedOffset = next.getTop() - getPaddingTop() - pinnedHeight;
                }
                break;
            }
        }
        invalidate();
    }

    private void bindPinnedView(ListAdapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        // The old pinned view is offered for reuse only when the view type matches, since getView
        // expects a convertView of the right type.
        View recycled = viewType == pinnedViewType ? pinnedView : null;
        View view = adapter.getView(position, recycled, this);

        // The header is measured to the list's inner width; a positive layout height is kept
        // exactly, otherwise the view takes the height it asks for.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        // Laid out at 0,0 in its own coordinates; dispatchDraw moves the canvas to place it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        pinnedView = view;
        pinnedPosition = position;
        pinnedViewType = viewType;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width needs the pinned header measured again.
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            // The padding puts the header inside the content area, and pinnedOffset lifts it while
            // it is being pushed.
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            // restoreToCount undoes both the translate and the clip before any later drawing.
            canvas.restoreToCount(save);
        }
    }
}
