/*
 * Declares the outgoing-message surface: text, image, GIF, audio, video-jump, status-command and
 * generic messages, plus image compression and batch sends to several recipients. Some send
 * methods return a DuduMessage while others return nothing, so a caller that needs the message
 * object must use a returning variant. Original-image uploads report through a
 * FileUploadHandler.UploadResultListener passed in, not through a return value.
 */
package me.torrenor.mobilecg.actions.interfaces;

import com.solrofen.im.generic.MessageHead;

import me.torrenor.mobilecg.database.entity.BaseContact;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.sdk.FileUploadHandler;

public interface IDuduMessageActions {
    String compressImage(String imagePath);

    void processUnsendDuduMessages();

    /**
     * Of the three sendMessage overloads, two take a recipient and text and return a DuduMessage;
     * the third takes a ready DuduMessage and returns nothing.
     */
    DuduMessage sendMessage(String userId, DuduContact userInfo, String message);
    DuduMessage sendMessage(String user, String message, String number);
    void sendMessage(DuduMessage message);

    /**
     * batchSendMessage and batchSendMessageToTarget take identical arguments; only
     * batchSendMessageToTarget returns a DuduMessage.
     */
    void batchSendMessage(BaseContact[] users, DuduMessage message, String action);

    DuduMessage batchSendMessageToTarget(BaseContact[] users, DuduMessage message, String action);

    //发图片
    void sendImageMessage(String[] imagePath, String uid, boolean isHell, int messageType);

    /**
     * Recipients arrive as two separate arrays, contacts and groups, alongside the image paths.
     */
    void compressImagesAndSend(String[] imagePaths, DuduContact[] contacts, DuduGroup[] groups);

    void uploadOriginImage(String imagePath, boolean isHell, FileUploadHandler.UploadResultListener uploadResultListener);

    void batchSendImageMessage(String[] imagePath, DuduContact[] users, boolean isHell);

    //发gif
    void sendGifMessage(EmoticonHandler.GifEmotionData emoticonPath, String uid, boolean isHell, int emoticonType);

    //发送文本
    void sendTextMessage(String content, String uid, boolean isHell, int messageType);

    //发送视频跳转的消息
    DuduMessage buildJumpVideoMessage(String videoId, String addressUrl, long playPostion, String speakerId, boolean isMovValue, int i, boolean isLiveValue, int isExpValue, boolean isFreeVideo);

    /**
     * Takes the same parameters as buildJumpVideoMessage except that a stream id replaces the
     * address URL, and it returns nothing.
     */
    void sendJumpVideoMessage(String streamId, String videoId, long playPostion, String speakerId, boolean isMovValue, int i, boolean isLiveValue, int isExpValue, boolean isFreeVideo);

    void sendJumpVideoFile(DuduMessage duduMessage, int videoResId, boolean isHell);

    //发音频
    void sendAudioMessage(String uid, String audioPath, boolean isHell, int audioTime,int audioType);

    //发送一些状态的命令
    void sendStatusCommand(String uid, int messageType, int commandType, String body);
    void sendStatusCommandInCall(String uid, int messageType, int commandType, String body);
    /**
     * Body variants for status commands: raw bytes, a plain string, or a string on the in-call
     * path.
     */
    void sendStatusCommandByteArray(String uid, byte[] body);
    void sendStatusCommandStr(String uid, String body);
    void sendCommandStrInCall(String withId ,String body);

    //自定义消息的发送
    void sendGenericMessage(MessageHead messageHead, GenericMessage genericMessage);

    //发送群组状态指令
    void sendGroupStatusCommand(String uid, int messageType,int commandType, String body);

    void saveMessageSeq(DuduMessage duduMessage, long suIds);

    void setMessageExtra(DuduMessage item, int extra);
}
