/*
 * Maps a running count to a frame position. During the first (repeatFrom − 1) × frames counts,
 * playback is count mod frames; after that, only positions repeatStart through repeatEnd loop, and
 * every result is wrapped by frameCount. For example, with frames 10, repeatFrom 2, start 5, end 8
 * and frameCount 10: count 9 gives 9, count 10 gives 5, count 13 gives 8 and count 14 gives 5
 * again.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public class RepeatSomeFrameMode implements RepeatMode {
    private int repeatFrom;
    private int repeatStart;
    private int repeatEnd;

    public RepeatSomeFrameMode(int repeatFrom, int repeatStart, int repeatEnd) {
        this.repeatFrom = repeatFrom;
        this.repeatStart = repeatStart;
        this.repeatEnd = repeatEnd;
    }

    @Override
    public int getFramePos(int frames, int count, int frameCount) {
        int pos;
        if (count >= (repeatFrom - 1) * frames) {
            int repeat_repeatFrom = (count - (repeatFrom - 1) * frames) % (repeatEnd - repeatStart + 1);
            pos = repeatStart + repeat_repeatFrom;
            pos = pos % frameCount;
        } else {
            pos = count % frames;
            pos = pos % frameCount;
        }
        return pos;
    }
}
