/*
 * Rewrites a stored offline media message in place. The type is renamed from its offline form to
 * the short-media form, then the raw JSON is parsed as an offline video payload and replaced by
 * the JSON of its converted video data.
 */
package me.torrenor.mobilecg.handler;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IOfflineMessageConverter;
import me.torrenor.mobilecg.model.VideoMessageOffline;

public class ShortVideoConverter implements IOfflineMessageConverter {

    private ShortVideoConverter(){}

    public static ShortVideoConverter getInstance_(){
        return new ShortVideoConverter();
    }

    @Override
    public void convert(DuduMessage duduMessage) {
        if (duduMessage.getMsgType().equals("voice_type")){
            duduMessage.setMsgType("audio_sm");
        } else if (duduMessage.getMsgType().equals("video_type")){
            duduMessage.setMsgType("video_sm");
        }

        VideoMessageOffline mediaRaw = JsonProxy.fromJson(duduMessage.getMsgRaw(), VideoMessageOffline.class);
        // If the raw text does not parse, the type rename still stands and the raw text is left as
        // it was.
        if (mediaRaw == null){
            return;
        }
        try {
            duduMessage.setMsgRaw(mediaRaw.toVideoMessageData().toJsonString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
