/*
 * Holds a fixed list of page views for a ViewPager. The constructor starts an empty list, addAll
 * appends views and notifies, and removeAll clears them. instantiateItem attaches the stored view
 * and returns that view as the page key. isViewFromObject therefore compares by identity, and
 * destroyItem only detaches the view, so it stays in the list for the next visit.
 */
package me.torrenor.mobilecg.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页的adapter. Each page is a ready-made view (one grid of faces) that is added to the
 * pager when shown and removed when it leaves, so the same views are reused on every visit.
 */
public class FacePagerAdapter extends PagerAdapter {
    private List<View> views;

    public FacePagerAdapter() {
        init();
    }

    /**
     * Public: calling it again swaps in an empty list without notifying the pager.
     */
    public void init() {
        views = new ArrayList<>();
    }

    /**
     * The views are copied into the adapter's own list, so the caller may reuse its list.
     */
    public void addAll(List<View> datas) {
        views.addAll(datas);
        notifyDataSetChanged();
    }

    public void removeAll() {
        views.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<View> getAllDatas() {
        return views;
    }

    public View getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A page view can still hang on the pager it was shown in before (EmojiPanel clears the
        // pager's children when it switches tabs, but not every path does), so it is detached
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in views for reuse.
        container.removeView((View) object);
    }
}
