/*
 * Callbacks after sending, batch sending, setting extras on a message, and compressing images. The
 * batch callback also carries a Runnable successTask.
 */
package me.torrenor.mobilecg.viewinterfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IMessageView
{
    void sendMessageResponse(DuduMessage duduMsg);

    void batchSendMessageResponse(DuduMessage duduMsg, String targetID, String result_url, Runnable successTask);

    void setMessageExtraResp(DuduMessage duduMsg);

    void compressImagesResp(boolean cpResCount);

}
