/*
 * Callbacks the native agent fires for each kind of incoming message: contact cards, forwarded
 * room payloads, one-to-one text, image, audio and video, and their group counterparts, plus the
 * delivery response for a sent message. One-to-one events say whether the content was already
 * decrypted; group events carry the group id and an extraType instead. Video events split the
 * payload into extra data, a snapshot URL and a video URL.
 */
package com.solrofen.im;

/**
 * Incoming messages and send confirmations from the native agent, registered through
 * MessageService.setMessageListener. uuid is the server id of the message and msg_uuid the
 * sender's own id for it.
 */
public interface MessageListener {
    void contactReceive(long uuid, String nameMd5, boolean hasDecrypted, String cardNameMd5,
            long timestamp, String msg_uuid);

    /**
     * Unlike the other events, the content arrives as raw bytes with a sys flag, and the message
     * is keyed by roomId rather than by a sender's nameMd5.
     */
    void forwardReceive(long uuid, String roomId, boolean sys, byte[] contentBuf, long timestamp,
            String msg_uuid);

    void userMessageReceive(long uuid, String nameMd5, boolean hasDecrypted, String content,
            long timestamp, String msg_uuid);

    void imageReceive(long uuid, String nameMd5, boolean hasDecrypted, String content,
            long timestamp, String msg_uuid);

    void audioMessageReceive(long uuid, String nameMd5, boolean hasDecrypted, String content,
            long timestamp, String msg_uuid);

    void videoMessageReceive(long uuid, String nameMd5, boolean hasDecrypted, String extraData,
            String snapUrl, String videoUrl, long timestamp, String msg_uuid);

    void groupMessageReceive(long uuid, String groupId, String nameMd5, String content,
            long timestamp, String msg_uuid, int extraType);

    void groupImageReceive(long uuid, String groupId, String nameMd5, String url, long timestamp,
            String msg_uuid, int extraType);

    void groupAudioMessageReceive(long uuid, String groupId, String nameMd5, String content,
            long timestamp, String msg_uuid, int extraType);

    void groupVideoMessageReceive(long uuid, String groupId, String nameMd5, String extraData,
            String snapUrl, String videoUrl, long timestamp, String msg_uuid, int extraType);

    /**
     * Confirms a message sent with the given msg_uuid: uuid is the id the server assigned to it.
     */
    void messageResponse(String msg_uuid, long uuid, MessageStatus status, long timestamp);
}
