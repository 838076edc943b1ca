package me.torrenor.mobilecg.activity.view.interfaces;

/**
 * Called when a display item's active flag changes, with both the old and the new value.
 */
public interface ActiveChangeCallBack {

    /**
     * displayItem active change
     * 
     * @param oldStatus
     *            old select status
     * @param newStatus
     *            new select status
     * @param material
     *            current material
     */
    public void activeChange(boolean oldStatus, boolean newStatus,
            IDisplayItem material);
}
