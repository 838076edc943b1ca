/*
 * Bundles one encoded video frame with its encoding type, key frame marker, device orientation,
 * back camera marker and timestamp. All the markers are plain ints, and the constructor and
 * setters apply no checks.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class VideoFrame {
	private byte[] frameData;
	private int encodeType;
	private int keyFrame;
	private int deviceOrientation;
	private int isCamBack;
	private long timestamp;

	/**
	 * The constructor parameter camBack is stored in isCamBack. frameData keeps the caller's
	 * array, so later writes to that array show through getFrameData.
	 */
	public VideoFrame(byte[] frameData, int encodeType, int keyFrame,
			int deviceOrientation, int camBack, long timestamp) {
		super();
		this.frameData = frameData;
		this.encodeType = encodeType;
		this.keyFrame = keyFrame;
		this.deviceOrientation = deviceOrientation;
		this.isCamBack = camBack;
		this.timestamp = timestamp;
	}

	public byte[] getFrameData() {
		return frameData;
	}

	public void setFrameData(byte[] frameData) {
		this.frameData = frameData;
	}

	public int getEncodeType() {
		return encodeType;
	}

	public void setEncodeType(int encodeType) {
		this.encodeType = encodeType;
	}

	public int getKeyFrame() {
		return keyFrame;
	}

	public void setKeyFrame(int keyFrame) {
		this.keyFrame = keyFrame;
	}

	public int getDeviceOrientation() {
		return deviceOrientation;
	}

	public void setDeviceOrientation(int deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}

	public int getIsCamBack() {
		return isCamBack;
	}

	public void setIsCamBack(int isCamBack) {
		this.isCamBack = isCamBack;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
