package me.torrenor.mobilecg.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChatLayoutManager extends LinearLayoutManager {


    Runnable refresher;

    public ChatLayoutManager(Context context) {
        super(context);
    }

    public ChatLayoutManager(Context context, int orientation, boolean reverseLayout, Runnable refresher) {
        super(context, orientation, reverseLayout);
        this.refresher = refresher;
    }

    /**
     * After the normal layout, either asks the owner to refresh or repositions the children.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);


        int itemCount = getItemCount();// 总量
        int childCount = getChildCount();// 显示数量
        // Items exist but none were laid out, so the supplied refresher is run instead of
        // adjusting views; with the one-argument constructor there is no refresher to run.
        if (childCount == 0 && itemCount != 0) {
            if (refresher != null)
                refresher.run();
        } else
            resetViews();
    }


    // When all items fit, lay them out from the top in reverse child order
    private void resetViews(){
        int total_height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            total_height += child.getHeight();
        }
        int top = 0;
        // Only when every item is attached and their heights sum to less than the view height;
        // e.g. 3 children of 100 in a 500 view get tops 0, 100, 200 from the last child upward.
        if (getHeight() > total_height && getChildCount() == getItemCount())
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                int bottom = top + child.getHeight();

                child.setTop(top);
                child.setBottom(bottom);

                top += child.getHeight();
            }
    }

}
