/*
 * Call video screen controls: show, hide, exit, wait to close, and updates for camera, state and
 * peer proximity.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IVideoView {

	public void showCameraStatus(boolean remote);

	// 显示
	public void show();

	// 隐藏
	public void hide();

	// 退出
	public void exit();

	// 等待关闭
	public void waitClose();
	
	public void onStateChanged();

    public void onPeerProximityChanged();
}
