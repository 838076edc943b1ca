/*
 * The data holds the play flag. isPlay unboxes it and throws if data is later set to null.
 */
package me.torrenor.mobilecg.events;

public class GifEmojiPlayEvent extends BaseEvent<Boolean> {

    public GifEmojiPlayEvent(boolean play) {
        setData(play);
    }

    public boolean isPlay() {
        return getData();
    }


}
