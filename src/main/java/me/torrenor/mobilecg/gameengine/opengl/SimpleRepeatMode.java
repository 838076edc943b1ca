/*
 * Picks a frame index by wrapping count modulo factor, then modulo count2.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public class SimpleRepeatMode implements RepeatMode {

	public int getFramePos(int factor, int count, int count2) {
		int pos = count % factor;
		return pos % count2;
	}

}
