package me.torrenor.mobilecg.activity.view.interfaces;

/**
 * Tells a listener that a display item's state has changed.
 */
public interface StateChangeCallBack {

	/**
	 * the material's state changed
	 * 
	 * @param oldState
	 *            old state of the material
	 * @param newState
	 *            new state value of the material.
	 * @param now
	 *            material that state change
	 * @param stop
	 *            when this material should stop animate
	 */
	public void stateChangeCallBack(int oldState, int newState, IDisplayItem now,
			boolean stop);
}
