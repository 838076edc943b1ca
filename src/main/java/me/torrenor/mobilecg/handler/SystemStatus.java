/*
 * Holds process-wide status in one shared instance: app-alive and TCP flags, the open chat and
 * group, camera and audio forbidden flags, the preview flag, and copies of the last local and peer
 * video frames. Frames are stored by copying into two holder objects, which resetLastFrame creates
 * empty. Readers either take a holder directly or receive a callback while that holder's lock is
 * held. Apart from the preview flag, the flags are plain fields with no locking.
 */
package me.torrenor.mobilecg.handler;

import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipImage;

public class SystemStatus implements ISystemStatus
{
	private SystemStatus(){}
	private static SystemStatus instance_;

	private boolean isCameraForbidden;
	private boolean isAudioForbidden;

	public static SystemStatus getInstance_(){
		return instance_ == null ? newInstance_():instance_;
	}

	public static synchronized SystemStatus newInstance_(){
		if (instance_ == null){
			instance_ = new SystemStatus();
			// Creates the empty frame holders; the frame methods lock on them, so they must exist
			// before any frame call.
			instance_.afterInject();
		}
		return instance_;
	}

	private String chatting = null;
	private String chattingGroup = null;

	void afterInject(){
		resetLastFrame();
	}

	@Override
	public boolean isAppLive()
	{
		return appAlive;
	}

	@Override
	public void setAppAlive(boolean alive)
	{
		this.appAlive = alive;
	}

	@Override
	public void setTcpConnected(boolean connected)
	{
		tcpConnected = connected;
	}

	@Override
	public boolean isTcpConnected()
	{
		return tcpConnected;
	}

	@Override
	public void clear()
	{
		resetLastFrame();
	}

	@Override
	public VoipImage newNullFrame() {
		// Zero-length data marks "no frame yet"; the callback readers skip frames like this.
		VoipImage rlt = new VoipImage();
		rlt.data = new byte[0];
		rlt.width = 0;
		rlt.height = 0;
		rlt.isFrontCamera = true;
		return rlt;
	}

	@Override
	public void setChatting(String buddyId){
		chatting = buddyId;
	}

	@Override
	public String getChatting(){
		return chatting;
	}

	@Override
	public void setChattingGroup(String groupId){
		chattingGroup = groupId;
	}

	@Override
	public String getChattingGroup(){
		return chattingGroup;
	}

	@Override
	public boolean isChatting(){
		// A chat counts as open whenever the stored id is non-null, even an empty one.
		return getChatting() != null;
	}

	@Override
	public boolean isChattingGroup(){
		return getChattingGroup() != null;
	}

	@Override
	public VoipImage getLastFrame() {
		return lastFrame;
	}

	@Override
	public VoipImage getLastPeerFrame() {
		return lastPeerFrame;
	}

	@Override
	public void setLastFrame(VoipImage frame) {
		synchronized (lastFrame) {
			// A null frame, or one with empty data, is ignored and the previous frame is kept.
			if (frame != null && frame.data.length > 0)
				copyFrame(frame, lastFrame);
		}
	}

	@Override
	public void setLastPeerFrame(VoipImage rcvFrame) {
		synchronized (lastPeerFrame) {
			// Unlike setLastFrame, this copies any frame, including one with empty data.
			copyFrame(rcvFrame, lastPeerFrame);
		}
	}

	@Override
	public void getLastPeerFrame(ObjectGetter<VoipImage> objectGetter) {
		synchronized (lastPeerFrame) {
			// The callback runs only when a frame is held, and it runs inside the holder's lock,
			// so writers using the same holder cannot change the data while it runs.
			if (lastPeerFrame.data.length > 0)
				objectGetter.getter(lastPeerFrame);
		}
	}

	@Override
	public void getLastFrame(ObjectGetter<VoipImage> objectGetter) {
		synchronized (lastFrame) {
			if (lastFrame.data.length > 0)
				objectGetter.getter(lastFrame);
		}
	}

	@Override
	public boolean copyFrame(VoipImage src, VoipImage target) {
		boolean rlt = false;

		if (target == null) {
			Utils.debug("Camera copyFrame target is null");
		} else {
			// The buffer is reallocated only when the lengths differ. A 1000-byte target and a
			// 1500-byte source give a new 1500-byte array; equal lengths reuse the old array.
			if (!decodeOutEquals(src, target)) {
				try {
					target.data = new byte[src.data.length];
				}catch (OutOfMemoryError error) {
					//分配内存失败，放弃本次拷贝
					Utils.debugFormat("OOMDebug copyFrame alloc %s bytes failed. target.length is %s bytes", src.data.length, target.data.length);
					// When allocation fails, the target keeps its old data and metadata.
					return false;
				}
			}
			target.width = src.width;
			target.height = src.height;
			target.isFrontCamera = src.isFrontCamera;
			target.isDarkness = src.isDarkness;
			target.rotation = src.rotation;
			target.userId = src.userId;

			// Copies target.data.length bytes, which equals the source length after the step
			// above.
			System.arraycopy(src.data, 0, target.data, 0, target.data.length);
			rlt = true;
		}


		return rlt;
	}

	/**
	 * Compares only data lengths, and two nulls count as equal.
	 */
	private boolean decodeOutEquals(VoipImage frame1, VoipImage frame2){
		if (frame1 == null){
			return frame2 == null;
		} else if (frame2 == null){
			return false;
		} else
			if (frame1.data.length == frame2.data.length)
				return true;
			else
				return false;
	}

	@Override
	public void resetLastFrame()
	{
		// New holder objects replace the old ones instead of clearing them, so references already
		// returned by getLastFrame keep the old data.
		lastFrame = newNullFrame();
		lastPeerFrame = newNullFrame();
	}

	@Override
	public void setCameraForbidden(boolean value) {
		isCameraForbidden = value;
	}

	@Override
	public boolean isCameraForbidden() {
		return isCameraForbidden;
	}

	@Override
	public void setAudioForbidden(boolean value) {
		isAudioForbidden = value;
	}

	@Override
	public boolean isAudioForbidden() {
		return isAudioForbidden;
	}

	@Override
	public void setIsChatLiving(boolean isChatLiving) {
		this.isChatLiving = isChatLiving;
	}

	private boolean appAlive = false;
	private boolean tcpConnected = false;
	private boolean isChatLiving;

	@Override
	public synchronized boolean isShowVideoPreview() {
		return isShowVideoPreview;
	}

	@Override
	public synchronized void setIsShowVideoPreview(boolean isShowVideoPreview) {
		this.isShowVideoPreview = isShowVideoPreview;
	}

	private boolean isShowVideoPreview;
	private VoipImage lastFrame;
	private VoipImage lastPeerFrame;
}
