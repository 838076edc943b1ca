/*
 * Gives empty bodies for all three ViewPager page-change callbacks, so a subclass inherits no-ops
 * for the ones it leaves alone.
 */
package me.torrenor.mobilecg.listener;

import android.support.v4.view.ViewPager;

/**
 * A ViewPager.OnPageChangeListener whose callbacks do nothing, so a listener overrides only those
 * it needs.
 */
public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Called repeatedly while a page scrolls, so an override should stay cheap.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
