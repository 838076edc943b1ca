package me.torrenor.mobilecg.activity.view.interfaces;

/**
 * Shows a time relative to the present time.
 */
public interface IShowTime {
    /**
     * show common time, base on present time and than time
     * 
     * @param destTime
     *            dest time, if this attribute is 0 not show time, if not 0,
     *            should show time
     */
    public void showTime(long destTime);
}
